package com.obroro.todohotelapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obroro.todohotelcommons.config.JConfig;
import com.obroro.todohotelcommons.model.JCleaningTicket;
import com.obroro.todohotelcommons.model.JRoom;
import com.obroro.todohotelcommons.model.JUser;
import com.obroro.todohotelcommons.model.enums.EModule;
import com.obroro.todohotelcommons.model.enums.ESystem;
import com.obroro.todohotelcommons.model.message.JNotification;
import com.obroro.todohotelmodel.firebase.JFirebase;
import com.obroro.todohotelmodel.model.JServiceLocator;
import com.obroro.todohotelmodel.model.criteria.ACleaningTicketCriteria;
import com.obroro.todohotelmodel.model.criteria.JCriteriaUtils;
import com.obroro.todohotelmodel.model.service.JCleaningTicketService;
import com.obroro.todohotelmodel.model.service.JEventTrackerService;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.json.JSONObject;
import org.junit.Test;

/** The rules under every job: criteria, push messages, the event tracker and the request filters. */
public class JFoundationTest extends AApiTest {

    @Test
    public void criteriaSkipNullZeroAndEmptyValuesButFilterOnFalse() throws Exception {
        JCleaningTicketService service = JServiceLocator.getCleaningTicketService();
        long id = service.create(new JCleaningTicket());
        JCriteriaUtils.Builder criteria = JCriteriaUtils.builder().put(ACleaningTicketCriteria.ID_EQ, id)
                .put(ACleaningTicketCriteria.USER_FK_EQ, 0L).put(ACleaningTicketCriteria.CREATED_TIME_GT, null)
                .put(ACleaningTicketCriteria.APPOINTED_STATUS_FK_IN, new Long[0]);
        assertEquals(1, service.readByCriteria(criteria.build()).size());

        criteria.put(ACleaningTicketCriteria.SENDED_PMS_EQ, false);
        assertEquals(1, service.readByCriteria(criteria.build()).size());
        sql("UPDATE cleaning_ticket SET sended_pms = true WHERE id = ? RETURNING id", id);
        assertEquals(0, service.readByCriteria(criteria.build()).size());
    }

    @Test
    public void pushesGoToEveryDeviceWithoutTokensOnlyToTheTokensGivenAndNowhereWhenAllAreNull() throws Exception {
        PUSHES.clear();
        JNotification notification = new JNotification("Aviso", "Quarto liberado");
        Map<String, Object> data = Collections.<String, Object>singletonMap("room", "101");
        new JFirebase.RoomMaid().send(notification, null);
        new JFirebase.HouseKeeper().send(notification, null, data, "tok-a", null, "", "tok-b");
        new JFirebase.RoomMaid().send(data, null, (String) null, null);
        new JFirebase.RoomMaid().send(data, null, "tok-c");
        new JFirebase.HouseKeeper().sendToWeb(Collections.<String, Object>singletonMap("to", "/topics/web"));

        String[] expected = {"{'to':'/topics/all','notification':{'title':'Aviso','body':'Quarto liberado'}}",
            "{'registration_ids':['tok-a','tok-b'],'notification':{'title':'Aviso','body':'Quarto liberado'},'data':{'room':'101'}}",
            "{'registration_ids':['tok-c'],'data':{'room':'101'}}", "{'to':'/topics/web'}"};
        assertEquals(expected.length, PUSHES.size());
        for (int i = 0; i < expected.length; i++) {
            assertTrue(PUSHES.get(i), new JSONObject(expected[i]).similar(new JSONObject(PUSHES.get(i))));
        }
    }

    @Test
    public void eventsAreWrittenOnTheBackendAndAFailureToWriteNeverThrows() throws Exception {
        JRoom room = newRoom();
        String description = unique("evento");
        JEventTrackerService tracker = JServiceLocator.getEventTrackerService();
        tracker.createOnBackend(room, EModule.ROOM_EVENT, new JUser(0L), description, ESystem.WEB, ESystem.BACKEND, "imei-1");
        tracker.createOnBackendBySystem(room, EModule.SYNC, description, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
        assertEquals(1L, sql("SELECT count(*) FROM event_tracker WHERE description = ? AND room_fk = ? AND room_number = ?"
                + " AND module = 'ROOM_EVENT' AND user_fk = 0 AND system_from = 'WEB' AND system_to = 'BACKEND' AND imei = 'imei-1'",
                description, room.getId(), room.getNumber()));
        assertEquals(1L, sql("SELECT count(*) FROM event_tracker WHERE description = ? AND module = 'SYNC' AND user_fk IS NULL"
                + " AND system_from = 'GUEST_CENTER'", description));

        tracker.createOnBackend(null, EModule.ERROR, null, description + "\u0000", ESystem.BACKEND, ESystem.WEB, null);
        assertNull(sql("SELECT id FROM event_tracker WHERE description LIKE ? AND module = 'ERROR'", description + "%"));
    }

    private String rejection(String token) {
        Response response = target("devices").request().header("x-access-token", token).get();
        assertEquals(401, response.getStatus());
        return response.readEntity(String.class);
    }

    private static String token(long expiresAt, String secret) {
        return Jwts.builder().setSubject("0").setExpiration(new Date(expiresAt))
                .signWith(SignatureAlgorithm.HS256, secret.getBytes(StandardCharsets.UTF_8)).compact();
    }

    @Test
    public void tokensAreRefusedWhenEmptyExpiredMalformedBadlySignedOrOfNoUser() {
        String secret = JConfig.getInstance().get("jwt.secret");
        assertEquals("{\"message\":\"Token vazio.\"}", rejection(""));
        assertTrue(rejection(token(System.currentTimeMillis() - 60000, secret)).contains("Token expirado"));
        assertTrue(rejection("nao-e-um-jwt").contains("tenha certeza de que é um JWT"));
        assertTrue(rejection(token(inOneHour().getTime(), secret + "-outro")).contains("Assinatura do token difere"));
        String noUser = JServiceLocator.getJWTService().encodeUser(new JUser(987654321L), inOneHour());
        assertTrue(rejection(noUser).contains("Nao foi encontrado nenhum usuario"));
    }

    @Test
    public void aGoodTokenPassesAndItsAccessIsLogged() throws Exception {
        String imei = unique("imei");
        assertEquals(200, asAdmin("devices").header("x-access-device", imei).get().getStatus());
        assertEquals(1L, sql("SELECT count(*) FROM api_access_log WHERE imei = ? AND user_fk = 0 AND url = 'GET  |  /devices'"
                + " AND date > ?", imei, System.currentTimeMillis() - 60000));
    }

    @Test
    public void roomSyncPathsWantTheGuestCenterKey() {
        assertEquals(401, target("users/room-sync/photo").request().get().getStatus());
        assertEquals(404, target("users/room-sync/photo").request().header("Authorization", "ROOM_SYNC_API_KEY_PLACEHOLDER")
                .get().getStatus());
    }

    @Test
    public void uploadsOverTwoMegabytesAreRefused() throws Exception {
        long id = Long.parseLong(unique("9"));
        assertEquals(500, upload(asAdmin("users/" + id + "/photo"), new byte[2097153], "grande.png").getStatus());
        assertNull(JServiceLocator.getUserService().getPhoto(id));
    }

    @Test
    public void anExceptionInARequestAnswersTheGenericJsonBody() throws Exception {
        Response response = asAdmin("devices").post(json(""));
        assertEquals(500, response.getStatus());
        assertEquals("{\"message\":\"Ops.. Algo de errado aconteceu\",\"status\":500}", response.readEntity(String.class));
    }
}
