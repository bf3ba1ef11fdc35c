/*
 * Keeps hotel preferences as a single row whose id is taken from the first hotel unit that the
 * unit service reads. getPreferences reads every row and returns the first one, or null. update
 * reuses the stored row's id, so a row must already exist, and delete empties the whole table.
 */
package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JHotelPreferences;
import com.obroro.todohotelcommons.model.JHotelUnit;
import com.obroro.todohotelmodel.model.JServiceLocator;

import java.util.List;

/**
 * As preferencias sao um registro so, com o id da primeira unidade hoteleira (a que a aplicacao usa ao iniciar).
 */
public class JHotelPreferencesService extends ABaseService<JHotelPreferences> {

    public JHotelPreferencesService() {
        super(JHotelPreferences.class, "hotel_preferences");
    }

    public JHotelPreferences getPreferences() throws Exception {
        List<JHotelPreferences> list = readByCriteria(null);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public Long create(JHotelPreferences entity) throws Exception {
        List<JHotelUnit> units = JServiceLocator.getHotelUnitService().readByCriteria(null);
        // The entity's own id is overwritten. Because of units.get(0), at least one hotel unit
        // must exist before preferences are created.
        entity.setId(units.get(0).getId());
        return super.create(entity);
    }

    @Override
    public void update(JHotelPreferences entity) throws Exception {
        // Whatever id the entity carries, the row that gets updated is the one already stored.
        entity.setId(getPreferences().getId());
        super.update(entity);
    }

    public void delete() throws Exception {
        withConnection(null, conn -> execute(conn, "DELETE FROM hotel_preferences"));
    }
}
