/*
 * Lists the cleaning steps, where only COMPLETED counts as done for JCleaningTicket.isDone.
 */
package com.obroro.todohotelcommons.model.enums;

public enum ECleaningStatus {
    WAITING, WAITING_RELEASE, COMPLETED
}
