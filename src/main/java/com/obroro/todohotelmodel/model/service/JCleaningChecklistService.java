/*
 * Generic access to cleaning_checklist rows; with no criteria defined, readByCriteria accepts only
 * null or empty criteria.
 */
package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JCleaningChecklist;

public class JCleaningChecklistService extends ABaseService<JCleaningChecklist> {

    public JCleaningChecklistService() {
        super(JCleaningChecklist.class, "cleaning_checklist");
    }
}
