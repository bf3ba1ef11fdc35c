/*
 * Message record for the web panel. The recipient, sender and message ids are fixed by the
 * constructor, and every other field is set afterwards through setters. There are no getters, so
 * nothing in this class reads the values back. Fields that are never set stay null, and
 * statusMessageNotification stays false.
 */
package com.obroro.todohotelcommons.model.message;

import java.util.List;

/**
 * Dados de uma mensagem enviada ao painel web.
 */
public class JWebNotification {

    private Long userTo;
    private Long userFrom;
    private Long messageId;
    private String title;
    private String message;
    private String clickAction;
    private String icon;
    /**
     * The caller's list is kept as given, not copied, so later changes to that list show here.
     */
    private List<Long> idList;
    private boolean statusMessageNotification;

    public JWebNotification(Long userTo, Long userFrom, Long messageId) {
        this.userTo = userTo;
        this.userFrom = userFrom;
        this.messageId = messageId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setClickAction(String clickAction) {
        this.clickAction = clickAction;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIdList(List<Long> idList) {
        this.idList = idList;
    }

    public void setStatusMessageNotification(boolean statusMessageNotification) {
        this.statusMessageNotification = statusMessageNotification;
    }
}
