/*
 * Stores discrepancy records. The criteria map type and inclusive date_time bounds, and one method
 * deletes a single room's records for one local day.
 */
package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JDiscrepancy;
import com.obroro.todohotelcommons.model.JRoom;
import com.obroro.todohotelmodel.model.criteria.ADiscrepancyCriteria;

import org.joda.time.LocalDate;

public class JDiscrepancyService extends ABaseService<JDiscrepancy> {

    public JDiscrepancyService() {
        super(JDiscrepancy.class, "discrepancy",
                ADiscrepancyCriteria.TYPE_EQ, "type = ?",
                ADiscrepancyCriteria.DATE_TIME_GE, "date_time >= ?",
                ADiscrepancyCriteria.DATE_TIME_LE, "date_time <= ?");
    }

    /**
     * Apaga as discrepancias do quarto registradas no dia informado.
     */
    public void deleteByDateAndRoom(LocalDate date, JRoom room) throws Exception {
        // The day is half-open, [midnight, next midnight), in the server zone. Unlike the
        // inclusive DATE_TIME_LE criterion, a record stamped exactly at the next midnight belongs
        // to the next day and is kept.
        long start = date.toDateTimeAtStartOfDay().getMillis();
        long end = date.plusDays(1).toDateTimeAtStartOfDay().getMillis();
        withConnection(null, conn -> execute(conn,
                "DELETE FROM discrepancy WHERE room_fk = ? AND date_time >= ? AND date_time < ?", room.getId(), start, end));
    }
}
