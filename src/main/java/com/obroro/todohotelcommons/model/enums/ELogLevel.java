/*
 * Lists log severities from lowest to highest.
 */
package com.obroro.todohotelcommons.model.enums;

public enum ELogLevel {
    DEBUG, INFO, WARN, ERROR
}
