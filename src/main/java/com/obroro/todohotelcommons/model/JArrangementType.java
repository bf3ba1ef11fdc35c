/*
 * Holds an arrangement type and how long it stays on a room's next cleaning.
 */
package com.obroro.todohotelcommons.model;

/**
 * Tipo de arrumacao pedido para a proxima limpeza de um quarto.
 */
public class JArrangementType {

    /** Id da arrumacao de checkout (ver o seed do banco). */
    public static final Long CHECKOUT = 1L;

    /** Por quanto tempo a arrumacao fica na proxima limpeza do quarto. */
    public enum Duration {
        /** Sai do quarto na virada do dia, depois da primeira limpeza. */
        FIRST_CLEANING,
        /** Fica ate ser removida. */
        UNTIL_REMOVED
    }

    private Long id;
    private String name;
    private Duration duration;

    public Long getId() {
        return id;
    }
}
