/*
 * Writes event-tracker rows and purges old ones. createOnBackend builds a JEventTracker from its
 * arguments and creates it; createOnBackendBySystem makes the same call with no user, for events
 * raised by the system. deleteOldEvents keeps the events of the last 30 local days.
 */
package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JEventTracker;
import com.obroro.todohotelcommons.model.JRoom;
import com.obroro.todohotelcommons.model.JUser;
import com.obroro.todohotelcommons.model.enums.EModule;
import com.obroro.todohotelcommons.model.enums.ESystem;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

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
            // The try covers building the event as well as inserting it, so any failure in either
            // step is logged together with the description and the method returns normally.
            create(new JEventTracker(room, module, user, description, from, to, imei));
        } catch (Exception e) {
            LOG.error("Não foi possível registrar o evento: " + description, e);
        }
    }

    public void createOnBackendBySystem(JRoom room, EModule module, String description, ESystem from, ESystem to, String imei) {
        createOnBackend(room, module, null, description, from, to, imei);
    }

    /**
     * Apaga os eventos antigos: os anteriores a meia-noite de 30 dias atras.
     */
    public void deleteOldEvents() throws Exception {
        // The cutoff is midnight of the date 30 days back, in the server zone. Run at any hour on
        // day D, rows dated before D-30 at 00:00 are deleted and rows from D-30 on are kept.
        long limit = new LocalDate().minusDays(30).toDateTimeAtStartOfDay().getMillis();
        withConnection(null, conn -> execute(conn, "DELETE FROM event_tracker WHERE date < ?", limit));
    }
}
