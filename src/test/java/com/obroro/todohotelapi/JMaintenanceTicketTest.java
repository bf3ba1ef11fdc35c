/*
 * Drives the maintenance-ticket REST endpoints through the test client, always as user 0 with a
 * JWT sent in the x-access-token header. Rooms are created over HTTP and then addressed either by
 * id or, with identificationIsRoomNumber=true, by their number. Tickets live under
 * rooms/{room}/maintenance-tickets; a multi endpoint takes the room inside each body, and each
 * ticket has a photo sub-resource. The client is given multipart support because the photo uploads
 * need it.
 */
package com.obroro.todohotelapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.obroro.todohotelapi.controller.JMaintenanceTicketController;
import com.obroro.todohotelmodel.model.JServiceLocator;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class JMaintenanceTicketTest extends AApiTest {

    @Override
    protected void configureClient(ClientConfig config) {
        // Multipart support lets upload send photo files as multipart bodies.
        config.register(MultiPartFeature.class);
    }

    /** The admin's request with these query parameters (name, value, name, value...). */
    private Invocation.Builder asAdmin(String path, Object... params) throws Exception {
        WebTarget target = target(path);
        for (int i = 0; i < params.length; i += 2) {
            target = target.queryParam((String) params[i], params[i + 1]);
        }
        return target.request().header("x-access-token", JServiceLocator.getJWTService().encodeUser(
                JServiceLocator.getUserService().readById(0L), inOneHour()));
    }

    /** A new room: its number and id. */
    private String[] room() throws Exception {
        String number = unique("7");
        // The room is created by number, then its id is found by listing its tickets by number,
        // because the POST reply body is not read.
        assertEquals(201, asAdmin("rooms").post(json("{\"number\":\"" + number + "\"}")).getStatus());
        JSONObject room = new JSONObject(asAdmin("rooms/" + number + "/maintenance-tickets", "identificationIsRoomNumber", true)
                .get(String.class)).getJSONObject("room");
        return new String[] {number, String.valueOf(room.getLong("id"))};
    }

    /**
     * Posts a ticket with status 0 under the room given by id and returns the new id from the JSON
     * reply.
     */
    private long create(String room, String description) throws Exception {
        return new JSONObject(asAdmin("rooms/" + room + "/maintenance-tickets")
                .post(json("{\"description\":\"" + description + "\",\"status\":0}"), String.class)).getLong("id");
    }

    /**
     * An 800 by 600 all-black image encoded in the given ImageIO format, used for both accepted
     * and refused uploads.
     */
    private static byte[] image(String format) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    @Test
    public void ticketsAreKeptUnderTheirRoom() throws Exception {
        String[] first = room();
        String[] second = room();
        String path = "rooms/" + first[1] + "/maintenance-tickets";
        long leak = create(first[1], "Infiltração");
        long tap = create(first[1], "Torneira pingando");
        // The multi call puts Lâmpada in the second room and Cortina in the first, and answers
        // with both ids in that order.
        JSONArray ids = new JSONArray(asAdmin("maintenance-tickets/multi").post(json("[{\"room\":{\"id\":" + second[1]
                + "},\"description\":\"Lâmpada\"},{\"room\":{\"id\":" + first[1] + "},\"description\":\"Cortina\"}]"), String.class));
        assertEquals(2, ids.length());

        JSONObject list = new JSONObject(asAdmin("rooms/" + first[0] + "/maintenance-tickets", "identificationIsRoomNumber", true)
                .get(String.class));
        assertEquals(first[0], list.getJSONObject("room").getString("number"));
        JSONArray tickets = list.getJSONArray("maintenance_tickets");
        // The first room lists its two tickets plus Cortina, which must come third, so the list
        // follows creation order.
        assertEquals(3, tickets.length());
        assertEquals(ids.getLong(1), tickets.getJSONObject(2).getLong("id"));
        assertEquals("Torneira pingando", new JSONObject(asAdmin(path + "/" + tap).get(String.class)).getString("description"));
        // The PUT answers 204 and replaces both description and status, as the re-read shows.
        assertEquals(204, asAdmin(path + "/" + tap).put(json("{\"description\":\"Torneira trocada\",\"status\":1}")).getStatus());
        JSONObject read = new JSONObject(asAdmin(path + "/" + tap).get(String.class));
        assertEquals("Torneira trocada", read.getString("description"));
        assertEquals(1, read.getInt("status"));

        // Deleting the second room's ticket through the first room's path still answers 204, yet
        // the ticket stays readable under its own room, so deletes are bound to the room in the
        // path.
        assertEquals(204, asAdmin(path + "/" + ids.getLong(0)).delete().getStatus());
        assertEquals(200, asAdmin("rooms/" + second[1] + "/maintenance-tickets/" + ids.getLong(0)).get().getStatus());
        assertEquals(204, asAdmin(path + "/" + leak).delete().getStatus());
        // A ticket deleted under its own room is gone and reads as 404.
        assertEquals(404, asAdmin(path + "/" + leak).get().getStatus());
    }

    @Test
    public void unknownRoomIsNotFoundAndAnEmptyOneIsABadRequest() throws Exception {
        // Both an id of Long.MAX_VALUE and a unique number that was never created give 404.
        assertEquals(404, asAdmin("rooms/" + Long.MAX_VALUE + "/maintenance-tickets").get().getStatus());
        assertEquals(404, asAdmin("rooms/" + unique("x") + "/maintenance-tickets", "identificationIsRoomNumber", true).get().getStatus());
        try {
            // Building the controller directly with an empty identification fails with 400 before
            // any request is made.
            new JMaintenanceTicketController("", true);
            fail();
        } catch (WebApplicationException e) {
            assertEquals(400, e.getResponse().getStatus());
        }
    }

    @Test
    public void photosArePngOrJpgInTheirTicketAndComeBackWholeOrResized() throws Exception {
        String[] room = room();
        long ticket = create(room[1], "Mancha na parede");
        String path = "rooms/" + room[1] + "/maintenance-tickets/" + ticket + "/photo";
        byte[] png = image("png");
        // PNG and JPG are accepted, with the extension checked regardless of case (.JPG). A .gif
        // name is refused with 400 even though its bytes are PNG, so the check goes by the name.
        assertEquals(201, upload(asAdmin(path), png, "parede.png").getStatus());
        assertEquals(201, upload(asAdmin(path), image("jpg"), "detalhe.JPG").getStatus());
        Response gif = upload(asAdmin(path), png, "parede.gif");
        assertEquals(400, gif.getStatus());
        assertEquals("O arquivo de ser de extensao png ou jpg", gif.readEntity(String.class));
        // Photos are listed by sorted name and belong to both the ticket and the room in the path:
        // the same ticket id under a fresh room lists none.
        assertEquals("[\"detalhe.JPG\",\"parede.png\"]", asAdmin(path).get(String.class));
        assertEquals("[]", asAdmin("rooms/" + room()[1] + "/maintenance-tickets/" + ticket + "/photo").get(String.class));

        // Without w or h, the stored bytes come back unchanged.
        assertArrayEquals(png, asAdmin(path + "/parede.png").get(byte[].class));
        // Asking for 200 by 200 keeps the 4:3 ratio: 800x600 scaled by 200/800 = 0.25 gives
        // 200x150.
        BufferedImage small = ImageIO.read(new ByteArrayInputStream(asAdmin(path + "/parede.png", "w", 200, "h", 200).get(byte[].class)));
        assertEquals(200, small.getWidth());
        assertEquals(150, small.getHeight());
        // With only w given, the JPG comes back at its full 800 width, so resizing needs both w
        // and h.
        assertEquals(800, ImageIO.read(new ByteArrayInputStream(asAdmin(path + "/detalhe.JPG", "w", 200).get(byte[].class))).getWidth());

        // Deleting a photo answers 200, unlike the 204 of ticket deletes.
        assertEquals(200, asAdmin(path + "/parede.png").delete().getStatus());
        assertEquals(404, asAdmin(path + "/parede.png").get().getStatus());
        assertEquals("[\"detalhe.JPG\"]", asAdmin(path).get(String.class));
        // Deleting the ticket also empties its photo list.
        asAdmin("rooms/" + room[1] + "/maintenance-tickets/" + ticket).delete().close();
        assertEquals("[]", asAdmin(path).get(String.class));
    }
}
