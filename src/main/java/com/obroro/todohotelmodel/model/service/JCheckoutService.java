package com.obroro.todohotelmodel.model.service;

import org.joda.time.LocalDate;

/**
 * Checkouts previstos de cada dia.
 */
public class JCheckoutService {

    public void saveProvidedCheckouts(LocalDate date) throws Exception {
        throw new UnsupportedOperationException("JCheckoutService.saveProvidedCheckouts: issue 4");
    }
}
