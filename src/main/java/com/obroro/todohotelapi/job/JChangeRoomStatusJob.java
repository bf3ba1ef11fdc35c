/*
 * Quartz job for the day turnover. It marks occupied rooms as dirty, then blocks rooms left
 * uncleaned on the previous day and sends them to the guest center, then sets checkout cleaning
 * for rooms checking out today, and finally removes first-cleaning arrangement tags from rooms'
 * next cleaning. The steps run in that order, and the checkout step must follow the
 * occupied-to-dirty change. Each phase writes event-tracker records. Any exception records an
 * error event, is logged, and is rethrown as JobExecutionException, so the later steps do not run.
 */
package com.obroro.todohotelapi.job;

import com.obroro.todohotelcommons.model.JAppointedStatus;
import com.obroro.todohotelcommons.model.JArrangementType;
import com.obroro.todohotelcommons.model.JRoom;
import com.obroro.todohotelcommons.model.JUser;
import com.obroro.todohotelcommons.model.enums.EModule;
import com.obroro.todohotelcommons.model.enums.ESystem;
import com.obroro.todohotelmodel.guestcenter.JGuestCenterTicket;
import com.obroro.todohotelmodel.guestcenter.JSendRoomStatusThread;
import com.obroro.todohotelmodel.model.JServiceLocator;
import com.obroro.todohotelmodel.model.criteria.AArrangementCriteria;
import com.obroro.todohotelmodel.model.criteria.ARoomCriteria;
import com.obroro.todohotelmodel.model.criteria.JCriteriaUtils;
import com.obroro.todohotelmodel.model.service.JEventTrackerService;
import com.obroro.todohotelmodel.model.service.JRoomService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jersey.repackaged.com.google.common.collect.ImmutableMap;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Job para mudar status de quartos ocupados para sujo diariamente
 */
public class JChangeRoomStatusJob implements Job {
    
    Logger log = Logger.getLogger(JChangeRoomStatusJob.class);
    /**
     * Looked up when the job instance is created; Quartz normally builds a new instance for each
     * run.
     */
    JEventTrackerService eventTracker = JServiceLocator.getEventTrackerService();
    
    /**
     * Altera status de quartos ocupados para sujo
     */
    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
        try {
            eventTracker.createOnBackendBySystem(null, EModule.AUTO_CHANGE, "Modificando quartos ocupados para sujo...",
                    ESystem.BACKEND, ESystem.BACKEND, null);
            JServiceLocator.getRoomService().changeOccuppiedRoomsToDirty();
            eventTracker.createOnBackendBySystem(null, EModule.AUTO_CHANGE, "Quartos ocupados modificados para sujo com sucesso.",
                    ESystem.BACKEND, ESystem.BACKEND, null);
            
            // Checks the calendar day before the one on which the job runs.
            blockRoomsWichWasNotCleanOnDay(new LocalDate().minusDays(1));
            configureCheckoutCleaning(); // after clean room occuppied!
            removeCleaningTagsWithDurationFirstCleaning();
        } catch (Exception ex) {
            // The error event only points to the log; the exception itself is logged on the next
            // line.
            eventTracker.createOnBackendBySystem(null, EModule.ERROR, "Ocorreu um erro durante a mudança de status dos quartos na virada do dia. Consulte o log neste horário para mais detalhes.", ESystem.BACKEND, ESystem.BACKEND, null);
            log.error("ERRO NA MUDANÇA DE STATUS DE QUARTOS AUTOMÁTICA (VIRADA DO DIA)", ex);
            throw new JobExecutionException(ex);
        }
    }
    
    /**
     * Quartos que não foram limpos durante o dia informado serão modificados para Bloqueado (Sujo)
     *
     * @param date Dia em que foi programada (e não foi feita) a limpeza de quartos
     */
    private void blockRoomsWichWasNotCleanOnDay(LocalDate date) throws Exception {
        // verificar se houve distribuição naquele dia, senão não bloqueia nada
        if(!JServiceLocator.getCleaningTicketService().hasCleaningTicketForDay(date.toDateTimeAtStartOfDay().getMillis())){
            // With no cleaning ticket for that day there was no distribution, so nothing is
            // blocked and only an event is recorded.
            String logDescription = "Não teve distribuição no dia " + date.toString("dd/MM/yyyy");
            log.info(logDescription);
            eventTracker.createOnBackendBySystem(null, EModule.AUTO_CHANGE, logDescription, ESystem.BACKEND, ESystem.BACKEND, null);
            return;
        }
        
        String logDescription = "Bloqueando quartos que não foram limpos no dia anterior...";
        log.info(logDescription);
        eventTracker.createOnBackendBySystem(null, EModule.AUTO_CHANGE, logDescription, ESystem.BACKEND, ESystem.BACKEND, null);
        // The room service performs the blocking and returns the rooms it changed; only those
        // rooms are reported below.
        List<JRoom> blockedRooms = JServiceLocator.getRoomService().blockRoomsWichWasNotCleanOnDay(date);
        
        // send to guest center
        JAppointedStatus blockedDirtyStatus = JServiceLocator.getAppointedStatusService().readById(7L);
        // Fixed ids select the status and the user attached to every guest center ticket built
        // below.
        JUser admin = JServiceLocator.getUserService().readById(0L);
        
        logDescription = "Bloqueado pois não foi limpo no dia anterior. Será enviado para GuestCenter.";
        List<JGuestCenterTicket> tickets = new ArrayList<>();
        for (JRoom room : blockedRooms){
            tickets.add(new JGuestCenterTicket(room, blockedDirtyStatus, admin));
            // One event is recorded per blocked room, with the guest center as the target system.
            eventTracker.createOnBackendBySystem(room, EModule.AUTO_CHANGE, logDescription, ESystem.BACKEND, ESystem.GUEST_CENTER, null);
        }
        
        // The ticket list is handed to getInstance first because sendTicketsAsync takes no
        // arguments. An empty list still goes through both calls.
        JSendRoomStatusThread.getInstance(tickets);
        JSendRoomStatusThread.sendTicketsAsync();
    }
    
    private void configureCheckoutCleaning() throws Exception {
        // The window runs from today's start to tomorrow's start in the server's zone. For
        // example, a run on day D gives start = D 00:00 and end = D+1 00:00.
        long start = new LocalDate().toDateTimeAtStartOfDay().getMillis();
        long end = new LocalDate().plusDays(1).toDateTimeAtStartOfDay().getMillis();
        
        Map<Long, Object> criteria = new ImmutableMap.Builder()
                .put(ARoomCriteria.CHECKOUT_DATE_GE, start)
                .put(ARoomCriteria.CHECKOUT_DATE_LE, end)
                .build();
        JRoomService roomService = JServiceLocator.getRoomService();
        List<JRoom> rooms = roomService.readByCriteria(criteria);
        
        for (JRoom room : rooms) {
            // Each room computes its new next-cleaning list in memory; only that list is then
            // persisted, by room id.
            room.configureCheckoutCleaning();
            roomService.updateNextCleaningType(room.getNextCleaningType(), room.getId());
        }
    }
    
    /**
     * Removes the cleaning tags with first cleaning duration from the rooms' next cleaning. See {@link JArrangementType}
     */
    private void removeCleaningTagsWithDurationFirstCleaning() throws Exception {
        log.info("Removendo tags de arrumação da primeira limpeza");
        
        //read all tags with first cleaning duration
        Map<Long, Object> criteria = JCriteriaUtils.builder()
                .put(AArrangementCriteria.DURATION_EQ, JArrangementType.Duration.FIRST_CLEANING).build();
        // Reads every arrangement type whose duration is first cleaning.
        List<JArrangementType> arrangementTypes = JServiceLocator.getArrangementTypeService().readByCriteria(criteria);
        
        //extract just tag IDs
        Set<Long> ids = new HashSet<>();
        // A set drops duplicate ids. It is used both as the query argument and for removeAll on
        // each room.
        for (JArrangementType type : arrangementTypes)
            ids.add(type.getId());
        
        //read all rooms whose next cleaning contains some of these tags
        criteria = JCriteriaUtils.builder()
                .put(ARoomCriteria.NEXT_CLEANING_CONTAINS_SOME_ELEMENT_EQ, ids.toArray(new Long[ids.size()])).build();
        JRoomService roomService = JServiceLocator.getRoomService();
        List<JRoom> rooms = roomService.readByCriteria(criteria);
        
        //remove this tags from rooms
        for (JRoom room : rooms) {
            // Changes the list returned by getNextCleaningType in place, then writes that same
            // list back.
            room.getNextCleaningType().removeAll(ids);
            roomService.updateNextCleaningType(room.getNextCleaningType(), room.getId());
        }
    }
}
