package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JArrangementType;
import com.obroro.todohotelmodel.model.criteria.AArrangementCriteria;

public class JArrangementTypeService extends ABaseService<JArrangementType> {

    public JArrangementTypeService() {
        super(JArrangementType.class, "arrangement_type",
                AArrangementCriteria.ID_IN, "id = ANY(?)",
                AArrangementCriteria.DURATION_EQ, "duration = ?");
    }
}
