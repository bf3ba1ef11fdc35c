/*
 * Pairs a setting key with its text value. The static factories build filled instances, while the
 * no-argument constructor leaves both fields null until they are set.
 */
package com.obroro.todohotelcommons.model.property;

import com.obroro.todohotelcommons.model.enums.EPropertyKey;

/**
 * Uma configuracao do sistema: a chave e o seu valor em texto.
 */
public class JProperty {

    private EPropertyKey property;
    private String value;

    public JProperty() {
    }

    public static JProperty of(EPropertyKey property, String value) {
        JProperty aux = new JProperty();
        aux.property = property;
        aux.value = value;
        return aux;
    }

    public static JProperty withDefaultValue(EPropertyKey property) {
        // Takes the key's own default text, which is how JProperties fills every key that was not
        // stored.
        return of(property, property.getDefaultValue());
    }

    public EPropertyKey getProperty() {
        return property;
    }

    public void setProperty(EPropertyKey property) {
        this.property = property;
    }

    public String getValue() {
        return value;
    }
}
