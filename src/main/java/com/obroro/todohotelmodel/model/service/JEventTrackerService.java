package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JEventTracker;
import com.obroro.todohotelcommons.model.JRoom;
import com.obroro.todohotelcommons.model.JUser;
import com.obroro.todohotelcommons.model.enums.EModule;
import com.obroro.todohotelcommons.model.enums.ESystem;

import org.apache.log4j.Logger;

/**
 * Rastreio de eventos. Uma falha ao gravar o evento so e registrada no log: nunca interrompe quem rastreia.
 */
public class JEventTrackerService extends ABaseService<JEventTracker> {

    private static final Logger LOG = Logger.getLogger(JEventTrackerService.class);

    public JEventTrackerService() {
        super(JEventTracker.class, "event_tracker");
    }

    public void createOnBackend(JRoom room, EModule module, JUser user, String description, ESystem from, ESystem to, String imei) {
        try {
            create(new JEventTracker(room, module, user, description, from, to, imei));
        } catch (Exception e) {
            LOG.error("Não foi possível registrar o evento: " + description, e);
        }
    }

    public void createOnBackendBySystem(JRoom room, EModule module, String description, ESystem from, ESystem to, String imei) {
        createOnBackend(room, module, null, description, from, to, imei);
    }

    public void deleteOldEvents() throws Exception {
        throw new UnsupportedOperationException("JEventTrackerService.deleteOldEvents: issue 4");
    }
}
