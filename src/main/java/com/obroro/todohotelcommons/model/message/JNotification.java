/*
 * Push notification payload with its title and body fixed at construction and an optional click
 * action. JFirebase serializes it with Gson, which reads the fields directly and writes
 * clickAction as click_action.
 */
package com.obroro.todohotelcommons.model.message;

/**
 * Notificacao exibida pelo aparelho (titulo, texto e a acao ao tocar).
 */
public class JNotification {

    private String title;
    private String body;
    private String clickAction;

    public JNotification(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public void setClickAction(String clickAction) {
        this.clickAction = clickAction;
    }
}
