/*
 * Holds a checklist item tied to one arrangement type.
 */
package com.obroro.todohotelcommons.model;

/**
 * Item a conferir numa limpeza com o tipo de arrumacao indicado (o de checkout e o periodo de checkout).
 */
public class JCleaningChecklist {

    private Long id;
    private String name;
    private JArrangementType arrangementType;

    public Long getId() {
        return id;
    }
}
