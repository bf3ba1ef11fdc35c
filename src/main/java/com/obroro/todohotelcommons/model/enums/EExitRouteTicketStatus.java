/*
 * Lists whether an exit route check was made.
 */
package com.obroro.todohotelcommons.model.enums;

public enum EExitRouteTicketStatus {
    NOT_CHECKED, CHECKED
}
