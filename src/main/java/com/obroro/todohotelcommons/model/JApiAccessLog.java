/*
 * Holds one authenticated API call: who made it, the URL, the device IMEI and when it happened.
 */
package com.obroro.todohotelcommons.model;

/**
 * Um acesso autenticado a API.
 */
public class JApiAccessLog {

    private Long id;
    private JUser user;
    private String url;
    private String imei;
    private long date;

    public JApiAccessLog() {
    }

    public JApiAccessLog(JUser user, String url, String imei) {
        this.user = user;
        this.url = url;
        this.imei = imei;
        // The timestamp is taken when the record is built, not when it is saved.
        this.date = System.currentTimeMillis();
    }
}
