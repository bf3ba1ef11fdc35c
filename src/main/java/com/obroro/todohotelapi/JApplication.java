/*
 * Starts the API when the JAX-RS runtime creates this application. It reads the stored properties
 * once and uses them for the log level, the host integration and the startup summary. Between
 * configuring logging and logging the project version, it starts the scheduler, the room-status
 * job and the host integration, and dumps checkouts. All of this happens in the constructor, so it
 * runs each time the runtime builds an instance.
 */
package com.obroro.todohotelapi;

import com.obroro.todohotelapi.apphost.JAppHostIntegrator;
import com.obroro.todohotelapi.job.JBackupJob;
import com.obroro.todohotelapi.job.JSendRoomStatusJob;
import com.obroro.todohotelapi.job.scheduler.JAppScheduler;
import com.obroro.todohotelcommons.config.JConfig;
import com.obroro.todohotelcommons.model.JHotelPreferences;
import com.obroro.todohotelcommons.model.JHotelUnit;
import com.obroro.todohotelcommons.model.property.JProperties;
import com.obroro.todohotelcommons.util.JLoggerUtil;
import com.obroro.todohotelmodel.model.JServiceLocator;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

import org.apache.log4j.Logger;

@ApplicationPath("/")
public class JApplication extends Application {

    private static final Logger log = Logger.getLogger(JApplication.class);

    public JApplication() {
        JProperties props =
                JServiceLocator.getPropertyService().readAllProperties();

        // Logging is configured first so that messages from the jobs started below follow the
        // stored level.
        JLoggerUtil.start(props.getLogLevel());
        startScheduler();
        JSendRoomStatusJob.start();
        JAppHostIntegrator.start(props);
        JBackupJob.dumpCheckouts();

        log.info("TODO HOTEL - API. v" +
                JConfig.getInstance().getProjectVersion());

        // The effective settings are joined into one string so they appear as a single log entry.
        String logStr = "\n";
        logStr += "\tAppConfDir: " + JConfig.getInstance().getAppConfDir();
        logStr += "\n\tTodoServerPort: " + props.getServerPort();
        logStr += "\n\tGuestCenterIntegration: " + props.hasGuestCenterIntegration();
        logStr += "\n\tGuestCenterSecure: " + props.isGuestCenterConnectionSecure();
        logStr += "\n\tGuestCenterIntegrationURL: " + props.getGuestCenterHost();
        logStr += "\n\tBotIntegration: " + props.isTodoBotActive();
        logStr += "\n\tBotIntegrationURL: " + props.getTodoBotHost();
        logStr += "\n\tLogLevel: " + props.getLogLevel().name();
        logStr += "\n\tPms: " + props.getPms().name();
        logStr += "\n";

        log.info(logStr);
    }

    @Override
    public Set<Class<?>> getClasses() {
        // An empty set, with getSingletons not overridden, leaves resource discovery to the
        // runtime's scanning.
        Set<Class<?>> classes = new HashSet<Class<?>>();
        return classes;
    }

    /**
     * The scheduler is driven by the alert-time preferences of the first hotel unit from an
     * unfiltered read. With no units, nothing starts and nothing is logged. Any exception is
     * printed and swallowed so that startup continues.
     */
    private void startScheduler() {
        try {
            log.info("Disparando scheduler");
            List<JHotelUnit> list = JServiceLocator.getHotelUnitService().readByCriteria(null);
            if (!list.isEmpty()) {
                JHotelUnit first = list.get(0);
                // Preferences are looked up by the unit's id, so they share that key.
                JHotelPreferences preference = JServiceLocator.getHotelPreferencesService()
                        .readById(first.getId());
                if (preference != null) {
                    JAppScheduler.getInstance(preference).start();
                } else {
                    log.warn("O Scheduler não pode ser disparado pois não foi cadastrado horarios de alerta. Por favor, corriga este problema e reinicie o servidor");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
