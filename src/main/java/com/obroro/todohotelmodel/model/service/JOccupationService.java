/*
 * Stores one occupation row per room and local day using plain JDBC, on connections from
 * ABaseService.getConnection. Both writes are PostgreSQL upserts on (room_fk, date) that share the
 * COLUMNS list and the UPDATE clause, so a later write replaces the day's row instead of adding
 * another. dayOf turns any instant into its day key. The bulk dump also sets the dumped flag,
 * which hasDumpForDate reads.
 */
package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JRoom;
import com.obroro.todohotelcommons.util.JRoomUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.joda.time.LocalDate;

/**
 * Ocupacao dos quartos por dia: uma linha por quarto e dia (a meia-noite do dia), com o hospede e as datas que o
 * quarto tinha. O dump da virada do dia grava todos os quartos; o sincronismo com o Guest Center regrava os quartos
 * que receberam hospede durante o dia.
 */
public class JOccupationService {

    private static final String COLUMNS = "room_fk, room_number, date, guest_name, guest_last_name, check_in_date,"
            + " check_out_date, occupied";
    /**
     * The listed columns are overwritten with the new values. dumped is not in this clause, so a
     * single-room update keeps a row's dumped flag, while dumpOccupation adds ", dumped = true" to
     * it.
     */
    private static final String UPDATE = " ON CONFLICT (room_fk, date) DO UPDATE SET room_number = excluded.room_number,"
            + " guest_name = excluded.guest_name, guest_last_name = excluded.guest_last_name,"
            + " check_in_date = excluded.check_in_date, check_out_date = excluded.check_out_date,"
            + " occupied = excluded.occupied";

    /**
     * @param date um instante do dia.
     * @return true quando o dump da virada do dia ja foi feito para aquele dia.
     */
    public boolean hasDumpForDate(long date) throws Exception {
        try (Connection conn = ABaseService.getConnection();
                PreparedStatement ps = conn.prepareStatement("SELECT 1 FROM occupation WHERE date = ? AND dumped LIMIT 1")) {
            // The query matches the exact midnight key, so it finds only rows whose date was
            // stored through dayOf.
            ps.setLong(1, dayOf(date));
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        }
    }

    /**
     * Grava a ocupacao de hoje de todos os quartos, como estao agora.
     */
    public void dumpOccupation() throws Exception {
        // occupied is derived in SQL with the same test as the room-status criterion: a non-blank
        // guest name and both dates positive. A room with a guest name but check_out_date 0, for
        // example, is stored as not occupied. Every room's row for today ends up with dumped set.
        run("INSERT INTO occupation (" + COLUMNS + ", dumped) SELECT id, number, ?, guest_name, guest_last_name,"
                + " check_in_date, check_out_date, coalesce(trim(guest_name), '') <> '' AND check_in_date > 0"
                + " AND check_out_date > 0, true FROM room" + UPDATE + ", dumped = true", dayOf(System.currentTimeMillis()));
    }

    /**
     * Grava a ocupacao do quarto informado no dia do instante informado, como o quarto esta.
     */
    public void updateOccupationForDate(JRoom room, long date) throws Exception {
        // This uses the same day key as the dump, so on an already dumped day it overwrites that
        // room's row and dumped stays true. Here occupied comes from JRoomUtils.isOccupied rather
        // than from the SQL expression.
        run("INSERT INTO occupation (" + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?)" + UPDATE, room.getId(),
                room.getNumber(), dayOf(date), room.getGuestName(), room.getGuestLastName(), room.getCheckInDate(),
                room.getCheckOutDate(), JRoomUtils.isOccupied(room));
    }

    private static long dayOf(long date) {
        // Any instant on a given day maps to that day's 00:00 in the server zone.
        return new LocalDate(date).toDateTimeAtStartOfDay().getMillis();
    }

    private static void run(String sql, Object... params) throws Exception {
        try (Connection conn = ABaseService.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // Parameters are bound to the '?' marks in order, counting from 1.
                ps.setObject(i + 1, params[i]);
            }
            ps.executeUpdate();
        }
    }
}
