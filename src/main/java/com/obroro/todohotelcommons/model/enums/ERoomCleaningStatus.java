/*
 * Four constants for a room's cleaning state, two of them blocked variants.
 */
package com.obroro.todohotelcommons.model.enums;

public enum ERoomCleaningStatus {
    CLEAN, DIRTY, BLOCKED_DIRTY, BLOCKED_MAINTENANCE
}
