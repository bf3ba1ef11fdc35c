/*
 * Lists the kinds of alert.
 */
package com.obroro.todohotelcommons.model.enums;

public enum EAlertType {
    SYSTEM, DO_NOT_DISTURB
}
