package com.obroro.todohotelcommons.util;

import com.obroro.todohotelcommons.model.property.JProperties;

/**
 * Dump do banco de dados (pg_dump) na pasta de backups.
 */
public class JBackup {

    public JBackup(JProperties properties, String user) {
    }

    public void doBackup() {
        throw new UnsupportedOperationException("JBackup.doBackup: issue 4");
    }
}
