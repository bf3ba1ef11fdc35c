/*
 * Serves exit route tickets over REST by delegating listing, reading, creation, update and
 * deletion to the exit route ticket service from JServiceLocator. Create and update wrap the
 * service call in event tracking. They record a receipt event before the call and a success event
 * after it. On any exception they record an error event and rethrow. The acting user and device
 * IMEI are read from request context properties.
 */
package com.obroro.todohotelapi.controller;

import com.obroro.todohotelcommons.model.JExitRouteTicket;
import com.obroro.todohotelcommons.model.JUser;
import com.obroro.todohotelcommons.model.enums.EExitRouteTicketStatus;
import com.obroro.todohotelcommons.model.enums.EModule;
import com.obroro.todohotelcommons.model.enums.ESystem;
import com.obroro.todohotelmodel.model.JServiceLocator;
import com.obroro.todohotelmodel.model.criteria.AExitRouteTicketCriteria;
import com.obroro.todohotelmodel.model.service.JEventTrackerService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

@Path("/exit-route-tickets")
public class JExitRouteTicketController {

    private static final Logger log = Logger.getLogger(JExitRouteTicketController.class);

    /**
     * These are primitive parameters, so absent ones bind to 0 or false. Every criterion is
     * therefore always put in the map, and the service receives 0 for any filter the caller left
     * out.
     */
    @GET
    public List<JExitRouteTicket> list(
            @QueryParam("dateGt") long dateGt,
            @QueryParam("dateLt") long dateLt,
            @QueryParam("roomFk") long roomFk,
            @QueryParam("userFk") long userFk,
            @QueryParam("today") boolean today)
            throws Exception {
        Map<Long, Object> criteria = new HashMap<>();
        criteria.put(AExitRouteTicketCriteria.ROOM_FK_EQ, roomFk);
        criteria.put(AExitRouteTicketCriteria.USER_FK_EQ, userFk);
        // With today set, any dateGt and dateLt that were sent are replaced by the bounds of the
        // current day in the JVM's default zone. For a request at 14:30, the window runs from
        // today's 00:00 to tomorrow's 00:00, in epoch milliseconds.
        if (today) {
            dateGt = new DateTime().withTimeAtStartOfDay().getMillis();
            dateLt = new DateTime().plusDays(1).withTimeAtStartOfDay().getMillis();
        }
        criteria.put(AExitRouteTicketCriteria.DATE_GT, dateGt);
        criteria.put(AExitRouteTicketCriteria.DATE_LT, dateLt);
        return JServiceLocator.getExitRouteTicketService().readByCriteria(criteria);
    }

    @POST
    public Response create(JExitRouteTicket entity, @Context ContainerRequestContext request) throws Exception {
        JEventTrackerService eventTracker = JServiceLocator.getEventTrackerService();
        // getProperty returns null for a property that was never set, so user and imei may be null
        // here.
        JUser user = (JUser) request.getProperty("request-user");
        String imei = (String) request.getProperty("request-device-imei");
        try {
            // Building this text dereferences the ticket's user and room. A null body, user or
            // room therefore throws before anything is stored and lands in the catch below.
            String logDescription = "--------- Ticket de rota de saida recebido para ser criado ------------" +
                    "\n Camareira: " + entity.getUser().getName() +
                    "\n Quarto: " + entity.getRoom().getNumber() +
                    "\n Status: " + entity.getStatus();
            // The direction arguments differ between events: ROOM_MAID to BACKEND for the incoming
            // request, and BACKEND to ROOM_MAID for the outcome reported back.
            eventTracker.createOnBackend(entity.getRoom(), EModule.ROOM_EVENT, user, logDescription, ESystem.ROOM_MAID, ESystem.BACKEND, imei);
            log.info(logDescription);
            JServiceLocator.getExitRouteTicketService().create(entity);
            logDescription = "Ticket de rota de saida para a camareira " + entity.getUser().getName() + " criado com sucesso.";
            eventTracker.createOnBackend(entity.getRoom(), EModule.ROOM_EVENT, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
            log.info(logDescription);
        } catch (Exception ex) {
            // A null body or a ticket without a user records the error with no room. A ticket with
            // a user but no room still passes its null room to the tracker.
            if (entity != null && entity.getUser() != null) {
                String logDescription = "Erro ao criar ticket de rota de saida para a camareira " + entity.getUser().getName();
                eventTracker.createOnBackend(entity.getRoom(), EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
                log.error(logDescription, ex);
            } else {
                String logDescription = "Erro ao criar ticket de rota de saida pois a camareira " +
                        "ao qual seria criado o ticket ou o próprio ticket são inválidos no sistema.";
                eventTracker.createOnBackend(null, EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
                log.error(logDescription, ex);
            }
            // Rethrown after tracking so the request still fails.
            throw ex;
        }
        return Response.status(Response.Status.CREATED).build();
    }

    @GET
    @Path("/{id}")
    public Response readById(@PathParam("id") long id) throws Exception {
        // If the service returns null, Response.ok still answers 200, just with no entity.
        JExitRouteTicket entity = JServiceLocator.getExitRouteTicketService().readById(id);
        return Response.ok(entity).build();
    }

    @PUT
    @Path("/{id}")
    public Response update(@PathParam("id") long id, JExitRouteTicket entity,
                           @Context ContainerRequestContext request) throws Exception {
        JEventTrackerService eventTracker = JServiceLocator.getEventTrackerService();
        JUser user = (JUser) request.getProperty("request-user");
        String imei = (String) request.getProperty("request-device-imei");
        try {
            String logDescription = "--------- Ticket de rota de saida recebido para ser atualizado ------------" +
                    "\n Camareira: " + entity.getUser().getName() +
                    "\n Quarto: " + entity.getRoom().getNumber() +
                    "\n Status: " + entity.getStatus();
            eventTracker.createOnBackend(entity.getRoom(), EModule.ROOM_EVENT, user, logDescription, ESystem.ROOM_MAID, ESystem.BACKEND, imei);
            log.info(logDescription);
            // The path id always wins over any id in the body.
            entity.setId(id);
            // Any status other than NOT_CHECKED restamps checkedTime with the current time.
            // Repeating an update on an already checked ticket therefore moves its checked time
            // forward, while NOT_CHECKED leaves the field as sent.
            if (entity.getStatus() != EExitRouteTicketStatus.NOT_CHECKED) {
                entity.setCheckedTime(System.currentTimeMillis());
            }
            JServiceLocator.getExitRouteTicketService().update(entity);
            logDescription = "Ticket de rota de saida para a camareira " + entity.getUser().getName() + " alterado com sucesso";
            eventTracker.createOnBackend(entity.getRoom(), EModule.ROOM_EVENT, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
            log.info(logDescription);
        } catch (Exception ex) {
            if (entity != null && entity.getUser() != null) {
                String logDescription = "Erro ao alterar rota de saida para quarto.";
                eventTracker.createOnBackend(entity.getRoom(), EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
                log.error(logDescription, ex);
            } else {
                String logDescription = "Erro ao alterar ticket de rota de saida pois a camareira " +
                        "do ticket ou o próprio ticket são inválidos no sistema.";
                eventTracker.createOnBackend(null, EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
                log.error(logDescription, ex);
            }
            throw ex;
        }
        return Response.noContent().build();
    }

    @DELETE
    @Path("/{id}")
    public Response delete(@PathParam("id") long id) throws Exception {
        JServiceLocator.getExitRouteTicketService().delete(id);
        return Response.noContent().build();
    }

}
