/*
 * Hotel units, stored through the base service in hotel_unit with no criteria mappings.
 */
package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JHotelUnit;

public class JHotelUnitService extends ABaseService<JHotelUnit> {

    public JHotelUnitService() {
        super(JHotelUnit.class, "hotel_unit");
    }
}
