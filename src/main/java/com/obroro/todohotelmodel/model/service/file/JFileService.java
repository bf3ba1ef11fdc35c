package com.obroro.todohotelmodel.model.service.file;

import java.util.Date;

/**
 * Arquivos de uma pasta do servidor.
 */
public class JFileService {

    public static class LogFile {

        String name;
        Date date;
    }
}
