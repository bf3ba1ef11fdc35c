/*
 * Serves the clothes checklist tickets that belong to one cleaning ticket, whose id comes from the
 * URL path. The constructor loads that parent ticket once per resource instance, and every
 * endpoint reads its id or room from it. The list, read and delete endpoints pass the parent id to
 * the clothes ticket service next to any item id. The create, bulk create and update endpoints
 * attach an id-only copy of the parent to the incoming entities and record tracker events around
 * the service call. Those events are a "received" entry before the call and a "done" entry after
 * it; on failure they record an ERROR event and rethrow.
 */
package com.obroro.todohotelapi.controller;

import com.obroro.todohotelapi.exception.JBadRequestException;
import com.obroro.todohotelcommons.model.JCleaningTicket;
import com.obroro.todohotelcommons.model.JClothesChecklistTicket;
import com.obroro.todohotelcommons.model.JUser;
import com.obroro.todohotelcommons.model.enums.EModule;
import com.obroro.todohotelcommons.model.enums.ESystem;
import com.obroro.todohotelmodel.model.JServiceLocator;
import com.obroro.todohotelmodel.model.criteria.AClothesTicketCriteria;
import com.obroro.todohotelmodel.model.service.JEventTrackerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;

@Path("/cleaning-tickets/{cleaningTicketFk}/clothes-tickets")
public class JClothesTicketController {

    /**
     * Shared by the info and error log lines of the three write endpoints.
     */
    private static final Logger log = Logger.getLogger(JCleaningTicketController.class);

    /**
     * Parent cleaning ticket loaded by the constructor; the endpoints read its id and room, and
     * getCleaningTicket copies its id.
     */
    private JCleaningTicket cleaningTicket;

    /**
     * JAX-RS passes the path segment here, so the parent is resolved before any endpoint runs; an
     * id of 0 is refused with JBadRequestException before the service is asked.
     */
    public JClothesTicketController(@PathParam("cleaningTicketFk") long cleaningTicketFk) throws Exception {
        if(cleaningTicketFk == 0)
            throw new JBadRequestException();

        this.cleaningTicket = JServiceLocator.getCleaningTicketService().readById(cleaningTicketFk);
    }

    @GET
    public List<JClothesChecklistTicket> list() throws Exception {
        // The only filter is the parent id, so the result holds just this cleaning ticket's
        // clothes tickets.
        Map<Long, Object> criteria = new HashMap<>();
        criteria.put(AClothesTicketCriteria.CLEANING_TICKET_FK, this.cleaningTicket.getId());
        List<JClothesChecklistTicket> list = JServiceLocator.getClothesTicketService().readByCriteria(criteria);
        return list;
    }

    @POST
    @Path("/multi")
    public Response createMulti(List<JClothesChecklistTicket> tickets, @Context ContainerRequestContext request) throws Exception {
        // The user and device IMEI are taken from request properties under these two keys;
        // ContainerRequestContext.getProperty returns null for a key that was never set, and the
        // nulls go to the tracker unchanged.
        JEventTrackerService eventTracker = JServiceLocator.getEventTrackerService();
        JUser user = (JUser) request.getProperty("request-user");
        String imei = (String) request.getProperty("request-device-imei");
        try{
            String logDescription = "Criando lista de tickets de rouparia para quarto.";
            // This event goes from ROOM_MAID to BACKEND and is written before the service call, so
            // the request is logged even if creation fails; the success event below reverses the
            // direction.
            eventTracker.createOnBackend(cleaningTicket.getRoom(), EModule.ROOM_EVENT, user, logDescription, ESystem.ROOM_MAID, ESystem.BACKEND, imei);
            log.info(logDescription);

            // Every ticket in the body gets the same id-only parent before the bulk create.
            List<JClothesChecklistTicket> newList = setCleaningTicket(tickets);

            JServiceLocator.getClothesTicketService().createMulti(newList);

            logDescription = "Lista de tickets de rouparia para quarto criada com sucesso";
            eventTracker.createOnBackend(cleaningTicket.getRoom(), EModule.ROOM_EVENT, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
            log.info(logDescription);
        }catch(Exception ex){
            if(cleaningTicket != null){
                String logDescription = "Erro ao criar lista de tickets de rouparia para quarto.";
                eventTracker.createOnBackend(cleaningTicket.getRoom(), EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
                log.error(logDescription, ex);
            }else{
                String logDescription = "Erro ao criar lista de tickets de rouparia pois o quarto não foi encontrado em no sistema.";
                eventTracker.createOnBackend(null, EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
                log.error(logDescription, ex);
            }
            throw ex;
        }
        // The bulk create answers 200 with no body, while the single create below answers 201.
        return Response.ok().build();
    }

    @POST
    public Response create(JClothesChecklistTicket entity, @Context ContainerRequestContext request) throws Exception {
        JEventTrackerService eventTracker = JServiceLocator.getEventTrackerService();
        JUser user = (JUser) request.getProperty("request-user");
        String imei = (String) request.getProperty("request-device-imei");
        try{
            // The room number is read inside the try, so an exception from getRoom().getNumber()
            // also goes through the error branch.
            String logDescription = "Criando ticket de rouparia para o quarto " + cleaningTicket.getRoom().getNumber();
            eventTracker.createOnBackend(cleaningTicket.getRoom(), EModule.ROOM_EVENT, user, logDescription, ESystem.ROOM_MAID, ESystem.BACKEND, imei);
            log.info(logDescription);

            // Only the parent id is attached, not the loaded ticket with its room and other
            // fields.
            entity.setCleaningTicket(getCleaningTicket());

            JServiceLocator.getClothesTicketService().create(entity);

            logDescription = "Ticket de rouparia para quarto criado com sucesso";
            eventTracker.createOnBackend(cleaningTicket.getRoom(), EModule.ROOM_EVENT, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
            log.info(logDescription);
        }catch(Exception ex){
            if(cleaningTicket != null){
                String logDescription = "Erro na criação do ticket de rouparia para quarto.";
                eventTracker.createOnBackend(cleaningTicket.getRoom(), EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
                log.error(logDescription, ex);
            }else{
                String logDescription = "Erro na criação do ticket de rouparia pois o quarto não foi encontrado em no sistema.";
                eventTracker.createOnBackend(null, EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
                log.error(logDescription, ex);
            }
            throw ex;
        }
        // 201 Created, with no body and no Location header.
        return Response.status(Response.Status.CREATED).build();
    }

    @GET
    @Path("/{id}")
    public Response readById(@PathParam("id") long id) throws Exception {
        // The parent id goes with the item id, so the service receives both ids for the lookup.
        JClothesChecklistTicket entity = JServiceLocator.getClothesTicketService().readById(id, this.cleaningTicket.getId());
        return Response.ok(entity).build();
    }

    @PUT
    @Path("/{id}")
    public Response update(@PathParam("id") long id, JClothesChecklistTicket entity, @Context ContainerRequestContext request) throws Exception {
        JEventTrackerService eventTracker = JServiceLocator.getEventTrackerService();
        JUser user = (JUser) request.getProperty("request-user");
        String imei = (String) request.getProperty("request-device-imei");
        try{
            String logDescription = "Atualizando ticket de rouparia para o quarto " + cleaningTicket.getRoom().getNumber();
            eventTracker.createOnBackend(cleaningTicket.getRoom(), EModule.ROOM_EVENT, user, logDescription, ESystem.ROOM_MAID, ESystem.BACKEND, imei);
            log.info(logDescription);
            // The path id replaces any id in the body, so the URL decides which record is updated.
            entity.setId(id);
            entity.setCleaningTicket(getCleaningTicket());
            JServiceLocator.getClothesTicketService().update(entity);

            logDescription = "Ticket de rouparia para quarto atualizado com sucesso";
            eventTracker.createOnBackend(cleaningTicket.getRoom(), EModule.ROOM_EVENT, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
            log.info(logDescription);
        }catch(Exception ex){
            if(cleaningTicket != null){
                String logDescription = "Erro na atualização do ticket de rouparia para o quarto.";
                eventTracker.createOnBackend(cleaningTicket.getRoom(), EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
                log.error(logDescription, ex);
            }else{
                String logDescription = "Erro na atualização do ticket de rouparia pois o quarto não foi encontrado em no sistema.";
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
        // Deleting passes the parent id with the item id and, unlike the write endpoints, writes
        // no tracker events.
        JServiceLocator.getClothesTicketService().delete(id, this.cleaningTicket.getId());
        return Response.noContent().build();
    }

    /**
     * Builds a new JCleaningTicket on each call with only the id copied from the loaded parent, so
     * child entities carry a reference by id alone.
     */
    private JCleaningTicket getCleaningTicket() {
        JCleaningTicket ticket = new JCleaningTicket();
        ticket.setId(cleaningTicket.getId());
        return ticket;
    }

    /**
     * Copies the list into a new ArrayList, but the elements are the same objects, so the caller's
     * tickets are changed as well. All of them share one parent object; an empty list gives an
     * empty list.
     */
    private List<JClothesChecklistTicket> setCleaningTicket(final List<JClothesChecklistTicket> list) {
        List<JClothesChecklistTicket> newList = new ArrayList<>(list);

        JCleaningTicket cleaningTicket = getCleaningTicket();

        for (JClothesChecklistTicket aux : newList) {
            aux.setCleaningTicket(cleaningTicket);
        }

        return newList;
    }
}
