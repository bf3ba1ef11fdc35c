/*
 * Lists the PMS options.
 */
package com.obroro.todohotelcommons.model.enums;

public enum EPms {
    NONE, GUEST_CENTER
}
