/*
 * Runs the app's timed daily work on one Quartz scheduler, shared through a lazily built
 * singleton. getInstance stores the preferences it is given on every call. The two alert jobs read
 * their times of day from those preferences as milliseconds since midnight, while backup,
 * event-tracker cleanup and room-status update fire at 00:00. start() starts the scheduler and
 * then registers every job. restart() later replaces only the two alert triggers, building them
 * from whichever preferences were stored last.
 */
package com.obroro.todohotelapi.job.scheduler;

import com.obroro.todohotelapi.job.JBackupJob;
import com.obroro.todohotelapi.job.JChangeRoomStatusJob;
import com.obroro.todohotelapi.job.JCleanEventTrackerJob;
import com.obroro.todohotelapi.job.JCleaningRouteAlert;
import com.obroro.todohotelapi.job.JExitRouteAlert;
import com.obroro.todohotelcommons.model.JHotelPreferences;

import org.apache.log4j.Logger;
import org.joda.time.LocalTime;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

public class JAppScheduler {

    static final Logger LOGGER = Logger.getLogger(JAppScheduler.class);

    /**
     * Static and overwritten by each getInstance call, so restart() reads the newest preferences.
     */
    private static JHotelPreferences preferences;
    private static JAppScheduler instance;
    private SchedulerFactory sf;
    private Scheduler sched;

    /**
     * The built triggers and jobs are kept in fields, and restart() uses triggerExitRoute to tell
     * whether start() got as far as building the exit-route trigger.
     */
    private Trigger triggerExitRoute;
    private JobDetail jobExitRoute;

    private Trigger triggerCleaningRoute;
    private JobDetail jobCleaningRoute;

    private Trigger triggerBackup;
    private JobDetail jobBackup;

    private Trigger triggerCleanEventTracker;
    private JobDetail jobCleanEventTracker;

    /**
     * A failure to create the scheduler becomes an unchecked IllegalStateException, so getInstance
     * throws instead of returning an instance without a scheduler.
     */
    private JAppScheduler() {

        try {

            this.sf = new StdSchedulerFactory();
            this.sched = sf.getScheduler();

        } catch (SchedulerException ex) {
            throw new IllegalStateException("Não foi possível criar o scheduler", ex);
        }

    }

    private void createCleanEventTrackerTrigger() throws SchedulerException {

        jobCleanEventTracker = JobBuilder.newJob(JCleanEventTrackerJob.class)
                .withIdentity("clean_event_tracker_job", "clean").build();

        // Millis-of-day 0 is midnight, so this job runs daily at 00:00.
        LocalTime cleanEventTrackerTime = new LocalTime().withMillisOfDay(0);
        LOGGER.info("Limpeza de rastreio de eventos configurado para " + String.format("%02d", cleanEventTrackerTime.getHourOfDay()) + ":" + String.format("%02d", cleanEventTrackerTime.getMinuteOfHour()));

        triggerCleanEventTracker = TriggerBuilder.newTrigger()
                .withIdentity("clean_event_tracker_trigger", "clean")
                .withSchedule(CronScheduleBuilder.dailyAtHourAndMinute(cleanEventTrackerTime.getHourOfDay(), cleanEventTrackerTime.getMinuteOfHour()))
                .build();

        this.sched.scheduleJob(jobCleanEventTracker, triggerCleanEventTracker);

    }

    private void createExitRouteTrigger() throws SchedulerException {

        jobExitRoute = JobBuilder.newJob(JExitRouteAlert.class)
                .withIdentity("exit_route_job", "alerts").build();

        // The preference is in milliseconds since midnight: 30600000 gives 08:30. A null value
        // throws on intValue, and withMillisOfDay rejects any value outside 0 to 86399999.
        LocalTime exitRouteTime = new LocalTime().withMillisOfDay(preferences.getAlertExitRouteTime().intValue());
        LOGGER.info("Alerta de rota de saida configurado para: " + String.format("%02d", exitRouteTime.getHourOfDay()) + ":" + String.format("%02d", exitRouteTime.getMinuteOfHour()));

        // The cron schedule keeps only the hour and minute, so seconds are dropped: 08:30:45 fires
        // at 08:30.
        triggerExitRoute = TriggerBuilder.newTrigger()
                .withIdentity("exit_route_trigger", "alerts")
                .withSchedule(CronScheduleBuilder.dailyAtHourAndMinute(exitRouteTime.getHourOfDay(), exitRouteTime.getMinuteOfHour()))
                .build();

        this.sched.scheduleJob(jobExitRoute, triggerExitRoute);

    }

    private void createBackupTrigger() throws SchedulerException {

        jobBackup = JobBuilder.newJob(JBackupJob.class)
                .withIdentity("backup_job", "backups").build();

        LocalTime backupTime = new LocalTime(0,0);
        LOGGER.info("Backup diario configurado para: " + String.format("%02d", backupTime.getHourOfDay()) + ":" + String.format("%02d", backupTime.getMinuteOfHour()));

        triggerBackup = TriggerBuilder.newTrigger()
                .withIdentity("backup_trigger", "backups")
                .withSchedule(CronScheduleBuilder.dailyAtHourAndMinute(backupTime.getHourOfDay(), backupTime.getMinuteOfHour()))
                .build();

        this.sched.scheduleJob(jobBackup, triggerBackup);

    }

    private void createCleaningRouteTrigger() throws SchedulerException {

        // The time is read the same way as the exit-route time, and before the job is built, so a
        // bad value fails here and jobCleaningRoute is left as it was.
        LocalTime cleaningRouteTime = new LocalTime().withMillisOfDay(preferences.getAlertCleaningTime().intValue());

        jobCleaningRoute = JobBuilder.newJob(JCleaningRouteAlert.class)
                .withIdentity("cleaning_route_job", "alerts").build();

        LOGGER.info("Alerta de rota de limpeza configurado para: " + String.format("%02d", cleaningRouteTime.getHourOfDay()) + ":" + String.format("%02d", cleaningRouteTime.getMinuteOfHour()));

        triggerCleaningRoute = TriggerBuilder.newTrigger()
                .withIdentity("cleaning_route_trigger", "alerts")
                .withSchedule(CronScheduleBuilder.dailyAtHourAndMinute(cleaningRouteTime.getHourOfDay(), cleaningRouteTime.getMinuteOfHour()))
                .build();

        this.sched.scheduleJob(jobCleaningRoute, triggerCleaningRoute);

    }

    public void start() {

        try {

            // Jobs are registered after the scheduler has started, and Quartz still fires each of
            // them at its next matching time.
            this.sched.start();

            // Steps run in order. An alert time missing or out of range skips the alerts only:
            // it is logged, and the backup, cleanup and room-status jobs are still scheduled.
            try {
                createExitRouteTrigger();
                createCleaningRouteTrigger();
            } catch (Exception ex) {
                LOGGER.error("Erro ao agendar os alertas; os demais jobs seguem agendados.", ex);
            }
            // Unlike the alerts, a failure here reaches the outer catch, and then the cleanup and
            // room-status jobs are not scheduled.
            createBackupTrigger();
            createCleanEventTrackerTrigger();

            JobDetail updateRoomStatusJob = JobBuilder.newJob(JChangeRoomStatusJob.class)
                    .withIdentity("update_room_status_job", "rooms")
                    .build();

            // Room status is updated daily at 00:00, the same minute as the backup and the
            // cleanup.
            Trigger updateRoomStatusTrigger = TriggerBuilder.newTrigger()
                    .withIdentity("update_room_status_trigger", "rooms")
                    .withSchedule(CronScheduleBuilder.dailyAtHourAndMinute(0, 0))
                    .build();

            this.sched.scheduleJob(updateRoomStatusJob, updateRoomStatusTrigger);

            LOGGER.info("Scheduler iniciado com sucesso");

        } catch (Exception ex) {
            LOGGER.error("Erro ao iniciar o scheduler.", ex);
        }

    }

    public void restart() {

        // triggerExitRoute is set only after createExitRouteTrigger has read a valid time, so this
        // rejects calls made before start() has scheduled that alert.
        if (triggerExitRoute == null)
            throw new IllegalStateException("Não é possivel reiniciar o scheduler anter de disparar o schedule");

        try {

            // Quartz deletes a non-durable job once its last trigger is unscheduled, and that
            // frees the job key so createExitRouteTrigger can register the job again.
            this.sched.unscheduleJob(TriggerKey.triggerKey("exit_route_trigger", "alerts"));
            createExitRouteTrigger();

            this.sched.unscheduleJob(TriggerKey.triggerKey("cleaning_route_trigger", "alerts"));
            // If this throws, the exit route already runs at its new time while the cleaning route
            // stays unscheduled. Only SchedulerException is caught below, so errors from reading
            // the time reach the caller.
            createCleaningRouteTrigger();

        } catch (SchedulerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The preferences argument is stored even when the instance already exists. The scheduler
     * itself is created only on the first call.
     */
    public static JAppScheduler getInstance(JHotelPreferences preferences) {

        JAppScheduler.preferences = preferences;

        if (instance == null) {
            instance = new JAppScheduler();
        }

        return instance;

    }

}
