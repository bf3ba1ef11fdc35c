/*
 * Lists distribution types, each with an int value for lookup.
 */
package com.obroro.todohotelcommons.model.enums;

public enum EDistributionType {
    NORMAL(1);

    private final int value;

    EDistributionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * @return o tipo com o valor informado, ou null quando nenhum tem esse valor.
     */
    public static EDistributionType valueOf(int value) {
        // This is a linear scan over the constants, matched by the int value. valueOf(1) gives
        // NORMAL, and any other value gives null rather than an exception, unlike the String
        // valueOf.
        for (EDistributionType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
