/*
 * Exposes discrepancies at /discrepancies: a filtered list, a read by id, and create, update and
 * delete. The list builds a criteria map from a type and an inclusive time window, which the today
 * flag can replace with the current local day. Create, update and delete bracket their service
 * call with tracker events in the same order: a ROOM_MAID to BACKEND "received" entry, the call,
 * then a BACKEND to ROOM_MAID success entry. On any exception they record an ERROR event for the
 * entity's room, or a null room, log it and rethrow. Create answers with the stored id in a small
 * JSON body.
 */
package com.obroro.todohotelapi.controller;

import com.obroro.todohotelcommons.model.JDiscrepancy;
import com.obroro.todohotelcommons.model.JUser;
import com.obroro.todohotelcommons.model.enums.EModule;
import com.obroro.todohotelcommons.model.enums.ESystem;
import com.obroro.todohotelmodel.model.JServiceLocator;
import com.obroro.todohotelmodel.model.criteria.ADiscrepancyCriteria;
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
import org.json.JSONObject;

@Path("/discrepancies")
public class JDiscrepancyController {

    private static final Logger log = Logger.getLogger(JDiscrepancyController.class);

    @GET
    public List<JDiscrepancy> list(@QueryParam("type") JDiscrepancy.Type type, @QueryParam("dateLt") long dateLt, @QueryParam("dateGt") long dateGt, @QueryParam("today") boolean today) throws Exception {
        Map<Long, Object> criteria = new HashMap<>();
        criteria.put(ADiscrepancyCriteria.TYPE_EQ, type);

        // today overrides both bounds with the server's local day: start of today to the last
        // millisecond before tomorrow, so an item at exactly the next midnight is not today's.
        if(today){
            dateGt = new DateTime().withTimeAtStartOfDay().getMillis();
            dateLt = new DateTime().plusDays(1).withTimeAtStartOfDay().getMillis() - 1;
        }

        // dateGt goes to the GE key and dateLt to the LE key, so both ends are inclusive despite
        // the names; with today set at 14:30 local time, the window runs from that day's
        // 00:00:00.000 to 23:59:59.999.
        criteria.put(ADiscrepancyCriteria.DATE_TIME_GE, dateGt);
        criteria.put(ADiscrepancyCriteria.DATE_TIME_LE, dateLt);

        List<JDiscrepancy> list = JServiceLocator.getDiscrepancyService().readByCriteria(criteria);
        return list;
    }

    @POST
    public Response create(JDiscrepancy entity, @Context ContainerRequestContext request) throws Exception {
        JEventTrackerService eventTracker = JServiceLocator.getEventTrackerService();
        JUser user = (JUser) request.getProperty("request-user");
        String userImei = (String) request.getProperty("request-device-imei");
        try{
            String logDescription = "Recebido discrepância do quarto no backend.";
            // The room comes from the request body, not from a lookup.
            eventTracker.createOnBackend(entity.getRoom(), EModule.ROOM_EVENT, user, logDescription, ESystem.ROOM_MAID, ESystem.BACKEND, userImei);
            log.info(logDescription);

            JServiceLocator.getDiscrepancyService().create(entity);

            logDescription = "Discrepância para o quarto registrada no backend com sucesso.";
            eventTracker.createOnBackend(entity.getRoom(), EModule.ROOM_EVENT, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, userImei);
            log.info(logDescription);
        }catch(Exception ex){
            // Picks the error event's room: the entity's room when the body was bound, otherwise a
            // null room, before rethrowing.
            if(entity != null){
                String logDescription = "Erro na criação da discrepância para quarto.";
                eventTracker.createOnBackend(entity.getRoom(), EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, userImei);
                log.error(logDescription, ex);
            }else{
                String logDescription = "Erro na criação da discrepância pois o quarto não foi encontrado no sistema.";
                eventTracker.createOnBackend(null, EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, userImei);
                log.error(logDescription, ex);
            }
            throw ex;
        }
        // The id is read from the entity after the service call returns and is sent as
        // {"server_id": id} with type application/json and status 201.
        return Response.status(Response.Status.CREATED).entity(new JSONObject().put("server_id", entity.getId()).toString()).type("application/json").build();
    }

    @GET
    @Path("/{id}")
    public Response readById(@PathParam("id") long id) throws Exception {
        JDiscrepancy discrepancy = JServiceLocator.getDiscrepancyService().readById(id);
        return Response.ok(discrepancy).build();
    }

    @PUT
    @Path("/{id}")
    public Response update(@PathParam("id") long id, JDiscrepancy entity, @Context ContainerRequestContext request) throws Exception {
        JEventTrackerService eventTracker = JServiceLocator.getEventTrackerService();
        JUser user = (JUser) request.getProperty("request-user");
        String userImei = (String) request.getProperty("request-device-imei");
        try{
            // The room number is read from the body here, so the body must carry a room, or the
            // request fails through the error branch.
            String logDescription = "Recebido discrepância para o quarto " + entity.getRoom().getNumber() + " no backend.";
            eventTracker.createOnBackend(entity.getRoom(), EModule.ROOM_EVENT, user, logDescription, ESystem.ROOM_MAID, ESystem.BACKEND, userImei);
            log.info(logDescription);

            // The path id replaces any id in the body, so the URL chooses the record to update.
            entity.setId(id);
            JServiceLocator.getDiscrepancyService().update(entity);

            logDescription = "Discrepância para o quarto " + entity.getRoom().getNumber() + " atualizada com sucesso.";
            eventTracker.createOnBackend(entity.getRoom(), EModule.ROOM_EVENT, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, userImei);
            log.info(logDescription);
        }catch(Exception ex){
            if(entity != null){
                String logDescription = "Erro na atualização da discrepância para o quarto.";
                eventTracker.createOnBackend(entity.getRoom(), EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, userImei);
                log.error(logDescription, ex);
            }else{
                String logDescription = "Erro na atualização da discrepância pois o quarto não foi encontrado em nosso sistema.";
                eventTracker.createOnBackend(null, EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, userImei);
                log.error(logDescription, ex);
            }
            throw ex;
        }
        return Response.noContent().build();
    }

    @DELETE
    @Path("/{id}")
    public Response delete(@PathParam("id") long id, @Context ContainerRequestContext request) throws Exception {
        JEventTrackerService eventTracker = JServiceLocator.getEventTrackerService();
        // The stored discrepancy is read first so that its room can be attached to the tracker
        // events; this read sits outside the try, so if it throws, no error event is recorded.
        JDiscrepancy entity = JServiceLocator.getDiscrepancyService().readById(id);

        JUser user = (JUser) request.getProperty("request-user");
        String userImei = (String) request.getProperty("request-device-imei");
        try{
            String logDescription = "Recebido discrepância para ser deletada do quarto.";
            eventTracker.createOnBackend(entity.getRoom(), EModule.ROOM_EVENT, user, logDescription, ESystem.ROOM_MAID, ESystem.BACKEND, userImei);
            log.info(logDescription);

            // Removes by id alone; the entity read above only supplies the room for the events.
            JServiceLocator.getDiscrepancyService().delete(id);

            logDescription = "Discrepância do quarto deletada com sucesso.";
            eventTracker.createOnBackend(entity.getRoom(), EModule.ROOM_EVENT, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, userImei);
            log.info(logDescription);
        }catch(Exception ex){
            if(entity != null){
                String logDescription = "Erro ao deletar a discrepância do quarto.";
                eventTracker.createOnBackend(entity.getRoom(), EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, userImei);
                log.error(logDescription, ex);
            }else{
                String logDescription = "Erro ao deletar a discrepância pois o quarto não foi encontrado em nosso sistema.";
                eventTracker.createOnBackend(null, EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, userImei);
                log.error(logDescription, ex);
            }
            throw ex;
        }
        // 204 No Content on success.
        return Response.noContent().build();
    }

}
