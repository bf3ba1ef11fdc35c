/*
 * Holds the generic service for model T that each subclass controller receives in its constructor;
 * the field is final, so a controller keeps that one service for its whole life.
 */
package com.obroro.todohotelapi.controller;

import com.obroro.todohotelmodel.model.service.ABaseService;

/**
 * Controller de um modelo servido pelo seu servico generico.
 */
public abstract class ABaseController<T> {

    protected final ABaseService<T> service;

    public ABaseController(ABaseService<T> service) {
        this.service = service;
    }
}
