package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JRoom;

/**
 * Ocupacao dos quartos por dia.
 */
public class JOccupationService {

    public boolean hasDumpForDate(long date) throws Exception {
        throw new UnsupportedOperationException("JOccupationService.hasDumpForDate: issue 4");
    }

    public void dumpOccupation() throws Exception {
        throw new UnsupportedOperationException("JOccupationService.dumpOccupation: issue 4");
    }

    public void updateOccupationForDate(JRoom room, long date) throws Exception {
        throw new UnsupportedOperationException("JOccupationService.updateOccupationForDate: issue 6");
    }
}
