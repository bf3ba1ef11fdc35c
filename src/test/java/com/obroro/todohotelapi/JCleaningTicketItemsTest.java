/*
 * Tests the child items kept under a cleaning ticket: clothes items and checklist items. Items are
 * reached through their parent ticket's path, so a path through another ticket finds nothing. The
 * checklist is built from the room's next cleaning types. Once every checklist item is marked
 * done, CHECKOUT drops out of the room's next cleaning types.
 */
package com.obroro.todohotelapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obroro.todohotelcommons.model.JArrangementType;
import com.obroro.todohotelcommons.model.JRoom;
import com.obroro.todohotelcommons.model.enums.ECleaningStatus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class JCleaningTicketItemsTest extends ACleaningTest {

    @Test
    public void clothesTicketsAreKeptUnderTheirCleaningTicket() throws Exception {
        long ana = maid(false);
        // A second ticket for the same maid, whose path is used below to reach an item that
        // belongs to the first ticket.
        long id = ticket(ana, room(""), ECleaningStatus.WAITING);
        long other = ticket(ana, room(""), ECleaningStatus.WAITING);
        String path = "cleaning-tickets/" + id + "/clothes-tickets";
        // A single item answers 201 Created, while the multi endpoint answers 200 and stores both
        // array entries, so the list below holds 1 + 2 = 3 items.
        assertEquals(201, as(ana, path).post(json("{\"item\":\"toalha\",\"quantity\":2}")).getStatus());
        assertEquals(200, as(ana, path + "/multi").post(json("[{\"item\":\"lençol\",\"quantity\":1},{\"item\":\"fronha\",\"quantity\":3}]"))
                .getStatus());
        JSONArray list = new JSONArray(as(ana, path).get(String.class));
        assertEquals(3, list.length());
        long first = list.getJSONObject(0).getLong("id");

        assertEquals(204, as(ana, path + "/" + first).put(json("{\"item\":\"toalha de rosto\",\"quantity\":4}")).getStatus());
        JSONObject read = new JSONObject(as(ana, path + "/" + first).get(String.class));
        assertEquals("toalha de rosto", read.getString("item"));
        // A read item nests its parent, which is how the test checks that the item stayed under
        // ticket id.
        assertEquals(id, read.getJSONObject("cleaning_ticket").getLong("id"));
        String otherPath = "cleaning-tickets/" + other + "/clothes-tickets/" + first;
        assertEquals(404, as(ana, otherPath).get().getStatus());
        // The delete through the other ticket's path still answers 204, yet the count on the next
        // line stays at 3, so nothing was removed.
        assertEquals(204, as(ana, otherPath).delete().getStatus());
        assertEquals(3, new JSONArray(as(ana, path).get(String.class)).length());
        assertEquals(204, as(ana, path + "/" + first).delete().getStatus());
        assertEquals(2, new JSONArray(as(ana, path).get(String.class)).length());
    }

    @Test
    public void checklistComesFromTheArrangementsAndCheckoutLeavesTheRoomWhenAllItsItemsAreDone() throws Exception {
        long ana = maid(false);
        // The text is a JSON fragment added to the room body, so it starts with a comma and gives
        // the room two next cleaning types.
        JRoom room = room(",\"next_cleaning_type\":[1,2]");
        long id = ticket(ana, room, ECleaningStatus.WAITING);
        String path = "cleaning-tickets/" + id + "/cleaning-checklist-tickets";
        // This first call's result is discarded, so the count on the next line comes from a second
        // call; still seeing three items shows a repeated call adds no new ones.
        as(ana, path + "/by-cleaning-ticket").get(String.class);
        JSONArray items = new JSONArray(as(ana, path + "/by-cleaning-ticket").get(String.class));
        assertEquals(3, items.length());
        assertEquals(3, new JSONArray(as(ana, path).get(String.class)).length());
        long item = items.getJSONObject(0).getLong("id");
        assertEquals(item, new JSONObject(as(ana, path + "/" + item).get(String.class)).getLong("id"));
        long other = ticket(ana, room(""), ECleaningStatus.WAITING);
        assertEquals(404, as(ana, "cleaning-tickets/" + other + "/cleaning-checklist-tickets/" + item).get().getStatus());

        // Marking checklists 1 and 3 done is not enough for CHECKOUT to leave the room's next
        // cleaning types; it leaves only after checklist 2 is also marked done.
        assertEquals(200, as(ana, path + "/multi").post(json("[{\"cleaning_checklist\":{\"id\":1},\"done\":true},"
                + "{\"cleaning_checklist\":{\"id\":3},\"done\":true}]")).getStatus());
        assertTrue(read(room).getNextCleaningType().contains(JArrangementType.CHECKOUT));
        assertEquals(200, as(ana, path + "/multi").post(json("[{\"cleaning_checklist\":{\"id\":2},\"done\":true}]")).getStatus());
        assertFalse(read(room).getNextCleaningType().contains(JArrangementType.CHECKOUT));
    }
}
