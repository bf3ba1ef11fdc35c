/*
 * Stores lost and found items, one per cleaning ticket. Both the single and the batch POST go
 * through save, which updates the item already linked to the body's cleaning ticket or creates a
 * new one. Only the single POST records tracking events with the request's user and device IMEI.
 * The batch POST, read and delete go straight to the service.
 */
package com.obroro.todohotelapi.controller;

import com.obroro.todohotelcommons.model.JLostAndFound;
import com.obroro.todohotelcommons.model.JUser;
import com.obroro.todohotelcommons.model.enums.EModule;
import com.obroro.todohotelcommons.model.enums.ESystem;
import com.obroro.todohotelmodel.model.JServiceLocator;
import com.obroro.todohotelmodel.model.service.JEventTrackerService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;

@Path("/lost-and-found")
public class JLostAndFoundController {

    private static final Logger log = Logger.getLogger(JLostAndFoundController.class);

    @GET
    public List<JLostAndFound> list() throws Exception {
        // An empty criteria map: this listing adds no filters of its own.
        Map<Long, Object> criteria = new HashMap<>();
        return JServiceLocator.getLostAndFoundService().readByCriteria(criteria);
    }

    @POST
    public Response create(JLostAndFound entity, @Context ContainerRequestContext request) throws Exception {
        JEventTrackerService eventTracker = JServiceLocator.getEventTrackerService();
        JUser user = (JUser) request.getProperty("request-user");
        String imei = (String) request.getProperty("request-device-imei");
        try {
            save(entity);
            String logDescription = "Achados e perdidos '" + entity.getItem() + "' criado com sucesso.";
            eventTracker.createOnBackend(entity.getRoom(), EModule.ROOM_EVENT, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
            log.info(logDescription);
        } catch (Exception ex) {
            // A null body fails inside save and reaches the second branch, which records the error
            // with no room.
            if (entity != null) {
                String logDescription = "Erro ao criar achados e perdidos " + entity.getItem() + ".";
                eventTracker.createOnBackend(entity.getRoom(), EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
                log.error(logDescription, ex);
            } else {
                String logDescription = "Erro ao criar achados e perdidos pois o item foi é inválido.";
                eventTracker.createOnBackend(null, EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
                log.error(logDescription, ex);
            }
            // Rethrown after the error event so the request still fails.
            throw ex;
        }
        // The new or reused id travels back in an object-id header, since the 201 reply carries no
        // body.
        return Response.status(Response.Status.CREATED).header("object-id", entity.getId()).build();
    }

    @GET
    @Path("/{id}")
    public Response readById(@PathParam("id") long id) throws Exception {
        JLostAndFound entity = JServiceLocator.getLostAndFoundService().readById(id);
        return Response.ok(entity).build();
    }

    @DELETE
    @Path("/{id}")
    public Response delete(@PathParam("id") long id) throws Exception {
        JServiceLocator.getLostAndFoundService().delete(id);
        return Response.noContent().build();
    }

    /**
     * Saves in list order with no event tracking. If one save throws, the remaining items are not
     * attempted, and items saved before it are not undone here.
     */
    @POST
    @Path("/multi")
    public Response createMulti(List<JLostAndFound> list) throws Exception {
        for (JLostAndFound aux : list) {
            save(aux);
        }
        return Response.status(Response.Status.CREATED).build();
    }

    private void save(JLostAndFound entity) throws Exception {
        // The cleaning ticket must be set, or getCleaningTicket().getId() throws. A second POST
        // for the same cleaning ticket overwrites the stored item instead of adding another.
        JLostAndFound lostAndFound = JServiceLocator.getLostAndFoundService().readByCleaningTicket(entity.getCleaningTicket().getId());
        if (lostAndFound == null) {
            JServiceLocator.getLostAndFoundService().create(entity);
        } else {
            // Copying the stored id makes update target the existing item, whatever id the body
            // carried.
            entity.setId(lostAndFound.getId());
            JServiceLocator.getLostAndFoundService().update(entity);
        }
    }
}
