/*
 * Each default is a string, so callers parse it into the type they need, for example "8080" into a
 * port number or "false" into a boolean.
 */
package com.obroro.todohotelcommons.model.enums;

/**
 * Uma chave por valor de JProperties, com o valor usado quando nada foi gravado.
 */
public enum EPropertyKey {
    LOG_LEVEL("INFO"),
    SERVER_PORT("8080"),
    GUEST_CENTER_INTEGRATION("false"),
    GUEST_CENTER_SECURE("false"),
    GUEST_CENTER_HOST("localhost:8090"),
    TODO_BOT_ACTIVE("false"),
    TODO_BOT_HOST(""),
    PMS("NONE"),
    DOING_DISTRIBUTION("false"),
    INSPECTION_MODULE("0"),
    WEB_URL("http://localhost:8080");

    private final String defaultValue;

    EPropertyKey(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
