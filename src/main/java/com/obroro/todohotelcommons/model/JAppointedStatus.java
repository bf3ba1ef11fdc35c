/*
 * Identifies the appointed status by id, and the seed data fixes its meaning.
 */
package com.obroro.todohotelcommons.model;

/**
 * Apontamento da camareira sobre o quarto (ids fixos no seed: 1 ocupado limpo, 2 vago limpo, 3 ocupado,
 * 5 nao perturbe, 7 bloqueado sujo, 13 inspecao...).
 */
public class JAppointedStatus {

    private Long id;
    private String name;

    public JAppointedStatus() {
    }

    /**
     * This builds a reference by id alone, with name left null, enough to point at an existing
     * row.
     */
    public JAppointedStatus(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
