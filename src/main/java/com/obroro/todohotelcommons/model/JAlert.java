/*
 * Holds an alert shown to users, carrying its type, its text, whether it was seen and when it was
 * raised.
 */
package com.obroro.todohotelcommons.model;

import com.obroro.todohotelcommons.model.enums.EAlertType;

public class JAlert {

    private Long id;
    private String message;
    private EAlertType type;
    private boolean vizualized;
    private long date;

    public JAlert() {
    }

    public JAlert(String message, EAlertType type) {
        this.message = message;
        this.type = type;
        // The creation time is stamped in epoch milliseconds. The no-arg constructor leaves date
        // at 0 and is used when the fields are filled in afterwards.
        this.date = System.currentTimeMillis();
    }

    public void setVizualized(boolean vizualized) {
        this.vizualized = vizualized;
    }
}
