/*
 * Alerts in the alert table, with one paged query on top of the generic operations.
 */
package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JAlert;

import java.util.List;

public class JAlertService extends ABaseService<JAlert> {

    public JAlertService() {
        super(JAlert.class, "alert");
    }

    /**
     * @return os alertas com id maior que idGt ou com o visualizado informado, do mais antigo, ate limit.
     */
    public List<JAlert> readByMoreThanIdOrVisualized(long idGt, boolean visualized, Long limit) throws Exception {
        // The table name is written out here instead of coming from quotedTable, and the flag
        // column is vizualized. Example: idGt 40, visualized false and limit 10 give up to ten
        // alerts, lowest id first. A null limit binds LIMIT NULL, which PostgreSQL treats as no
        // limit.
        return withConnection(null, conn -> list(conn,
                "SELECT * FROM alert WHERE id > ? OR vizualized = ? ORDER BY id LIMIT ?", idGt, visualized, limit));
    }
}
