/*
 * Maps release filters to int values: 1 means released and 2 means not released.
 */
package com.obroro.todohotelcommons.model.enums;

/**
 * Liberacao do ticket de limpeza: liberado quando ha um responsavel pela liberacao.
 */
public enum EReleasingStatus {
    RELEASED(1), NOT_RELEASED(2);

    private final int value;

    EReleasingStatus(int value) {
        this.value = value;
    }

    /**
     * @return o status com o valor informado, ou null (sem filtro) quando nenhum tem esse valor, como 0.
     */
    public static EReleasingStatus valueOf(int value) {
        // This is a linear scan. valueOf(2) gives NOT_RELEASED, and 0 or any unknown value gives
        // null, not an exception.
        for (EReleasingStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return null;
    }
}
