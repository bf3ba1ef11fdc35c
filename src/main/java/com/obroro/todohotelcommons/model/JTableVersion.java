/*
 * Holds a version number for one table, keyed by the table name.
 */
package com.obroro.todohotelcommons.model;

/**
 * Versao de uma tabela: sobe a cada gravacao, para os tablets saberem o que buscar de novo.
 */
public class JTableVersion {

    private String tableName;
    private long version;
}
