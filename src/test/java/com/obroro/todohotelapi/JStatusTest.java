/*
 * Covers the API's smaller endpoints: status, table versions, seeded arrangement types and
 * checklists, alerts, properties, hotel preferences and devices. Reads mostly go through
 * target(...).request() without asAdmin, which shows they answer without it, while writes use
 * asAdmin. Some tests seed data through the service locator or check the database with sql. Tests
 * that change shared settings restore them afterwards: preferences in a finally block, and WEB_URL
 * by deleting the override.
 */
package com.obroro.todohotelapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obroro.todohotelcommons.model.JAlert;
import com.obroro.todohotelcommons.model.enums.EAlertType;
import com.obroro.todohotelmodel.model.JServiceLocator;

import javax.ws.rs.core.Response;

import org.junit.Test;

/** The small controllers: status, table versions, arrangement types, checklists, alerts and the settings. */
public class JStatusTest extends AApiTest {

    @Test
    public void statusAnswersTheVersionsWithoutAToken() {
        Response response = target("status").request().get();
        assertEquals(200, response.getStatus());
        String body = response.readEntity(String.class);
        assertTrue(body, body.contains("\"version\":\"1\"") && body.contains("\"versionName\":\"1.0.0\""));
    }

    @Test
    public void tableVersionRisesWhenItsTableIsWritten() throws Exception {
        // The version is read before the write, and one new room must raise it by exactly 1. A
        // concurrent room write would break this check.
        long before = (Long) sql("SELECT version FROM table_version WHERE table_name = 'room'");
        newRoom();
        String versions = target("table-version").request().get(String.class);
        assertTrue(versions, versions.contains("{\"table_name\":\"room\",\"version\":" + (before + 1) + "}"));
    }

    @Test
    public void arrangementTypesAndCleaningChecklistsAreOpenAndSeeded() {
        String types = target("arrangement-types").request().get(String.class);
        // These match seed rows: type 1 Checkout with UNTIL_REMOVED duration, and a checklist tied
        // to type 2.
        assertTrue(types, types.contains("{\"id\":1,\"name\":\"Checkout\",\"duration\":\"UNTIL_REMOVED\"}"));
        String checklists = target("cleaning-checklists").request().get(String.class);
        assertTrue(checklists, checklists.contains("\"arrangement_type\":{\"id\":2,\"name\":\"Boas-vindas\""));
    }

    @Test
    public void alertsAreTheOnesAfterAnIdOrWithTheVisualizedAsked() throws Exception {
        String message = unique("alerta");
        long id = JServiceLocator.getAlertService().create(new JAlert(message, EAlertType.SYSTEM));

        // idGt is exclusive: id - 1 includes the new alert, and id itself excludes it below. The
        // alert is listed with vizualized false even though visualized=true is asked.
        String after = get(target("alerts").queryParam("idGt", id - 1).queryParam("visualized", true));
        assertTrue(after, after.contains("{\"id\":" + id + ",\"message\":\"" + message + "\",\"type\":\"SYSTEM\",\"vizualized\":false"));

        String none = get(target("alerts").queryParam("idGt", id).queryParam("visualized", true));
        assertFalse(none, none.contains(message));
    }

    @Test
    public void propertiesAreListedReadUpdatedAndResetToTheirDefault() throws Exception {
        String list = get("properties");
        assertTrue(list, list.contains("{\"property\":\"LOG_LEVEL\",\"value\":\"INFO\"}"));
        String keys = get("properties/keys");
        // Keys come in a fixed order starting with LOG_LEVEL and then SERVER_PORT.
        assertTrue(keys, keys.startsWith("[\"LOG_LEVEL\",\"SERVER_PORT\",") && keys.contains("\"DOING_DISTRIBUTION\""));

        String url = unique("http://web");
        assertEquals(204, asAdmin("properties/WEB_URL").put(json("{\"value\":\"" + url + "\"}")).getStatus());
        assertEquals("{\"property\":\"WEB_URL\",\"value\":\"" + url + "\"}", get("properties/WEB_URL"));

        assertEquals(204, asAdmin("properties/WEB_URL").delete().getStatus());
        // DELETE resets the property to its default value rather than leaving it empty.
        assertEquals("{\"property\":\"WEB_URL\",\"value\":\"http://localhost:8080\"}", get("properties/WEB_URL"));
    }

    private static String preferences(long exitRoute, long cleaning) {
        // Matches the API's serialization exactly, field order included, so it can be compared
        // with assertEquals. The POSTs strip "id":1, to send a record without an id.
        return "{\"id\":1,\"alert_exit_route_time\":" + exitRoute + ",\"alert_cleaning_time\":" + cleaning + "}";
    }

    @Test
    public void hotelPreferencesAreCreatedWhenMissingAndUpdatedOtherwise() throws Exception {
        String stored = target("hotel-preferences").request().get(String.class);
        try {
            // A POST without an id updates the existing record. After DELETE (404 on read), the
            // same POST creates it again, still with id 1.
            assertEquals(200, asAdmin("hotel-preferences").post(json(preferences(1000, 2000).replace("\"id\":1,", ""))).getStatus());
            assertEquals(preferences(1000, 2000), target("hotel-preferences").request().get(String.class));
            assertEquals(204, asAdmin("hotel-preferences").delete().getStatus());
            assertEquals(404, target("hotel-preferences").request().get().getStatus());
            assertEquals(200, asAdmin("hotel-preferences").post(json(preferences(3000, 4000).replace("\"id\":1,", ""))).getStatus());
            assertEquals(preferences(3000, 4000), target("hotel-preferences").request().get(String.class));
        } finally {
            // Restores the earlier state by posting back the body read before the test.
            asAdmin("hotel-preferences").post(json(stored)).close();
        }
    }

    @Test
    public void devicesAreUpsertedByImei() throws Exception {
        String imei = unique("imei");
        assertEquals(201, asAdmin("devices").post(json("{\"imei\":\"" + imei + "\",\"name\":\"Tablet 1\"}")).getStatus());
        // A second POST with the same imei answers 204 instead of 201 and replaces the name, and
        // the count confirms there is still one row.
        assertEquals(204, asAdmin("devices").post(json("{\"imei\":\"" + imei + "\",\"name\":\"Tablet 2\"}")).getStatus());

        String devices = get("devices");
        assertTrue(devices, devices.contains("\"imei\":\"" + imei + "\",\"name\":\"Tablet 2\"}"));
        assertEquals(1L, sql("SELECT count(*) FROM device WHERE imei = ?", imei));
    }
}
