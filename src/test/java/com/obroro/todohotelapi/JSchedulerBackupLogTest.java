/*
 * Checks that the alert times stored in the hotel preferences drive the Quartz cron triggers, that
 * the backup trigger is scheduled even without alert times, and that the backup and log endpoints
 * work. cron reads triggers straight from StdSchedulerFactory's default scheduler, so it sees the
 * API's triggers only when the API runs in this JVM. Each preference change happens inside try,
 * and finally posts the saved alert times back so that later tests see the stored values again.
 */
package com.obroro.todohotelapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obroro.todohotelapi.job.scheduler.JAppScheduler;
import com.obroro.todohotelcommons.model.JHotelPreferences;
import com.obroro.todohotelmodel.model.JServiceLocator;
import com.obroro.todohotelmodel.model.service.ABaseService;

import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

public class JSchedulerBackupLogTest extends AApiTest {

    @Test
    public void savingPreferencesAndSchedulerUpdateRestartTheAlertsAtTheStoredTimes() throws Exception {
        JHotelPreferences stored = JServiceLocator.getHotelPreferencesService().getPreferences();
        String original = "{\"alert_exit_route_time\":" + stored.getAlertExitRouteTime() + ",\"alert_cleaning_time\":"
                + stored.getAlertCleaningTime() + "}";
        try {
            // 09:30 and 15:45
            assertEquals(200, asAdmin("hotel-preferences").post(json("{\"alert_exit_route_time\":34200000,"
                    + "\"alert_cleaning_time\":56700000}")).getStatus());
            // Times are milliseconds from midnight. 34200000 ms is 9 h 30 min, so the cron fires
            // at second 0, minute 30, hour 9 every day; 56700000 ms gives 15:45 the same way.
            assertEquals("0 30 9 ? * *", cron("exit_route_trigger"));
            assertEquals("0 45 15 ? * *", cron("cleaning_route_trigger"));
            assertEquals(56700000L, (long) JServiceLocator.getHotelPreferencesService().getPreferences().getAlertCleaningTime());
        } finally {
            asAdmin("hotel-preferences").post(json(original)).close();
        }
        // Writing the table directly skips the POST, so the triggers keep the restored times until
        // scheduler-update runs. 21600000 ms is 6:00 and 25200000 ms is 7:00.
        try (Connection conn = ABaseService.getConnection(); PreparedStatement ps = conn.prepareStatement(
                "UPDATE hotel_preferences SET alert_exit_route_time = 21600000, alert_cleaning_time = 25200000")) {
            ps.executeUpdate();
        }
        try {
            // scheduler-update is called without asAdmin. The 6 and 7 o'clock crons below show
            // that it re-reads the stored preferences.
            String body = target("hotel-preferences/scheduler-update").request().get(String.class);
            assertEquals("ok", new JSONObject(body).getString("message"));
            assertEquals("0 0 6 ? * *", cron("exit_route_trigger"));
            assertEquals("0 0 7 ? * *", cron("cleaning_route_trigger"));
        } finally {
            asAdmin("hotel-preferences").post(json(original)).close();
        }
    }

    @Test
    public void alertTimesMissingStillScheduleTheBackup() throws Exception {
        Scheduler scheduler = new StdSchedulerFactory().getScheduler();
        TriggerKey backup = TriggerKey.triggerKey("backup_trigger", "backups");
        // The trigger is removed first, so it can only exist afterwards if start scheduled it
        // again from a freshly constructed JHotelPreferences.
        scheduler.unscheduleJob(backup);
        JAppScheduler.getInstance(new JHotelPreferences()).start();
        assertNotNull(scheduler.getTrigger(backup));
    }

    @Test
    public void backupsAreCreatedListedDescribedAndDownloaded() throws Exception {
        assertEquals(204, asAdmin("backups/new").post(Entity.text("")).getStatus());
        JSONArray list = new JSONArray(asAdmin("backups").get(String.class));
        // The newest backup is taken to be the last entry in the list.
        String name = list.getJSONObject(list.length() - 1).getString("name");
        assertTrue(name, name.endsWith(".sql"));
        assertEquals(name, new JSONObject(asAdmin("backups/" + name).get(String.class)).getString("name"));
        String dump = asAdmin("backups/" + name + "/file").get(String.class);
        assertTrue(dump.contains("PostgreSQL database dump"));
        // An unknown name answers 404 for both the description and the file.
        assertEquals(404, asAdmin("backups/" + name + "x").get().getStatus());
        assertEquals(404, asAdmin("backups/" + name + "x/file").get().getStatus());
    }

    @Test
    public void logsListTheApiLogAndTheCurrentLevel() throws Exception {
        assertTrue(asAdmin("logs").get(String.class).contains("\"name\":\"api.log\""));
        assertEquals("api.log", new JSONObject(asAdmin("logs/api.log").get(String.class)).getString("name"));
        assertTrue(asAdmin("logs/api.log/file").get(String.class).contains("TODO HOTEL - API"));
        // The level reported by logs/level must match LOG_LEVEL as read by the property service.
        assertEquals(JServiceLocator.getPropertyService().readAllProperties().getLogLevel().name(),
                new JSONObject(asAdmin("logs/level").get(String.class)).getString("level"));
    }

    private static String cron(String trigger) throws Exception {
        // Alert triggers are in group "alerts". Quartz returns null for an unknown key, so a
        // missing trigger fails the test here.
        return ((CronTrigger) new StdSchedulerFactory().getScheduler().getTrigger(TriggerKey.triggerKey(trigger, "alerts")))
                .getCronExpression();
    }
}
