/*
 * Exercises the messaging endpoints: storing a message, pushing it to the receiver's devices,
 * changing statuses, resending, batch sends, listing and broadcasting. Each test makes its own
 * users with unique ids and, where pushes matter, unique device tokens. It then reads
 * PUSHES.size() before acting, so pushes() picks out only the later bodies that mention that
 * token. Requests go through as(userId, ...) for the acting user and asAdmin for reads, and the
 * send reply returns the message id as server_id.
 */
package com.obroro.todohotelapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obroro.todohotelmodel.model.JServiceLocator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class JMessageTest extends AApiTest {

    /**
     * Role ids placed in the user JSON; the broadcast test relies on 3 being the room-maid role.
     */
    private static final int ROOM_MAID = 3;
    private static final int HOUSE_KEEPER = 2;

    /** A new user named "user &lt;id&gt;", with an id above the cached Long values. */
    private long user(int role, String token) throws Exception {
        // unique("") is parsed as a long, so it must yield digits. device_token is only sent when
        // a token is given, and tokens starting with webToken are checked below for the web-style
        // push.
        long id = 1000000000L + Long.parseLong(unique(""));
        assertEquals(201, asAdmin("users").post(json("{\"id\":" + id + ",\"name\":\"user " + id + "\",\"login\":\"u" + id
                + "\",\"password\":\"x\",\"role\":{\"id\":" + role + "}" + (token == null ? "" : ",\"device_token\":\"" + token + "\"")
                + "}")).getStatus());
        return id;
    }

    private JSONObject send(long from, long to, String text) throws Exception {
        // Posts as the sender and returns the reply, which carries server_id and server_time.
        return new JSONObject(as(from, "messages").post(json(message(from, to, text)), String.class));
    }

    private static String message(long from, long to, String text) {
        // The JSON is built by concatenation, so text must not contain quotes or backslashes.
        return "{\"user_from\":{\"id\":" + from + "},\"user_to\":{\"id\":" + to + "},\"message\":\"" + text + "\"}";
    }

    private JSONObject read(long id) throws Exception {
        return new JSONObject(asAdmin("messages/" + id).get(String.class));
    }

    /** The pushes sent to this token from the given position of PUSHES on. */
    private static List<JSONObject> pushes(int from, String token) {
        List<JSONObject> list = new ArrayList<>();
        for (String body : PUSHES.subList(from, PUSHES.size())) {
            // The token is searched for as a quoted JSON string, so a token that only appears
            // inside a longer value does not match.
            if (body.contains("\"" + token + "\"")) {
                list.add(new JSONObject(body));
            }
        }
        return list;
    }

    /** The ids of a list of messages, or of their receivers. */
    private static List<Long> ids(String messages, boolean receivers) {
        List<Long> ids = new ArrayList<>();
        for (Object item : new JSONArray(messages)) {
            // With receivers set, the id is taken from each item's user_to object instead of from
            // the item itself.
            ids.add((receivers ? ((JSONObject) item).getJSONObject("user_to") : (JSONObject) item).getLong("id"));
        }
        return ids;
    }

    @Test
    public void newMessageIsStoredAsSentAndPushedToBothAppsOfTheReceiver() throws Exception {
        String token = unique("tok");
        long ana = user(ROOM_MAID, null);
        long bruno = user(ROOM_MAID, token);
        int before = PUSHES.size();
        long start = System.currentTimeMillis();
        JSONObject answer = send(ana, bruno, "Quarto 101 liberado?");
        long id = answer.getLong("server_id");
        // server_time must fall between the times taken before and after the call, and it must
        // equal the stored date.
        assertTrue(answer.getLong("server_time") >= start && answer.getLong("server_time") <= System.currentTimeMillis());
        JSONObject stored = read(id);
        assertEquals("SENT", stored.getString("status"));
        assertEquals(answer.getLong("server_time"), stored.getLong("date"));
        List<JSONObject> pushes = pushes(before, token);
        // Two pushes go to the one token, each titled with the sender as "User <id>" and carrying
        // the new message's id.
        assertEquals(2, pushes.size());
        for (JSONObject push : pushes) {
            JSONObject notification = push.getJSONObject("notification");
            assertEquals("Nova mensagem de User " + ana, notification.getString("title"));
            assertEquals("MESSAGE_NOTIFICATION_ACTION", notification.getString("click_action"));
            assertEquals(id, push.getJSONObject("data").getJSONObject("message_obj").getLong("id"));
        }
    }

    @Test
    public void webTokenGetsOneWebNotificationAndNoTokenNone() throws Exception {
        String panel = unique("painel");
        long ana = user(ROOM_MAID, null);
        long carla = user(HOUSE_KEEPER, "webToken" + panel);
        int before = PUSHES.size();
        long id = send(ana, carla, "Preciso de toalhas").getLong("server_id");
        // The search is for the panel string alone in quotes, so the web push is expected to carry
        // the token without its webToken prefix.
        List<JSONObject> pushes = pushes(before, panel);
        assertEquals(1, pushes.size());
        JSONObject data = pushes.get(0).getJSONObject("data");
        assertEquals(id, data.getLong("message_id"));
        // The web push links to the messaging page at the configured web URL, with the sender's id
        // as the active chat.
        assertEquals(JServiceLocator.getPropertyService().readAllProperties().getWebUrl() + "/mensageria?chatIdActive=" + ana,
                data.getString("click_action"));

        before = PUSHES.size();
        // A receiver with no token still gets the message stored as SENT, but PUSHES does not
        // grow.
        long toNoToken = send(ana, user(ROOM_MAID, null), "Sem aparelho").getLong("server_id");
        assertEquals("SENT", read(toNoToken).getString("status"));
        assertEquals(before, PUSHES.size());
    }

    @Test
    public void statusOfAListChangesAndTheSenderIsTold() throws Exception {
        String token = unique("tok");
        String panel = unique("painel");
        long ana = user(ROOM_MAID, token);
        long carla = user(HOUSE_KEEPER, "webToken" + panel);
        long bruno = user(ROOM_MAID, null);
        long first = send(ana, bruno, "um").getLong("server_id");
        long second = send(carla, bruno, "dois").getLong("server_id");
        int before = PUSHES.size();
        // bruno marks both messages read with senderId ana. Both change status, even carla's, and
        // ana's token gets two pushes, the first listing both ids in idList.
        assertEquals(204, as(bruno, "messages", "senderId", ana).put(json("[" + first + "," + second + "]")).getStatus());
        assertEquals("READ", read(first).getString("status"));
        assertEquals("READ", read(second).getString("status"));
        List<JSONObject> pushes = pushes(before, token);
        assertEquals(2, pushes.size());
        assertEquals("[" + first + "," + second + "]", pushes.get(0).getJSONObject("data").getJSONArray("idList").toString());

        before = PUSHES.size();
        // Only the listed id changes, to RECEIVED; carla's web push names it under id_list with
        // status_message_notification set.
        assertEquals(204, as(bruno, "messages", "status", "RECEIVED", "senderId", carla).put(json("[" + second + "]")).getStatus());
        assertEquals("READ", read(first).getString("status"));
        assertEquals("RECEIVED", read(second).getString("status"));
        JSONObject web = pushes(before, panel).get(0).getJSONObject("data");
        assertEquals("[" + second + "]", web.getJSONArray("id_list").toString());
        assertTrue(web.getBoolean("status_message_notification"));

        before = PUSHES.size();
        // Without status or senderId, the status defaults to READ and nothing is pushed.
        assertEquals(204, as(bruno, "messages").put(json("[" + second + "]")).getStatus());
        assertEquals("READ", read(second).getString("status"));
        assertEquals(before, PUSHES.size());
    }

    @Test
    public void messageWithAnIdIsSentAgainWithItsOwnTime() throws Exception {
        String token = unique("tok");
        long ana = user(ROOM_MAID, null);
        long bruno = user(ROOM_MAID, token);
        JSONObject first = send(ana, bruno, "de novo");
        long id = first.getLong("server_id");
        as(bruno, "messages").put(json("[" + id + "]")).close();
        int before = PUSHES.size();
        // substring(1) drops the opening brace of message() so its fields join this object.
        // Posting again with the same id keeps the original server_time, resets the status to SENT
        // despite the READ in the body, and pushes again to both apps.
        JSONObject again = new JSONObject(as(ana, "messages").post(json("{\"id\":" + id + ",\"status\":\"READ\","
                + message(ana, bruno, "de novo").substring(1)), String.class));
        assertEquals(id, again.getLong("server_id"));
        assertEquals(first.getLong("server_time"), again.getLong("server_time"));
        assertEquals("SENT", read(id).getString("status"));
        assertEquals(2, pushes(before, token).size());
    }

    @Test
    public void multiSkipsTheMessageThatFailsAndDeleteRemovesOne() throws Exception {
        long ana = user(ROOM_MAID, null);
        long bruno = user(ROOM_MAID, null);
        // The middle message has no user_to and is skipped, so only two replies come back, each a
        // JSON string that must be parsed.
        JSONArray answer = new JSONArray(as(ana, "messages/multi").post(json("[" + message(ana, bruno, "um")
                + ",{\"user_from\":{\"id\":" + ana + "},\"message\":\"sem destinatário\"}," + message(ana, bruno, "dois") + "]"), String.class));
        assertEquals(2, answer.length());
        // Index 1 holds the reply for the third message sent.
        long second = new JSONObject(answer.getString(1)).getLong("server_id");
        assertEquals("dois", read(second).getString("message"));

        // The sender's delete answers 204, after which the admin's read gets 404.
        assertEquals(204, as(ana, "messages/" + second).delete().getStatus());
        assertEquals(404, asAdmin("messages/" + second).get().getStatus());
    }

    @Test
    public void listFiltersNewestFirstUpToTheLimitAndConversationsGiveTheLatestOfEachPair() throws Exception {
        long ana = user(ROOM_MAID, null);
        long bruno = user(ROOM_MAID, null);
        long carla = user(HOUSE_KEEPER, null);
        long m1 = send(ana, bruno, "1").getLong("server_id");
        long m2 = send(ana, carla, "2").getLong("server_id");
        long m3 = send(bruno, ana, "3").getLong("server_id");
        long m4 = send(ana, bruno, "4").getLong("server_id");
        // Marking m4 read leaves m1 as bruno's only SENT message for the status filter below.
        as(bruno, "messages").put(json("[" + m4 + "]")).close();

        // Lists come newest first. userIn matches either side, so limit 2 gives m4 and m3;
        // userFrom gives ana's three sends; userTo bruno with SENT leaves out m4, which is now
        // READ.
        assertEquals(Arrays.asList(m4, m3), ids(as(0, "messages", "userIn", ana, "limit", 2).get(String.class), false));
        assertEquals(Arrays.asList(m4, m2, m1), ids(as(0, "messages", "userFrom", ana).get(String.class), false));
        assertEquals(Arrays.asList(m1), ids(as(0, "messages", "userTo", bruno, "status", "SENT").get(String.class), false));
        // Conversations give the latest message of each pair: m4 for ana and bruno (newer than m3
        // and m1), and m2 for ana and carla.
        assertEquals(Arrays.asList(m4, m2), ids(as(0, "messages/conversations", "userIn", ana).get(String.class), false));
    }

    @Test
    public void broadcastStoresAndPushesOneMessagePerReceiverButTheSender() throws Exception {
        String token = unique("tok");
        long ana = user(ROOM_MAID, null);
        long bruno = user(ROOM_MAID, token);
        long carla = user(HOUSE_KEEPER, null);
        int before = PUSHES.size();
        String body = "{\"user_from\":{\"id\":" + ana + "},\"message\":\"Acabou o sabonete\"}";
        // By default a broadcast reaches room maids other than the sender, so bruno is included
        // and carla, a house keeper, is not; each receiver gets a stored message of its own.
        String maids = as(ana, "messages/broadcast").post(json(body), String.class);
        List<Long> to = ids(maids, true);
        assertTrue(to.contains(bruno));
        assertFalse(to.contains(ana));
        assertFalse(to.contains(carla));
        assertEquals("SENT", read(ids(maids, false).get(0)).getString("status"));
        // bruno's token gets two pushes, the same as for a single message.
        assertEquals(2, pushes(before, token).size());

        // With onlyRoomMaid false both roles are reached, still leaving out the sender.
        List<Long> everyone = ids(as(ana, "messages/broadcast", "onlyRoomMaid", false).post(json(body), String.class), true);
        assertTrue(everyone.contains(bruno) && everyone.contains(carla));
        assertFalse(everyone.contains(ana));
    }
}
