/*
 * Copies the rooms whose checkout falls on a given day into the checkout table with one INSERT ...
 * SELECT on its own connection. Dates are stored as epoch milliseconds, and the statement bypasses
 * ABaseService, so table_version is not incremented.
 */
package com.obroro.todohotelmodel.model.service;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.joda.time.LocalDate;

/**
 * Checkouts previstos de cada dia.
 */
public class JCheckoutService {

    /**
     * Grava os quartos com checkout previsto no dia informado, uma vez por data: quando o dia ja tem checkouts
     * gravados, nada muda.
     */
    public void saveProvidedCheckouts(LocalDate date) throws Exception {
        // The day runs from local midnight in the default time zone to the next midnight, the end
        // excluded, so on a daylight saving change it lasts 23 or 25 hours.
        long start = date.toDateTimeAtStartOfDay().getMillis();
        long end = date.plusDays(1).toDateTimeAtStartOfDay().getMillis();
        try (Connection conn = ABaseService.getConnection(); PreparedStatement ps = conn.prepareStatement(
                "INSERT INTO checkout (room_fk, room_number, date, guest_name, guest_last_name, check_out_date)"
                        + " SELECT id, number, ?, guest_name, guest_last_name, check_out_date FROM room"
                        + " WHERE check_out_date >= ? AND check_out_date < ?"
                        + " AND NOT EXISTS (SELECT 1 FROM checkout WHERE date = ?)")) {
            // Parameters 1 and 4 hold the same start value: the date stored on each new row, and
            // the date the NOT EXISTS check looks for.
            ps.setLong(1, start);
            ps.setLong(2, start);
            ps.setLong(3, end);
            ps.setLong(4, start);
            ps.executeUpdate();
        }
    }
}
