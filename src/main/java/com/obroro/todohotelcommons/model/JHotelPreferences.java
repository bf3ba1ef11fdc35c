/*
 * Holds the alert times for one hotel unit.
 */
package com.obroro.todohotelcommons.model;

/**
 * Preferencias da unidade hoteleira de mesmo id. Horarios em milissegundos desde a meia-noite.
 */
public class JHotelPreferences {

    private Long id;
    /**
     * This is a time of day in milliseconds since midnight, so 08:30 is 30,600,000, and null means
     * no value was set.
     */
    private Long alertExitRouteTime;
    private Long alertCleaningTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAlertExitRouteTime() {
        return alertExitRouteTime;
    }

    public Long getAlertCleaningTime() {
        return alertCleaningTime;
    }
}
