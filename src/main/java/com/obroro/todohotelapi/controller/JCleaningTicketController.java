/*
 * Serves the JAX-RS resource under /cleaning-tickets, which lists, creates, updates, cancels,
 * transfers, releases, bulk-updates and deletes housekeeping cleaning tickets. Every write
 * endpoint follows the same pattern. It reads the "request-user" and "request-device-imei" request
 * properties, records an event before and after the work through JEventTrackerService, mirrors
 * each description to log4j, and on failure records an error event and rethrows. Ticket saves go
 * through updateCleaningTicket. That method adjusts the appointed status for occupied rooms, saves
 * the ticket, pushes a dashboard message when the cleaning status changed, and raises an alert on
 * repeated status id 5. Transfers clone a ticket onto another maid, notify both maids' devices and
 * repoint the matching exit-route ticket.
 */
package com.obroro.todohotelapi.controller;

import com.obroro.todohotelcommons.model.JAlert;
import com.obroro.todohotelcommons.model.JAppointedStatus;
import com.obroro.todohotelcommons.model.JCleaningChecklistTicket;
import com.obroro.todohotelcommons.model.JCleaningTicket;
import com.obroro.todohotelcommons.model.JClothesChecklistTicket;
import com.obroro.todohotelcommons.model.JExitRouteTicket;
import com.obroro.todohotelcommons.model.JMinibarChecklistTicket;
import com.obroro.todohotelcommons.model.JRole;
import com.obroro.todohotelcommons.model.JRoom;
import com.obroro.todohotelcommons.model.JUser;
import com.obroro.todohotelcommons.model.enums.EAlertType;
import com.obroro.todohotelcommons.model.enums.ECleaningStatus;
import com.obroro.todohotelcommons.model.enums.EModule;
import com.obroro.todohotelcommons.model.enums.EReleasingStatus;
import com.obroro.todohotelcommons.model.enums.ERoomCleaningStatus;
import com.obroro.todohotelcommons.model.enums.ESystem;
import com.obroro.todohotelcommons.util.JInputUtils;
import com.obroro.todohotelcommons.util.JMapBuilder;
import com.obroro.todohotelcommons.util.JRoomUtils;
import com.obroro.todohotelcommons.util.JStringUtils;
import com.obroro.todohotelmodel.firebase.JFirebase;
import com.obroro.todohotelmodel.model.JServiceLocator;
import com.obroro.todohotelmodel.model.criteria.ACleaningChecklistTicketCriteria;
import com.obroro.todohotelmodel.model.criteria.ACleaningTicketCriteria;
import com.obroro.todohotelmodel.model.criteria.AClothesTicketCriteria;
import com.obroro.todohotelmodel.model.criteria.AExitRouteTicketCriteria;
import com.obroro.todohotelmodel.model.criteria.AMinibarTicketCriteria;
import com.obroro.todohotelmodel.model.criteria.JCriteriaUtils;
import com.obroro.todohotelmodel.model.service.JCleaningTicketChecklistService;
import com.obroro.todohotelmodel.model.service.JCleaningTicketService;
import com.obroro.todohotelmodel.model.service.JClothesTicketService;
import com.obroro.todohotelmodel.model.service.JEventTrackerService;
import com.obroro.todohotelmodel.model.service.JLostAndFoundService;
import com.obroro.todohotelmodel.model.service.JMinibarTicketService;
import com.obroro.todohotelmodel.model.service.JRoomService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.json.JSONObject;

/**
 * The class holds no per-request state: every method looks up its services from JServiceLocator at
 * call time, so the static logger is the only field.
 */
@Path("/cleaning-tickets")
public class JCleaningTicketController {

    /**
     * Every description sent to the event tracker is also written here, at info, warn or error
     * level depending on the outcome.
     */
    private static final Logger log = Logger.getLogger(JCleaningTicketController.class);

    /**
     * Absent long and int parameters arrive as 0, absent today as false, and absent cleaningStatus
     * and sendedPMS as null. All of them go into the criteria map as they are, so how a zero or
     * null filter is read is up to readByCriteria.
     */
    @GET
    public Response list(@QueryParam("userFk") long userFk,
                         @QueryParam("dateLt") long dateLt,
                         @QueryParam("dateGt") long dateGt,
                         @QueryParam("id") long id,
                         @QueryParam("today") boolean today,
                         @QueryParam("cleaningStatus") ECleaningStatus cleaningStatus,
                         @QueryParam("appointedStatus") List<Long> appointedStatus,
                         @QueryParam("releasingStatus") int releasingStatus,
                         @QueryParam("sendedPMS") Boolean sendedPMS) throws Exception {
        // today replaces any given bounds with local midnight today and local midnight tomorrow,
        // in the JVM's default zone. A call made at 15:00 therefore filters on the window from
        // today 00:00 up to tomorrow 00:00.
        if(today){
            dateGt = new DateTime().withTimeAtStartOfDay().getMillis();
            dateLt = new DateTime().plusDays(1).withTimeAtStartOfDay().getMillis();
        }
        Map<Long, Object> criteria = new HashMap<>();
        criteria.put(ACleaningTicketCriteria.CREATED_TIME_LT, dateLt);
        criteria.put(ACleaningTicketCriteria.CREATED_TIME_GT, dateGt);
        criteria.put(ACleaningTicketCriteria.USER_FK_EQ, userFk);
        criteria.put(ACleaningTicketCriteria.ID_EQ, id);
        criteria.put(ACleaningTicketCriteria.CLEANING_STATUS_EQ, cleaningStatus);
        // The IN criterion takes an array, so the repeated appointedStatus query values are copied
        // into a Long[] of the same size.
        criteria.put(ACleaningTicketCriteria.APPOINTED_STATUS_FK_IN, appointedStatus.toArray(new Long[appointedStatus.size()]));
        // releasingStatus is converted by EReleasingStatus.valueOf(int), so a missing parameter is
        // looked up as 0.
        criteria.put(ACleaningTicketCriteria.RELEASING_STATUS_EQ, EReleasingStatus.valueOf(releasingStatus));
        criteria.put(ACleaningTicketCriteria.SENDED_PMS_EQ, sendedPMS);

        List<JCleaningTicket> list = JServiceLocator.getCleaningTicketService().readByCriteria(criteria);
        JRoomService roomService = JServiceLocator.getRoomService();

        // Each ticket's room is replaced by the full stored room, read by id. Any ticket without
        // checklist rows gets them created here, so this GET can write. It runs before the
        // per-user branch, so the checklist_tickets read further down already sees the rows just
        // created.
        for (JCleaningTicket aux : list) {
            aux.setRoom(roomService.readById(aux.getRoom().getId()));
            criteria = new HashMap<>();
            criteria.put(ACleaningChecklistTicketCriteria.CLEANING_TICKET_FK_EQ, aux.getId());
            List<JCleaningChecklistTicket> cleaningChecklistTickets = JServiceLocator.getCleaningChecklistTicketService().readByCriteria(criteria);
            if(cleaningChecklistTickets.isEmpty()) {
                JServiceLocator.getCleaningChecklistTicketService().createFromCleaningTicket(aux);
            }
        }

        // The bounds used here are the ones after the today override. The has-distribution header
        // is sent in both branches below.
        boolean hasDistribution = JServiceLocator.getCleaningTicketService().hasCleaningTicketForPeriod(dateGt, dateLt);
        Response.ResponseBuilder responseBuilder = Response.ok().header("has-distribution", hasDistribution);
        // A userFk of 0 or less, which includes a missing parameter, returns the bare ticket list.
        // A positive userFk wraps each ticket in a map together with its related records.
        if (userFk <= 0) {
            responseBuilder.entity(list);
        } else {
            List<Map> array = new ArrayList<>();

            JLostAndFoundService lostAndFoundService = JServiceLocator.getLostAndFoundService();
            JClothesTicketService clothesTicketService = JServiceLocator.getClothesTicketService();
            JMinibarTicketService minibarTicketService = JServiceLocator.getMinibarTicketService();
            JCleaningTicketChecklistService cleaningChecklistTicketService = JServiceLocator.getCleaningChecklistTicketService();

            // Every ticket costs four more lookups here, on top of the room read and checklist
            // read done above. Ten tickets therefore mean sixty service reads in total.
            for (JCleaningTicket aux : list) {
                Map<String, Object> ticket = new HashMap<>();

                ticket.put("cleaning_ticket", aux);
                ticket.put("lost_and_found", lostAndFoundService.readByCleaningTicket(aux.getId()));

                // A fresh criteria map is built for every query, so a key set for one service
                // never leaks into the next one's filter.
                criteria = new HashMap<>();
                criteria.put(AClothesTicketCriteria.CLEANING_TICKET_FK, aux.getId());
                List<JClothesChecklistTicket> clothesTickets = clothesTicketService.readByCriteria(criteria);
                ticket.put("clothes_tickets", clothesTickets);

                criteria = new HashMap<>();
                criteria.put(AMinibarTicketCriteria.CLEANING_TICKET_FK_EQ, aux.getId());
                List<JMinibarChecklistTicket> minibarChecklists = minibarTicketService.readByCriteria(criteria);
                ticket.put("minibar_tickets", minibarChecklists);

                criteria = new HashMap<>();
                criteria.put(ACleaningChecklistTicketCriteria.CLEANING_TICKET_FK_EQ, aux.getId());
                List<JCleaningChecklistTicket> checklistTickets = cleaningChecklistTicketService.readByCriteria(criteria);
                ticket.put("checklist_tickets", checklistTickets);

                array.add(ticket);
            }
            responseBuilder.entity(array);
        }
        return responseBuilder.build();
    }

    /**
     * On success the endpoint answers 201 with no body. On failure the exception is rethrown after
     * the error event, so the JAX-RS runtime builds the error response.
     */
    @POST
    public Response create(JCleaningTicket entity,
         @Context ContainerRequestContext request) throws Exception {
        JEventTrackerService eventTracker = JServiceLocator.getEventTrackerService();
        // Both request properties are cast and passed through to the event tracker unchecked, so
        // either may be null.
        JUser user = (JUser) request.getProperty("request-user");
        String imei = (String) request.getProperty("request-device-imei");

        try{
            // The description dereferences the body's user and room. A missing body therefore
            // throws here, before anything is saved, and ends in the catch's null branch.
            String logDescription = "--------- Ticket de limpeza recebido para ser criado ------------"
                    + "\n Camareira: " + entity.getUser().getName()
                    + "\n Quarto: " +  entity.getRoom().getNumber()
                    + "\n Status de limpeza: " + entity.getCleaningStatus() +".";

            // Incoming requests are recorded as going from ROOM_MAID to BACKEND, and results as
            // going from BACKEND to ROOM_MAID. The other endpoints swap these two values in the
            // same way.
            eventTracker.createOnBackend(entity.getRoom(), EModule.ROOM_EVENT, user, logDescription, ESystem.ROOM_MAID, ESystem.BACKEND, imei);
            log.info(logDescription);

            // This path saves through the service directly. It skips updateCleaningTicket, so no
            // occupancy adjustment, dashboard push or status-5 alert happens on create.
            JServiceLocator.getCleaningTicketService().create(entity);

            logDescription = "Ticket de limpeza criado com sucesso.";
            eventTracker.createOnBackend(entity.getRoom(), EModule.ROOM_EVENT, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
            log.info(logDescription);
        }catch(Exception ex){
            if(entity != null){
                String logDescription = "Erro na criação de ticket de limpeza.";
                eventTracker.createOnBackend(entity.getRoom(), EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
                log.error(logDescription, ex);
            }else{
                String logDescription = "Erro na criação de ticket não identificado pelo sistema.";
                eventTracker.createOnBackend(null, EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
                log.error(logDescription, ex);
            }

            throw ex;
        }

        return Response.status(Response.Status.CREATED).build();
    }

    @GET
    @Path("/{id}")
    public Response readById(@PathParam("id") long id) throws Exception {
        JCleaningTicket entity = JServiceLocator.getCleaningTicketService().readById(id);
        return Response.ok(entity).build();
    }

    /**
     * The update is accepted only when the stored ticket and the body both carry a user and their
     * ids match. The user on a ticket therefore can't be changed through this endpoint; transfer
     * does that. Rejected requests are logged, and they still get the same 204 as accepted ones.
     */
    @PUT
    @Path("/{id}")
    public Response update(@PathParam("id") long id, JCleaningTicket cleaningTicket,
                           @Context ContainerRequestContext request) throws Exception {
        JEventTrackerService eventTracker = JServiceLocator.getEventTrackerService();
        JUser user = (JUser) request.getProperty("request-user");
        String imei = (String) request.getProperty("request-device-imei");

        JCleaningTicket ticketFromServer = JServiceLocator.getCleaningTicketService().readById(id);

            if(ticketFromServer != null &&
                    cleaningTicket != null &&
                    cleaningTicket.getUser() != null &&
                    ticketFromServer.getUser() != null &&
                    cleaningTicket.getUser().getId().equals(ticketFromServer.getUser().getId())){

                try{

                    // The id from the path wins over any id in the body.
                    cleaningTicket.setId(id);
                    // The maid is reloaded from the store, so training flag, name and role come
                    // from stored data and not from the request body.
                    JUser roomMaidWhoAppointed = JServiceLocator.getUserService().readById(cleaningTicket.getUser().getId());
                    cleaningTicket.setUser(roomMaidWhoAppointed);
                    // A trained maid becomes the releasing person herself. For a maid in training,
                    // a ticket marked done is pushed back to WAITING_RELEASE, so the room waits
                    // for someone else to release it through release-room.
                    if (!roomMaidWhoAppointed.isInTraining()) {
                        cleaningTicket.setResponsibleRelease(roomMaidWhoAppointed);
                    } else if(cleaningTicket.isDone()) {
                        cleaningTicket.setCleaningStatus(ECleaningStatus.WAITING_RELEASE);
                    }

                    String isTrainingPretty = roomMaidWhoAppointed.isInTraining() ? "sim" : "não";
                    String logDescription = "--------- Ticket de limpeza recebido para ser atualizado ------------"
                            + "\n Camareira: " + cleaningTicket.getUser().getName()
                            + "\n | Camareira em treinamento: " + isTrainingPretty
                            + "\n | Quarto: " +  cleaningTicket.getRoom().getNumber()
                            + "\n | Apontamento realizado: " + (cleaningTicket.getAppointedStatus() != null ? cleaningTicket.getAppointedStatus().getName() : "null")
                            + "\n | Status de Limpeza: " + cleaningTicket.getCleaningStatus() +".";

                    eventTracker.createOnBackend(cleaningTicket.getRoom(), EModule.ROOM_EVENT, user, logDescription, ESystem.ROOM_MAID, ESystem.BACKEND, imei);
                    log.info(logDescription);

                    // Inspection rules apply only when the maid's role id equals JRole.ROOM_MAID.
                    // Mode 1 flags appointed status id 2, mode 2 flags id 1, and mode 3 flags
                    // either. Any other mode clears the flag. In modes 1 to 3 a non-matching
                    // status leaves the inspection value from the body untouched.
                    int inspectionMode = JServiceLocator.getPropertyService().readAllProperties().getInspectionModule();
                    if(cleaningTicket.getUser().getRole().getId().equals(JRole.ROOM_MAID)) {
                        switch (inspectionMode) {
                            case 1:
                                if (cleaningTicket.getAppointedStatus() != null && cleaningTicket.getAppointedStatus().getId() == 2L) {
                                    cleaningTicket.setInspection(true);
                                }
                                break;
                            case 2:
                                if (cleaningTicket.getAppointedStatus() != null && cleaningTicket.getAppointedStatus().getId() == 1L) {
                                    cleaningTicket.setInspection(true);
                                }
                                break;
                            case 3:
                                if (cleaningTicket.getAppointedStatus() != null && (cleaningTicket.getAppointedStatus().getId() == 1L || cleaningTicket.getAppointedStatus().getId() == 2L)) {
                                    cleaningTicket.setInspection(true);
                                }
                                break;
                            default:
                                cleaningTicket.setInspection(false);
                        }
                    }

                    // The inspection decision above uses the appointed status as sent.
                    // updateCleaningTicket may then turn id 1 into id 3 for an occupied room, but
                    // an inspection flag already set because of id 1 stays set.
                    updateCleaningTicket(cleaningTicket);

                    // The room record follows the ticket in two cases. A trained maid's finished
                    // ticket always updates it. A trainee's WAITING_RELEASE ticket updates it only
                    // when inspection is set. Without inspection, the trainee's ticket is only
                    // logged as awaiting approval.
                    if(!roomMaidWhoAppointed.isInTraining() && cleaningTicket.isDone()){
                        JServiceLocator.getRoomService().updateRoomByCleaningTicket(cleaningTicket, null);
                    }else if(roomMaidWhoAppointed.isInTraining() && cleaningTicket.getCleaningStatus().equals(ECleaningStatus.WAITING_RELEASE) && cleaningTicket.isInspection()){
                        JServiceLocator.getRoomService().updateRoomByCleaningTicket(cleaningTicket, null);
                    }else if(roomMaidWhoAppointed.isInTraining() && cleaningTicket.getCleaningStatus().equals(ECleaningStatus.WAITING_RELEASE) && !cleaningTicket.isInspection()){
                        logDescription = "Usuario " + roomMaidWhoAppointed.getName() + " em treinamento. Limpeza do quarto " + cleaningTicket.getRoom().getNumber() + " aguardando aprovação.";
                        eventTracker.createOnBackend(cleaningTicket.getRoom(), EModule.ROOM_EVENT, user, logDescription, ESystem.ROOM_MAID, ESystem.BACKEND, imei);
                        log.info(logDescription);
                    }

                    logDescription = "Ticket de limpeza do quarto " +  cleaningTicket.getRoom().getNumber() + " para a camareira " + cleaningTicket.getUser().getName()+ " atualizado com sucesso.";
                    eventTracker.createOnBackend(cleaningTicket.getRoom(), EModule.ROOM_EVENT, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
                    log.info(logDescription);

                }catch(Exception ex){
                    // cleaningTicket is already known to be non-null on this path, because the
                    // guard checked it, so the first branch is the one taken.
                    if(cleaningTicket != null){
                        String logDescription = "Erro na atualização do ticket de limpeza do quarto " + cleaningTicket.getRoom().getNumber()
                                + " para a camareira " +cleaningTicket.getUser().getName() +".";
                        eventTracker.createOnBackend(cleaningTicket.getRoom(), EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
                        log.error(logDescription, ex);
                    }else{
                        String logDescription = "Erro na criação de ticket não identificado pelo sistema.";
                        eventTracker.createOnBackend(null, EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
                        log.error(logDescription, ex);
                    }

                    throw ex;
                }
            }else{
                // The stored maid is reloaded only to name her in the log, so a rejected request
                // still costs one extra user read.
                JUser roomMaidFromServer = ticketFromServer != null && ticketFromServer.getUser() != null
                        ? JServiceLocator.getUserService().readById(ticketFromServer.getUser().getId()) : null;

                String logDescription = "--------- Ticket de limpeza recebido NÃO foi atualizado por questões de segurança  ------------"
                        + "\n Camareira que deveria ter feito o apontamento: " + (roomMaidFromServer != null ? roomMaidFromServer.getName() : "Desconhecida")
                        + "\n | Camareira que fez o apontamento: " + (user != null ? user.getName() : "Desconhecida")
                        + "\n | Quarto: " + (cleaningTicket != null && cleaningTicket.getRoom() != null  ? cleaningTicket.getRoom().getNumber() : "???")
                        + "\n | Apontamento realizado: " + (cleaningTicket != null && cleaningTicket.getAppointedStatus() != null ? cleaningTicket.getAppointedStatus().getName() : "null")
                        + "\n | Status de Limpeza: " + (cleaningTicket != null && cleaningTicket.getCleaningStatus() != null ? cleaningTicket.getCleaningStatus() +"." : "???.");

                eventTracker.createOnBackend(cleaningTicket != null ? cleaningTicket.getRoom() : null, EModule.ROOM_EVENT, user, logDescription, ESystem.ROOM_MAID, ESystem.BACKEND, imei);
                log.info(logDescription);

            }
        // Both the accepted and the rejected path end here with 204.
        return Response.noContent().build();
    }

    @PUT
    @Path("/{id}/cancel")
    public Response cancelCleaning(@PathParam("id") long id,
            @Context ContainerRequestContext request) throws Exception {
        JEventTrackerService eventTracker = JServiceLocator.getEventTrackerService();
        JUser user = (JUser) request.getProperty("request-user");
        String imei = (String) request.getProperty("request-device-imei");

        // The stored ticket is loaded first. Its creation time and room drive the discrepancy
        // cleanup below.
        JCleaningTicket cleaningTicket = JServiceLocator.getCleaningTicketService().readById(id);

            try{
                String logDescription = "--------- Ticket de limpeza recebido para ser cancelado ------------"
                        + "\n Camareira: " + cleaningTicket.getUser().getName()
                        + "\n Quarto: " +  cleaningTicket.getRoom().getNumber()
                        + "\n Cleaning Status: " + cleaningTicket.getCleaningStatus() +".";

                eventTracker.createOnBackend(cleaningTicket.getRoom(), EModule.ROOM_EVENT, user, logDescription, ESystem.ROOM_MAID, ESystem.BACKEND, imei);
                log.info(logDescription);

                // The order matters. cancel() changes only the in-memory ticket. Child records are
                // then removed and checklist items reset to not done. updateCleaningTicket saves
                // the ticket and compares it with the stored copy, which still holds the
                // pre-cancel status, so a status change triggers a dashboard push. Only after that
                // is the room record updated.
                cleaningTicket.cancel();
                JServiceLocator.getLostAndFoundService().deleteByCleaningTicket(cleaningTicket);
                // The clothes and minibar services are given the cleaning ticket's id, not ids of
                // their own rows.
                JServiceLocator.getClothesTicketService().delete(id);
                JServiceLocator.getMinibarTicketService().delete(id);
                // The creation time becomes a LocalDate in the default zone, so every discrepancy
                // for that room on that calendar day is removed, not just ones tied to this
                // ticket.
                JServiceLocator.getDiscrepancyService().deleteByDateAndRoom(new LocalDate(cleaningTicket.getCreatedTime()), cleaningTicket.getRoom());
                JServiceLocator.getCleaningChecklistTicketService().setDoneByCleaningTicket(id, false);
                updateCleaningTicket(cleaningTicket);
                JServiceLocator.getRoomService().updateRoomByCleaningTicket(cleaningTicket, null);

                logDescription = "Ticket de limpeza do quarto " +  cleaningTicket.getRoom().getNumber() + " cancelado com sucesso.";
                eventTracker.createOnBackend(cleaningTicket.getRoom(), EModule.ROOM_EVENT, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
                log.info(logDescription);

            }catch(Exception ex){
                if(cleaningTicket != null){
                    String logDescription = "Erro no cancelamento do ticket de limpeza do quarto " + cleaningTicket.getRoom().getNumber()
                            + " para a camareira " +cleaningTicket.getUser().getName() +".";
                    eventTracker.createOnBackend(cleaningTicket.getRoom(), EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
                    log.error(logDescription, ex);
                }else{
                    String logDescription = "Erro no cancelamento de ticket. Ticket não identificado pelo sistema.";
                    eventTracker.createOnBackend(null, EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
                    log.error(logDescription, ex);
                }

                throw ex;
            }

        return Response.ok().build();
    }

    /**
     * rooms is a free-text list of room numbers parsed by JInputUtils.parseInputToSet. Each room
     * is handled on its own, and the response lists only the ids of tickets that actually moved.
     * For an input of "101,102" where only 101 is transferable, the response is a one-element
     * list.
     */
    @PUT
    @Path("/transfer")
    public Response transferCleaning(@QueryParam("rooms") String inputRooms, @QueryParam("to") Long userDestiny,
            @Context ContainerRequestContext request) throws Exception {
        JEventTrackerService eventTracker = JServiceLocator.getEventTrackerService();
        JUser user = (JUser) request.getProperty("request-user");
        String imei = (String) request.getProperty("request-device-imei");

        List<Long> ids = new ArrayList<>();
        JUser roomMaidDestiny = JServiceLocator.getUserService().readById(userDestiny);

        try{
            String logDescription = "Transferindo ticket de limpeza do(s) quarto(s) " + inputRooms
                    +" para a camareira " + roomMaidDestiny.getName()+ ".";
            // The attempt is recorded before any check, so a transfer later refused with 409 still
            // leaves a trace.
            eventTracker.createOnBackend(null, EModule.DISTRIBUTION, user, logDescription, ESystem.HOUSE_KEEPER, ESystem.BACKEND, imei);
            log.info(logDescription);

            // Transfers need today's distribution to exist. Without it the endpoint answers 409
            // with a JSON body of the form {"msg": ...} and touches no ticket.
            if(!JServiceLocator.getCleaningTicketService().hasCleaningTicketToday()){
                logDescription = "Não há distribuição de limpeza feita. Não é possível transferir ticket de limpeza.";
                String msg = new JSONObject().put("msg", logDescription).toString();
                eventTracker.createOnBackend(null, EModule.DISTRIBUTION, user, logDescription, ESystem.BACKEND, ESystem.HOUSE_KEEPER, imei);
                log.warn(logDescription);
                return Response.status(Response.Status.CONFLICT).entity(msg).build();
            }

            JRoomService roomService = JServiceLocator.getRoomService();
            // An unknown room number gives a null room, and the helper logs it and skips it. One
            // bad number doesn't stop the other rooms.
            for (String number : JInputUtils.parseInputToSet(inputRooms)) {
                JRoom room = roomService.readByNumber(number);
                Long result = transferCleaning(room, roomMaidDestiny, user);
                if(result != null){
                    ids.add(result);
                }
            }
        }catch(Exception ex){
            if(roomMaidDestiny != null){
                String logDescription = "Erro na transferência do ticket de limpeza do(s) quarto(s) " + inputRooms
                        +" para a camareira " + roomMaidDestiny.getName() + ".";
                eventTracker.createOnBackend(null, EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.HOUSE_KEEPER, imei);
                log.error(logDescription, ex);
            }else{
                String logDescription = "Erro na transferência do ticket de limpeza do(s) quarto(s) " + inputRooms
                        +" para camareira não identificada pelo sistema.";
                eventTracker.createOnBackend(null, EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.HOUSE_KEEPER, imei);
                log.error(logDescription, ex);
            }

            throw ex;
        }

        return Response.ok(ids).build();
    }

    /**
     * Returns the moved ticket's id, or null after recording why it was refused. The checks never
     * throw, and a failed save is caught, so one room can't abort the batch in the caller. The
     * last ticket must exist, have a cleaning status, still be WAITING (not started) and have a
     * source maid.
     */
    private Long transferCleaning(JRoom roomTarget, JUser roomMaidDestiny, JUser houseKeeperResponsible) throws Exception {
        JEventTrackerService eventTracker = JServiceLocator.getEventTrackerService();

        //Quarto existe mas camareira não
        if(roomMaidDestiny == null && roomTarget != null){
            String logDescription = "Transferência de limpeza do quarto " + roomTarget.getNumber()
                    + " não realizada. Usuário não encontrado.";
            eventTracker.createOnBackend(roomTarget, EModule.ERROR, houseKeeperResponsible, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, null);
            log.warn(logDescription);
            return null;
        }

        //Camareira existe mas quarto não
        if(roomMaidDestiny != null && roomTarget == null){
            String logDescription = "Transferência de limpeza para o usuário " + roomMaidDestiny.getName()
                    + " não realizada. Quarto não encontrado.";
            eventTracker.createOnBackend(roomTarget, EModule.ERROR, houseKeeperResponsible, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, null);
            log.warn(logDescription);
            return null;
        }

        //camareira e quarto não existe
        if(roomMaidDestiny == null && roomTarget == null){
            String logDescription = "Transferência de limpeza não realizada. Quarto e usuário não foram encontrados no sistema.";
            eventTracker.createOnBackend(roomTarget, EModule.ERROR, houseKeeperResponsible, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, null);
            log.warn(logDescription);
            return null;
        }

        // The second argument is true here but false at the other call sites of
        // getLastCleanFromRoom in this class.
        JCleaningTicket oldCleaning = JServiceLocator.getCleaningTicketService().getLastCleanFromRoom(roomTarget, true);
        if (oldCleaning == null) {
            String logDescription = "Transferência de limpeza do quarto " +  roomTarget.getNumber() + " para o usuário " + roomMaidDestiny.getName()
                    + " não realizada. Usuário nunca realizou uma limpeza neste quarto antes.";
            eventTracker.createOnBackend(roomTarget, EModule.ERROR, houseKeeperResponsible, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, null);
            log.warn(logDescription);
            return null;
        }

        if(oldCleaning.getCleaningStatus() == null) {
            String logDescription = "Transferência de limpeza do quarto " +  roomTarget.getNumber() + " para o usuário " + roomMaidDestiny.getName()
                    + " não realizada. Status de limpeza nulo.";
            eventTracker.createOnBackend(roomTarget, EModule.ERROR, houseKeeperResponsible, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, null);
            log.warn(logDescription);
            return null;}
        if (oldCleaning.getCleaningStatus() != ECleaningStatus.WAITING) {
            String logDescription = "Transferência de limpeza do quarto " +  roomTarget.getNumber() + " para o usuário " + roomMaidDestiny.getName()
                    + " não realizada. Limpeza já começou " + oldCleaning.getCleaningStatus() + ".";
            eventTracker.createOnBackend(roomTarget, EModule.ERROR, houseKeeperResponsible, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, null);
            log.warn(logDescription);
            return null;
        }
        if (oldCleaning.getUser() == null) {
            String logDescription = "Transferência de limpeza do quarto " +  roomTarget.getNumber()
                    + " para a camareira " + roomMaidDestiny.getName() + " não realizada. A camareira de origem é inválida .";
            eventTracker.createOnBackend(roomTarget, EModule.ERROR, houseKeeperResponsible, logDescription, ESystem.BACKEND, ESystem.HOUSE_KEEPER, null);
            log.info(logDescription);
            return null;
        }

        try{
            // The change is made on a clone so oldCleaning keeps the source maid for the
            // comparison in checkChangeUser. Notifications go out only after the update has been
            // saved.
            JCleaningTicket newCleaning = oldCleaning.getClone();
            newCleaning.setUser(roomMaidDestiny);
            JServiceLocator.getCleaningTicketService().update(newCleaning);
            // When the destination maid is the one already on the ticket, the ids match and
            // checkChangeUser sends nothing and leaves the exit-route ticket alone.
            checkChangeUser(oldCleaning, newCleaning);
            String logDescription = "Transferência de limpeza do quarto " + roomTarget.getNumber()
                    + " para a camareira " + roomMaidDestiny.getName() + " realizada com sucesso.";
            eventTracker.createOnBackend(roomTarget, EModule.DISTRIBUTION, houseKeeperResponsible, logDescription, ESystem.BACKEND, ESystem.HOUSE_KEEPER, null);
            log.info(logDescription);
            return newCleaning.getId();
        }catch (Exception e){
            String logDescription = "Transferência de limpeza do quarto " + roomTarget.getNumber()
                    + " para a camareira " + roomMaidDestiny.getName() + " não realizada."
                    + " Ocorreu falhas durante o processo de atualização do ticket.";
            eventTracker.createOnBackend(roomTarget, EModule.ERROR, houseKeeperResponsible, logDescription, ESystem.BACKEND, ESystem.HOUSE_KEEPER, null);
            log.error(logDescription, e);
            return null;
        }
    }

    /**
     * This overload is told apart from the PUT /{id} update by its path suffix. The ticket is
     * forced to COMPLETED, with the calling user as releasing person and inspection cleared,
     * before the room record is updated from it.
     */
    @PUT
    @Path("/{id}/release-room")
    public Response update( @PathParam("id") long id, @Context ContainerRequestContext request) throws Exception {
        JEventTrackerService eventTracker = JServiceLocator.getEventTrackerService();
        JUser user = (JUser) request.getProperty("request-user");
        String imei = (String) request.getProperty("request-device-imei");

        JCleaningTicket ticketUpdated = JServiceLocator.getCleaningTicketService().readById(id);

        try{
            String logDescription = "--------- Ticket de limpeza recebido para ser liberado ------------"
                    + "\n Camareira: " + ticketUpdated.getUser().getName()
                    + "\n Quarto: " +  ticketUpdated.getRoom().getNumber()
                    + "\n Cleaning Status: " + ticketUpdated.getCleaningStatus() +".";

            eventTracker.createOnBackend(ticketUpdated.getRoom(), EModule.ROOM_EVENT, user, logDescription, ESystem.HOUSE_KEEPER, ESystem.BACKEND, imei);
            log.info(logDescription);

            // A second read gives a separate instance to modify, while ticketUpdated keeps the
            // values logged above until it is reassigned.
            JCleaningTicket cleaningTicket = JServiceLocator.getCleaningTicketService().readById(id);
            cleaningTicket.setCleaningStatus(ECleaningStatus.COMPLETED);
            cleaningTicket.setResponsibleRelease((JUser) request.getProperty("request-user"));
            cleaningTicket.setInspection(false);

            JServiceLocator.getRoomService().updateRoomByCleaningTicket(cleaningTicket, null);
            // The released ticket, as saved, goes to the dashboard and the response.
            ticketUpdated = cleaningTicket;

            logDescription = "Ticket de limpeza liberado com sucesso.";
            eventTracker.createOnBackend(ticketUpdated.getRoom(), EModule.ROOM_EVENT, user,
                                            logDescription, ESystem.BACKEND, ESystem.HOUSE_KEEPER, imei);
            log.info(logDescription);

            logDescription = "Preparando para enviar notificação do ticket de limpeza para a dashboard da governanta ser atualizado...";
            eventTracker.createOnBackendBySystem(ticketUpdated.getRoom(), EModule.TRANSMISSION, logDescription, ESystem.BACKEND, ESystem.FIREBASE, null);

            // sendUpdateDashboardMessage nulls the user's photo and the room's hotel section on
            // this same object. The ticket returned in the response therefore carries neither.
            sendUpdateDashboardMessage(ticketUpdated);

        }catch(Exception ex){
            if(ticketUpdated != null) {
                String logDescription = "Erro ao liberar ticket de limpeza.";
                eventTracker.createOnBackend(ticketUpdated.getRoom(), EModule.ERROR, user,
                        logDescription, ESystem.BACKEND, ESystem.HOUSE_KEEPER, imei);
                log.error(logDescription, ex);
            }else{
                String logDescription = "Erro ao liberar ticket de limpeza.";
                eventTracker.createOnBackend(null, EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.HOUSE_KEEPER, imei);
                log.error(logDescription, ex);
            }

            throw ex;

        }

        return Response.ok(ticketUpdated).build();
    }

    /**
     * Only tickets whose stored status is WAITING are saved; any others in the body are skipped
     * silently. The response lists the ids that were saved. If one save throws, tickets handled
     * before it stay saved and the rest are not tried.
     */
    @PUT
    @Path("/multi")
    public Response updateList(List<JCleaningTicket> ticketList,
         @Context ContainerRequestContext request) throws Exception {
        JEventTrackerService eventTracker = JServiceLocator.getEventTrackerService();
        JUser user = (JUser) request.getProperty("request-user");
        String imei = (String) request.getProperty("request-device-imei");

        List<Long> ids = new ArrayList<>();

        try {
            String logDescription = "Atualizando lista de tickets de limpeza.";
            eventTracker.createOnBackend(null, EModule.DISTRIBUTION, user, logDescription, ESystem.HOUSE_KEEPER, ESystem.BACKEND, imei);
            log.info(logDescription);

            JCleaningTicketService cleaningTicketService = JServiceLocator.getCleaningTicketService();

            for (JCleaningTicket ticket : ticketList) {
                JCleaningTicket ticketFull = cleaningTicketService.readById(ticket.getId());

                // The check uses the stored status, not the one in the body, so a ticket whose
                // cleaning has started can't be reset through this call.
                if (ticketFull.getCleaningStatus() == ECleaningStatus.WAITING) {
                    updateCleaningTicket(ticket);
                    ids.add(ticket.getId());
                    // The description is built from the stored ticket as read before the save, so
                    // it shows the old maid, room and status, not the new values.
                    logDescription = "--------- Ticket de limpeza recebido para ser atualizado ------------"
                            + "\nCamareira: " + ticketFull.getUser().getName()
                            + "\nQuarto: " +  ticketFull.getRoom().getNumber()
                            + "\nCleaning Status: " + ticketFull.getCleaningStatus() +".";

                    eventTracker.createOnBackend(ticketFull.getRoom(), EModule.DISTRIBUTION, user, logDescription, ESystem.HOUSE_KEEPER, ESystem.BACKEND, imei);
                }
            }

            logDescription = "Lista de tickets de limpeza atualizada com sucesso.";
            eventTracker.createOnBackend(null, EModule.DISTRIBUTION, user, logDescription, ESystem.BACKEND, ESystem.HOUSE_KEEPER, imei);
            log.info(logDescription);
        }catch(Exception ex){
            String logDescription = "Erro ao atualizar lista de tickets de limpeza.";
            eventTracker.createOnBackend(null, EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.HOUSE_KEEPER, imei);
            log.error(logDescription, ex);

            throw ex;
        }

        return Response.ok(ids).build();
    }

    @DELETE
    @Path("/{id}")
    public Response delete(@PathParam("id") long id,
            @Context ContainerRequestContext request) throws Exception {
        JEventTrackerService eventTracker = JServiceLocator.getEventTrackerService();
        JUser user = (JUser) request.getProperty("request-user");
        String imei = (String) request.getProperty("request-device-imei");

        // Only the cleaning ticket itself is deleted. Unlike cancel, this path leaves
        // lost-and-found, clothes, minibar, discrepancy and checklist records to the service.
        JCleaningTicket ticket = JServiceLocator.getCleaningTicketService().readById(id);

            try{
            String logDescription = "--------- Ticket de limpeza recebido para ser apagado ------------"
                    + "\nCamareira: " + ticket.getUser().getName()
                    + "\nQuarto: " +  ticket.getRoom().getNumber()
                    + "\nCleaning Status: " + ticket.getCleaningStatus() +".";

            // Both the success events for deletion are recorded under DISTRIBUTION with no room
            // attached.
            eventTracker.createOnBackend(null, EModule.DISTRIBUTION, user, logDescription, ESystem.ROOM_MAID, ESystem.BACKEND, imei);
            log.info(logDescription);

            JServiceLocator.getCleaningTicketService().delete(id);

            logDescription = "Ticket de limpeza do quarto " +  ticket.getRoom().getNumber() + " apagado com sucesso.";
            eventTracker.createOnBackend(null, EModule.DISTRIBUTION, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
            log.info(logDescription);
        }catch(Exception ex){
            if(ticket != null){
                String logDescription = "Ocorreu erros durante o processo de exclusão do ticket de limpeza.";
                eventTracker.createOnBackend(ticket.getRoom(), EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
                log.error(logDescription, ex);
            }else{
                String logDescription = "Impossível realizar a exclusão do ticket de limpeza. Ticket de id: " + id
                        + " não foi encontrado no sistema.";
                eventTracker.createOnBackend(null, EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
                log.error(logDescription, ex);
            }

            throw ex;
        }

        return Response.noContent().build();
    }

    /**
     * A null ticket does nothing. The stored ticket is read before the save, and checkChangeStatus
     * compares against that stored copy. Reading it after the save would make the two statuses
     * always equal, and no dashboard push would ever be sent.
     */
    private void updateCleaningTicket(JCleaningTicket ticket) throws Exception {
        if (ticket != null) {
            // The room is reloaded by id so occupancy is judged on stored data and not on the room
            // object in the request.
            JRoom roomOfTicket = JServiceLocator.getRoomService().readById(ticket.getRoom().getId());

            // For an occupied room, appointed status id 1 is replaced with a new
            // JAppointedStatus(3L) carrying only its id. Any other status, or an unoccupied room,
            // is left as sent.
            if((JRoomUtils.isOccupied(roomOfTicket)) && (ticket.getAppointedStatus() != null && ticket.getAppointedStatus().getId().equals(1L))){
                ticket.setAppointedStatus(new JAppointedStatus(3L));
            }

            JCleaningTicket oldTicket = JServiceLocator.getCleaningTicketService().readById(ticket.getId());

            JServiceLocator.getCleaningTicketService().update(ticket);

            // With no stored ticket there is nothing to compare, so no dashboard push is sent. The
            // status-5 check still runs.
            if (oldTicket != null) {
                checkChangeStatus(oldTicket, ticket);
            }
            checkIfLastCleanWasDoNotDisturb(ticket);
        }
    }

    /**
     * Enums are compared by identity. A null status on one side and a value on the other counts as
     * a change. For example, stored WAITING and saved COMPLETED sends the push, while WAITING on
     * both sides sends nothing.
     */
    private void checkChangeStatus(JCleaningTicket oldTicket, JCleaningTicket newTicket) throws Exception {
        if (oldTicket.getCleaningStatus() != newTicket.getCleaningStatus()) {
            sendUpdateDashboardMessage(newTicket);
        }
    }

    /**
     * This method changes the ticket it is given. The user's photo and the room's hotel section
     * are nulled before sending, which shrinks the payload and also affects any later use of the
     * same object. The ticket goes out under the key "dashboard_ticket" in an unmodifiable map,
     * through the JFirebase.HouseKeeper channel.
     */
    public static void sendUpdateDashboardMessage(JCleaningTicket ticket) throws Exception {
        if (ticket.getUser() != null) {
            ticket.getUser().setPhoto(null);
        }

        if (ticket.getRoom() != null) {
            ticket.getRoom().setHotelSection(null);
        }

        Map<String, JCleaningTicket> data = new JMapBuilder("dashboard_ticket", ticket).unmodifiable().build();
        new JFirebase.HouseKeeper().send(data, null);
    }

    /**
     * Both users must be present. Their ids are unboxed to long, so they are compared by value.
     * Only a real change of maid notifies the devices and repoints the exit-route ticket.
     */
    private void checkChangeUser(JCleaningTicket oldTicket, JCleaningTicket newTicket) throws Exception {
        if ((newTicket.getUser() != null && oldTicket.getUser() != null)) {
            long newUserFk = newTicket.getUser().getId();
            long oldUserFk = oldTicket.getUser().getId();
            if (newUserFk != oldUserFk) {
                createNotificationAndSend(oldTicket, newTicket);
                updateExitRouteTicket(newTicket);
            }
        }
    }

    private void createNotificationAndSend(JCleaningTicket oldTicket, JCleaningTicket newTicket) throws Exception {
        Long oldUserFk = oldTicket.getUser().getId();
        Long newUserFk = newTicket.getUser().getId();
        // The payload carries the ticket id and both user ids, nested under "ticket_user_update",
        // so each device can tell whether it gained or lost the ticket.
        Map<String, Object> data = new JMapBuilder("cleaning_ticket_fk", newTicket.getId())
                .put("old_user_fk", oldUserFk)
                .put("new_user_fk", newUserFk)
                .build();

        // Both device tokens are read fresh from the store, so the message goes to the devices
        // registered now, not to tokens cached on the ticket.
        String oldUserToken = JServiceLocator.getUserService().readById(oldUserFk).getDeviceToken();
        String newUserToken = JServiceLocator.getUserService().readById(newUserFk).getDeviceToken();

        Map<String, Object> map = new JMapBuilder("ticket_user_update", data).build();

        JServiceLocator.getEventTrackerService().createOnBackendBySystem(null, EModule.TRANSMISSION,
                "Preparando para enviar notificação aos usuarios envolvidos na troca do ticket de limpeza. " + oldTicket.getUser().getName() + " -> " + newTicket.getUser().getName(), ESystem.BACKEND, ESystem.FIREBASE, null);

        // One send call goes to both the previous and the new maid's tokens.
        new JFirebase.RoomMaid().send(map, null, oldUserToken, newUserToken);
    }

    private void updateExitRouteTicket(JCleaningTicket newTicket) throws Exception {
        Map<Long, Object> criteria = new HashMap<>();
        criteria.put(AExitRouteTicketCriteria.CLEANING_TICKET_FK_EQ, newTicket.getId());
        List<JExitRouteTicket> ticketList = JServiceLocator.getExitRouteTicketService().readByCriteria(criteria);

        // Only the first exit-route ticket found for this cleaning ticket is changed.
        if (!ticketList.isEmpty()) {
            JExitRouteTicket exitRouteTicket = ticketList.get(0);
            // The id is set on the exit-route ticket's existing user object; no new user is
            // loaded. Only that id is changed before the save.
            exitRouteTicket.getUser().setId(newTicket.getUser().getId());

            JServiceLocator.getExitRouteTicketService().update(exitRouteTicket);
        }
    }

    /**
     * An alert is created when both the room's last clean and this ticket have appointed status id
     * 5. Nothing here looks for an earlier alert, so every qualifying save creates another one.
     */
    private void checkIfLastCleanWasDoNotDisturb(JCleaningTicket ticket) throws Exception {
        // This runs after the save in updateCleaningTicket, with false as the second argument,
        // unlike the transfer lookup.
        JCleaningTicket lastClean = JServiceLocator.getCleaningTicketService().getLastCleanFromRoom(ticket.getRoom(), false);

        if(lastClean != null && lastClean.getAppointedStatus() != null && lastClean.getAppointedStatus().getId().intValue() == 5){
            if(ticket.getAppointedStatus() != null && ticket.getAppointedStatus().getId().intValue()== 5){
                JServiceLocator.getAlertService().create(new JAlert("Quarto " + ticket.getRoom().getNumber() + " foi marcado pela segunda vez consecutiva como 'Não Perturbe'(NP).", EAlertType.DO_NOT_DISTURB));
            }
        }
    }

    @GET
    @Path("/last-clean-by-blocked-rooms")
    public List<JCleaningTicket> getLastCleanByBlockedRooms(@QueryParam("user") Long userFk) throws Exception {
        if(userFk == null) {
            return Collections.EMPTY_LIST;
        }

        // The filter selects the user's tickets created today, between local midnight and the next
        // midnight, whose room cleaning status is BLOCKED_MAINTENANCE.
        Map<Long, Object> criteria = JCriteriaUtils.builder().put(ACleaningTicketCriteria.USER_FK_EQ, userFk)
                .put(ACleaningTicketCriteria.CREATED_TIME_GT, LocalDate.now().toDateTimeAtStartOfDay().getMillis())
                .put(ACleaningTicketCriteria.CREATED_TIME_LT, LocalDate.now().plusDays(1).toDateTimeAtStartOfDay().getMillis())
                .put(ACleaningTicketCriteria.ROOM_CLEANING_STATUS_IN, new ERoomCleaningStatus[]{ ERoomCleaningStatus.BLOCKED_MAINTENANCE })
                .build();

        List<JCleaningTicket> cleaningTickets = JServiceLocator.getCleaningTicketService().readByCriteria(criteria);
        // Rooms keep the order of the tickets. A room with two of today's tickets appears twice,
        // and its last clean is then looked up twice.
        List<JRoom> rooms = cleaningTickets.stream().map(ticket -> ticket.getRoom()).collect(Collectors.toList());

        if(rooms.isEmpty()) {
            return Collections.EMPTY_LIST;
        }

        List<JCleaningTicket> list = new ArrayList<>();
        JCleaningTicketService cleaningTicketService = JServiceLocator.getCleaningTicketService();

        // Each entry is whatever getLastCleanFromRoom returns for that room, and it is added
        // without a null check.
        for (JRoom room : rooms) {
            list.add(cleaningTicketService.getLastCleanFromRoom(room, false));
        }

        return list;
    }

    @GET
    @Path("/{roomNumber}/last-annotation")
    public Response getLastAnnotation(@PathParam("roomNumber")String roomNumber) throws Exception {

        // A blank room number answers 200 with an empty string, not a ticket, so clients must
        // handle both body shapes.
        if(JStringUtils.isEmpty(roomNumber)) {
            return Response.ok("").build();
        }

        // The room is resolved by number, and its last clean is returned whatever its status or
        // maid.
        JRoom room = JServiceLocator.getRoomService().readByNumber(roomNumber);
        JCleaningTicket lastClean = JServiceLocator.getCleaningTicketService().getLastCleanFromRoom(room, false);
        return Response.ok(lastClean).build();
    }
}
