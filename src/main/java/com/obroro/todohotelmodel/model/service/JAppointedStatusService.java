/*
 * Generic access to appointed_status rows; with no criteria defined, any criteria key throws.
 */
package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JAppointedStatus;

public class JAppointedStatusService extends ABaseService<JAppointedStatus> {

    public JAppointedStatusService() {
        super(JAppointedStatus.class, "appointed_status");
    }
}
