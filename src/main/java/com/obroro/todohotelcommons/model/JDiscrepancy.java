/*
 * Holds one mismatch found for a room, with its kind, when it was found and a description.
 */
package com.obroro.todohotelcommons.model;

/**
 * Diferenca entre o que a camareira encontrou no quarto e o que o PMS informa.
 */
public class JDiscrepancy {

    /** SLEEP: ocupado no quarto, vago no PMS; SKIP: vago no quarto, ocupado no PMS. */
    public enum Type {
        SLEEP, SKIP
    }

    /**
     * No constructor sets these fields, so they are filled by setters or by deserialization.
     */
    private Long id;
    private JRoom room;
    private Type type;
    private long dateTime;
    private String description;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public JRoom getRoom() {
        return room;
    }
}
