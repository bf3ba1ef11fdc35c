/*
 * Polls every ten minutes for today's cleaning tickets whose sent flag is false, then hands them
 * to the Guest Center sender. start() lazily creates the one shared instance and schedules a first
 * run one minute out on a one-thread executor. Each run queues its next run before doing any work,
 * so the cycle goes on through failures. Inspection tickets get their appointed status replaced
 * before each ticket is wrapped for sending.
 */
package com.obroro.todohotelapi.job;

import com.obroro.todohotelcommons.model.JCleaningTicket;
import com.obroro.todohotelmodel.guestcenter.JGuestCenterTicket;
import com.obroro.todohotelmodel.guestcenter.JSendRoomStatusThread;
import com.obroro.todohotelmodel.model.JServiceLocator;
import com.obroro.todohotelmodel.model.criteria.ACleaningTicketCriteria;
import com.obroro.todohotelmodel.model.criteria.JCriteriaUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public class JSendRoomStatusJob implements Runnable {

    Logger log = Logger.getLogger(JSendRoomStatusJob.class);

    private static JSendRoomStatusJob instance;
    private ScheduledExecutorService service;

    /**
     * Each call, not only the first, builds a new executor and schedules another first run.
     */
    public static void start() {

        if (instance == null) {
            instance = new JSendRoomStatusJob();
        }

        instance.configureAndStartScheduledTask();

    }

    @Override
    public void run() {

        // This is queued before the work so that the next run, ten minutes out, is in place even
        // when the work below throws.
        service.schedule(this, 10, TimeUnit.MINUTES);
        log.info("Verificando se existem tickets com status pendentes a serem enviados para o Guest Center.");

        // The window runs from local midnight today to local midnight tomorrow, in epoch
        // milliseconds: a run at 14:30 covers 00:00 today to 00:00 the next day.
        Map<Long, Object> criteria = JCriteriaUtils.builder()
                .put(ACleaningTicketCriteria.CREATED_TIME_GT, new DateTime().toLocalDate().toDateTimeAtStartOfDay().getMillis())
                .put(ACleaningTicketCriteria.CREATED_TIME_LT, new DateTime().plusDays(1).toLocalDate().toDateTimeAtStartOfDay().getMillis())
                .put(ACleaningTicketCriteria.SENDED_PMS_EQ, false)
                .build();

        try {

            List<JCleaningTicket> notSend = JServiceLocator.getCleaningTicketService().readByCriteria(criteria);

            if (notSend.size() > 0) {
                String logDescription = "Foram encontrados " + notSend.size() + " tickets de limpeza que não tiveram status enviado para o Guest Center.";
                log.warn(logDescription);
            }

            List<JGuestCenterTicket> tickets = new ArrayList<>();
            for (JCleaningTicket cleaningTicket : notSend) {
                // The status read by id 13 overwrites whatever appointed status the inspection
                // ticket carried, before it is wrapped.
                if (cleaningTicket.isInspection())
                    cleaningTicket.setAppointedStatus(JServiceLocator.getAppointedStatusService().readById(13L));

                tickets.add(new JGuestCenterTicket(cleaningTicket));
            }

            // getInstance receives the list, even when it is empty, and only then is
            // sendTicketsAsync called.
            JSendRoomStatusThread.getInstance(tickets);
            JSendRoomStatusThread.sendTicketsAsync();

        } catch (Exception ex) {

            String logDescription = "Erro ao adicionar status pendentes na fila.";
            log.error(logDescription, ex);

        }

    }

    private void configureAndStartScheduledTask() {

        service = Executors.newScheduledThreadPool(1);
        log.info("Configurando tarefa para enviar status para o Guest Center");
        service.schedule(this, 1, TimeUnit.MINUTES);

    }

}
