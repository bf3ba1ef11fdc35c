/*
 * Runs the scheduled jobs directly by calling execute(null) on each, then checks their effects
 * through SQL counts, the push bodies gathered in PUSHES and the services from JServiceLocator.
 * Before a job runs, each test takes a snapshot: the size of PUSHES, the current time, or the
 * files in the backup folder. Only rows, pushes or files produced after that point are counted, so
 * the tests can share a database that already holds other data. Times are start-of-day
 * milliseconds shifted by whole days with DAY, and rooms come from newRoom with a guest name, two
 * times and a cleaning status.
 */
package com.obroro.todohotelapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.obroro.todohotelapi.job.JBackupJob;
import com.obroro.todohotelapi.job.JChangeRoomStatusJob;
import com.obroro.todohotelapi.job.JCleanEventTrackerJob;
import com.obroro.todohotelapi.job.JCleaningRouteAlert;
import com.obroro.todohotelapi.job.JExitRouteAlert;
import com.obroro.todohotelcommons.config.JConfig;
import com.obroro.todohotelcommons.model.JRoom;
import com.obroro.todohotelcommons.model.enums.ERoomCleaningStatus;
import com.obroro.todohotelmodel.model.JServiceLocator;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.joda.time.LocalDate;
import org.junit.Test;

public class JJobsTest extends AApiTest {

    /**
     * Milliseconds in one day; for example, today - 31 * DAY is 31 days before today's midnight.
     */
    private static final long DAY = 86400000L;

    @Test
    public void alertsTrackTheEventAndPushToEveryRoomMaid() throws Exception {
        // Taken before the jobs run so the event_tracker count only sees rows dated from now on.
        long start = System.currentTimeMillis();
        // Index where the new bodies start: the exit alert's push must be at this index and the
        // cleaning alert's right after it, so the two execute calls must stay in this order.
        int pushes = PUSHES.size();
        new JExitRouteAlert().execute(null);
        new JCleaningRouteAlert().execute(null);
        String exit = PUSHES.get(pushes), cleaning = PUSHES.get(pushes + 1);
        assertTrue(exit, exit.contains("\"to\":\"/topics/all\"") && exit.contains("\"click_action\":\"EXIT_ROUTE_ACTION\"")
                && exit.contains("Saída de Hóspedes"));
        // The cleaning alert must carry no click_action at all, unlike the exit alert.
        assertTrue(cleaning, cleaning.contains("\"to\":\"/topics/all\"") && cleaning.contains("Rota de Limpeza")
                && !cleaning.contains("click_action"));
        // Each alert is expected to log one TRANSMISSION to FIREBASE, hence 2; the doubled quote
        // in the LIKE pattern is SQL's escape for a literal apostrophe.
        assertEquals(2L, sql("SELECT count(*) FROM event_tracker WHERE date >= ? AND module = 'TRANSMISSION'"
                + " AND system_to = 'FIREBASE' AND description LIKE 'Preparando para enviar notificação de ''verificação de quartos%'", start));
    }

    @Test
    public void cleanEventTrackerJobDeletesEventsOlderThanThirtyDays() throws Exception {
        // A unique description limits the counts to the two rows inserted here.
        String name = unique("evento");
        long today = new LocalDate().toDateTimeAtStartOfDay().getMillis();
        // One row 31 days old and one 29 days old sit on either side of the 30-day cut the job is
        // expected to apply.
        sql("INSERT INTO event_tracker (description, date) VALUES (?, ?), (?, ?)", name, today - 31 * DAY, name, today - 29 * DAY);
        new JCleanEventTrackerJob().execute(null);
        // The 29-day row survives, and the next count shows it is the only one left, so the 31-day
        // row was deleted.
        assertEquals(1L, sql("SELECT count(*) FROM event_tracker WHERE description = ? AND date = ?", name, today - 29 * DAY));
        assertEquals(1L, sql("SELECT count(*) FROM event_tracker WHERE description = ?", name));
    }

    @Test
    public void backupJobDumpsTheDatabaseAndTheOccupationOncePerDate() throws Exception {
        // The folder's existing files are listed first so the new dump can be found by exclusion.
        File folder = new File(JConfig.getInstance().getDir("dir.backups"));
        List<File> before = Arrays.asList(folder.listFiles());
        long today = new LocalDate().toDateTimeAtStartOfDay().getMillis();
        // An occupied room for today gives the occupation table something to dump.
        newRoom("Ana", today, today + DAY, ERoomCleaningStatus.CLEAN);
        new JBackupJob().execute(null);
        // Keeps only files that were not in the earlier listing; exactly one is expected, and its
        // name must contain today's date.
        File[] dumps = folder.listFiles(f -> !before.contains(f));
        assertEquals(1, dumps.length);
        assertTrue(dumps[0].getName().contains(new LocalDate().toString()));
        // The dump is read as UTF-8 text and must contain the occupation table's definition.
        assertTrue(new String(Files.readAllBytes(dumps[0].toPath()), "UTF-8").contains("CREATE TABLE public.occupation"));
        assertTrue(JServiceLocator.getOccupationService().hasDumpForDate(System.currentTimeMillis()));

        // A second room, created after today's dump already exists.
        JRoom room = newRoom("Ana", today, today + DAY, ERoomCleaningStatus.CLEAN);
        String row = "SELECT count(*) FROM occupation WHERE room_fk = ? AND date = ? AND occupied AND guest_name = 'Ana'";
        // Running the job again on a date that already has a dump must not write this room's
        // occupation row.
        new JBackupJob().execute(null);
        assertEquals(0L, sql(row, room.getId(), today));
        // Calling dumpOccupation directly writes the row anyway, as the next count shows.
        JServiceLocator.getOccupationService().dumpOccupation();
        assertEquals(1L, sql(row, room.getId(), today));

        // A check-in synced from the Guest Center is written for its day, which still has no dump.
        JServiceLocator.getOccupationService().updateOccupationForDate(room, today + DAY + 1);
        // The time today + DAY + 1 is stored under date today + DAY, the start of its own day, and
        // that day still reports no dump.
        assertEquals(1L, sql(row, room.getId(), today + DAY));
        assertFalse(JServiceLocator.getOccupationService().hasDumpForDate(today + DAY + 1));
    }

    @Test
    public void providedCheckoutsAreStoredOncePerDate() throws Exception {
        // A far-future day, moved by up to 29999 days using nanoTime, so repeated runs rarely land
        // on a day that already has stored checkouts.
        LocalDate day = new LocalDate(2100, 1, 1).plusDays((int) (System.nanoTime() % 30000));
        // Noon of that day (start of day plus DAY / 2), used as the check-out time of both rooms.
        long noon = day.toDateTimeAtStartOfDay().getMillis() + DAY / 2;
        JRoom first = newRoom("Bia", noon - 2 * DAY, noon, ERoomCleaningStatus.CLEAN);
        JServiceLocator.getCheckoutService().saveProvidedCheckouts(day);
        // A room with the same check-out, added only after the first save.
        JRoom late = newRoom("Caio", noon - 2 * DAY, noon, ERoomCleaningStatus.CLEAN);
        // A second save for the same day must add nothing, so late gets no checkout row.
        JServiceLocator.getCheckoutService().saveProvidedCheckouts(day);
        String sql = "SELECT count(*) FROM checkout WHERE room_fk = ? AND date = ? AND check_out_date = ?";
        // The stored date is the day's start, noon - DAY / 2, and check_out_date is the room's
        // noon check-out.
        assertEquals(1L, sql(sql, first.getId(), noon - DAY / 2, noon));
        assertEquals(0L, sql(sql, late.getId(), noon - DAY / 2, noon));
    }

    @Test
    public void dayTurnWithoutDistributionYesterdaySetsDirtyCheckoutCleaningAndDropsFirstCleaningTags() throws Exception {
        LocalDate yesterday = new LocalDate().minusDays(1);
        // The test only applies when yesterday has no cleaning tickets; otherwise it is skipped
        // rather than failed.
        assumeFalse("há tickets de ontem", JServiceLocator.getCleaningTicketService().hasCleaningTicketForDay(
                yesterday.toDateTimeAtStartOfDay().getMillis()));
        long today = new LocalDate().toDateTimeAtStartOfDay().getMillis();
        JRoom occupied = newRoom("Dora", today - DAY, today + 3 * DAY, ERoomCleaningStatus.CLEAN);
        JRoom maintenance = newRoom("Eva", today - DAY, today + 3 * DAY, ERoomCleaningStatus.BLOCKED_MAINTENANCE);
        // This guest checks out at midday today.
        JRoom leaving = newRoom("Fabio", today - DAY, today + DAY / 2, ERoomCleaningStatus.CLEAN);
        // Cleaning types 2 and 3 are queued and saved so the job has tags to change.
        leaving.getNextCleaningType().addAll(Arrays.asList(2L, 3L));
        JServiceLocator.getRoomService().update(leaving);
        long start = System.currentTimeMillis();

        new JChangeRoomStatusJob().execute(null);

        // The occupied clean room becomes DIRTY, while the room blocked for maintenance keeps its
        // status.
        assertEquals(ERoomCleaningStatus.DIRTY, read(occupied).getCleaningStatus());
        assertEquals(ERoomCleaningStatus.BLOCKED_MAINTENANCE, read(maintenance).getCleaningStatus());
        // After the job, 2 is gone, 1 has been added and 3 remains, giving {1, 3}.
        assertEquals(new HashSet<>(Arrays.asList(1L, 3L)), read(leaving).getNextCleaningType());
        // Exactly one event, naming yesterday in dd/MM/yyyy form, is expected from this run.
        assertEquals(1L, sql("SELECT count(*) FROM event_tracker WHERE date >= ? AND description = ?", start,
                "Não teve distribuição no dia " + yesterday.toString("dd/MM/yyyy")));
    }

    @Test
    public void dayTurnBlocksTheRoomsWhoseTicketsYesterdayWereLeftWaiting() throws Exception {
        // Midday yesterday, used as the creation time of the tickets inserted below.
        long yesterday = new LocalDate().minusDays(1).toDateTimeAtStartOfDay().getMillis() + DAY / 2;
        // Rooms with no guest and zero times; only their cleaning status and tickets matter here.
        JRoom waiting = newRoom(null, 0, 0, ERoomCleaningStatus.DIRTY);
        JRoom cleaned = newRoom(null, 0, 0, ERoomCleaningStatus.CLEAN);
        JRoom maintenance = newRoom(null, 0, 0, ERoomCleaningStatus.BLOCKED_MAINTENANCE);
        Long[] rooms = {waiting.getId(), cleaned.getId(), maintenance.getId()};
        // Every room gets a WAITING ticket for yesterday. cleaned also gets a COMPLETED ticket one
        // millisecond later, so only waiting and maintenance are left with a waiting ticket as
        // their latest.
        sql("INSERT INTO cleaning_ticket (room_fk, cleaning_status, created_time) VALUES (?, 'WAITING', ?),"
                + " (?, 'WAITING', ?), (?, 'COMPLETED', ?), (?, 'WAITING', ?)", rooms[0], yesterday, rooms[1], yesterday,
                rooms[1], yesterday + 1, rooms[2], yesterday);
        long start = System.currentTimeMillis();
        // The inserted tickets are deleted in finally, even if the job throws, so later runs do
        // not find them.
        try {
            new JChangeRoomStatusJob().execute(null);
        } finally {
            // The array is cast to Object so it binds as one array parameter for ANY instead of
            // being spread over the varargs.
            sql("DELETE FROM cleaning_ticket WHERE room_fk = ANY(?)", (Object) rooms);
        }
        assertEquals(1L, sql("SELECT count(*) FROM event_tracker WHERE date >= ? AND room_fk = ? AND system_to = 'GUEST_CENTER'"
                + " AND description LIKE 'Bloqueado pois não foi limpo%'", start, waiting.getId()));
        // Only waiting becomes BLOCKED_DIRTY: cleaned's ticket was completed, and maintenance
        // keeps its own block.
        assertEquals(ERoomCleaningStatus.BLOCKED_DIRTY, read(waiting).getCleaningStatus());
        assertEquals(ERoomCleaningStatus.CLEAN, read(cleaned).getCleaningStatus());
        assertEquals(ERoomCleaningStatus.BLOCKED_MAINTENANCE, read(maintenance).getCleaningStatus());
    }

    /**
     * Reloads the room through the room service so the assertions see the stored state, not the
     * local object.
     */
    private static JRoom read(JRoom room) throws Exception {
        return JServiceLocator.getRoomService().readById(room.getId());
    }
}
