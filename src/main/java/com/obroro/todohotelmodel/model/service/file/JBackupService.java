/*
 * Points the file service at the folder named by dir.backups, and starts a database backup built
 * from all stored properties through JBackup.
 */
package com.obroro.todohotelmodel.model.service.file;

import com.obroro.todohotelcommons.util.JBackup;
import com.obroro.todohotelmodel.model.JServiceLocator;

/**
 * Backups do banco na pasta de backups das configuracoes.
 */
public class JBackupService extends JFileService {

    public JBackupService() {
        super("dir.backups");
    }

    public void createBackup() {
        new JBackup(JServiceLocator.getPropertyService().readAllProperties(), "postgres").doBackup();
    }
}
