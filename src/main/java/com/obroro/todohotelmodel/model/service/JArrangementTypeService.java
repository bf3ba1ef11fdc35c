/*
 * Arrangement types with two criteria: a set of ids matched through ANY, and an exact duration.
 */
package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JArrangementType;
import com.obroro.todohotelmodel.model.criteria.AArrangementCriteria;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JArrangementTypeService extends ABaseService<JArrangementType> {

    public JArrangementTypeService() {
        super(JArrangementType.class, "arrangement_type",
                AArrangementCriteria.ID_IN, "id = ANY(?)",
                AArrangementCriteria.DURATION_EQ, "duration = ?");
    }

    /**
     * Uma lista vazia de ids (quarto sem arrumacao na proxima limpeza) nao acha nenhum tipo, em vez de valer como
     * "sem filtro".
     */
    @Override
    public List<JArrangementType> readByCriteria(Map<Long, Object> criteria) throws Exception {
        // The early return applies only to an Object[] value; any other value, collections
        // included, goes through the generic path, where an empty value means no filter.
        Object ids = criteria == null ? null : criteria.get(AArrangementCriteria.ID_IN);
        if (ids instanceof Object[] && ((Object[]) ids).length == 0) {
            return new ArrayList<>();
        }
        return super.readByCriteria(criteria);
    }
}
