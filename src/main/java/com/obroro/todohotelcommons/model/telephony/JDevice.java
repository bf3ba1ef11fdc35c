/*
 * Holds a device's id, IMEI and name: the id can be read and set, the IMEI only read, and the name
 * has no accessor here.
 */
package com.obroro.todohotelcommons.model.telephony;

/**
 * Tablet de uma camareira, identificado pelo IMEI.
 */
public class JDevice {

    private Long id;
    private String imei;
    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getImei() {
        return imei;
    }
}
