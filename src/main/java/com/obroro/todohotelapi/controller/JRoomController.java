/*
 * Exposes room endpoints under /rooms. Most methods hand the request straight to a service fetched
 * from JServiceLocator: CRUD, filtered listing, a room's maintenance tickets, its next arrangement
 * types, and bulk creation by number. The appointed-status update ties several services together
 * in a fixed order. It logs the request, checks that a cleaning ticket exists today and resolves
 * the numbers to rooms. Then, for each room, it closes the last cleaning ticket, updates the room
 * from it and records tracker, dashboard and room events. The controller keeps no state and
 * fetches its services anew on every call.
 */
package com.obroro.todohotelapi.controller;

import com.obroro.todohotelapi.exception.JBadRequestException;
import com.obroro.todohotelcommons.model.JAppointedStatus;
import com.obroro.todohotelcommons.model.JCleaningTicket;
import com.obroro.todohotelcommons.model.JMaintenanceTicket;
import com.obroro.todohotelcommons.model.JRoom;
import com.obroro.todohotelcommons.model.JRoomEvent;
import com.obroro.todohotelcommons.model.JUser;
import com.obroro.todohotelcommons.model.enums.ECleaningStatus;
import com.obroro.todohotelcommons.model.enums.EModule;
import com.obroro.todohotelcommons.model.enums.EOccupationStatus;
import com.obroro.todohotelcommons.model.enums.ERoomCleaningStatus;
import com.obroro.todohotelcommons.model.enums.ESystem;
import com.obroro.todohotelcommons.util.JInputUtils;
import com.obroro.todohotelmodel.model.JServiceLocator;
import com.obroro.todohotelmodel.model.criteria.AArrangementCriteria;
import com.obroro.todohotelmodel.model.criteria.AMaintenanceTicketCriteria;
import com.obroro.todohotelmodel.model.criteria.ARoomCriteria;
import com.obroro.todohotelmodel.model.criteria.JCriteriaUtils;
import com.obroro.todohotelmodel.model.service.JCleaningTicketService;
import com.obroro.todohotelmodel.model.service.JEventTrackerService;
import com.obroro.todohotelmodel.model.service.JRoomEventService;
import com.obroro.todohotelmodel.model.service.JRoomService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.security.PermitAll;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.json.JSONObject;

@Path("/rooms")
@Consumes(MediaType.APPLICATION_JSON)
public class JRoomController {

   @GET
   @PermitAll
   public List<JRoom> list(@QueryParam("section") long sectionFk, @QueryParam("room-type") long roomTypeFk, @QueryParam("cleaning-status") ERoomCleaningStatus cleaningStatus, @QueryParam("room-status") EOccupationStatus roomStatus, @QueryParam("pin") String pin)
            throws Exception {
      // Section and room type filters are added only for positive ids, so the default 0 of an
      // absent long query parameter means no filter on them.
      Map<Long, Object> criteria = new HashMap<>();
      if (sectionFk > 0) {
         criteria.put(ARoomCriteria.HOTEL_SECTION_FK_EQ, sectionFk);
      }

      if (roomTypeFk > 0) {
         criteria.put(ARoomCriteria.ROOM_TYPE_FK_EQ, roomTypeFk);
      }

      // Pin, cleaning status and room status are always put, so a missing query parameter reaches
      // readByCriteria as a null value and that service decides how it is treated.
      criteria.put(ARoomCriteria.PINCODE_EQ, pin);
      criteria.put(ARoomCriteria.CLEANING_STATUS_EQ, cleaningStatus);
      criteria.put(ARoomCriteria.ROOM_STATUS_EQ, roomStatus);

      return JServiceLocator.getRoomService().readByCriteria(criteria);
   }

   @POST
   public Response create(JRoom entity, @Context HttpServletRequest req)
            throws Exception {
      JServiceLocator.getRoomService().create(entity);
      return Response.status(Status.CREATED).build();
   }

   @GET
   @Path("/{id}")
   public Response readById(@PathParam("id") long id) throws Exception {
      JRoom entity = JServiceLocator.getRoomService().readById(id);
      return Response.ok(entity).build();
   }

   @PUT
   @Path("/{id}")
   public Response update(@PathParam("id") long id, JRoom entity)
            throws Exception {
      // The path id overwrites any id in the body, so the URL alone decides which room is updated.
      entity.setId(id);
      JServiceLocator.getRoomService().update(entity);
      return Response.noContent().build();
   }

   @DELETE
   @Path("/{id}")
   public Response delete(@PathParam("id") long id) throws Exception {
      JServiceLocator.getRoomService().delete(id);
      return Response.noContent().build();
   }

   @GET
   @Path("/{id}/maintenance-tickets")
   public List<JMaintenanceTicket> getMaintenanceTickets(@PathParam("id") long id) throws Exception {

      // An id of zero is answered with a bad-request error before any query runs.
      if (id == 0) {
         throw new JBadRequestException("roomFk deve ser maior que zero");
      }

      Map<Long, Object> criteria = new HashMap<>();
      criteria.put(AMaintenanceTicketCriteria.ROOM_FK_EQ, id);
      // Tickets whose status equals 4 are left out of the result.
      criteria.put(AMaintenanceTicketCriteria.STATUS_NOT_EQ, 4);
      return JServiceLocator.getMaintenanceTicketService().readByCriteria(criteria);
   }

   @GET
   @Path("/{id}/arrangement-types")
   public Response getArrangementType(@PathParam("id") Long id) throws Exception {
      JRoom room = JServiceLocator.getRoomService().readById(id);
      // The room's next cleaning types become a Long array for the ID_IN criterion, so only
      // arrangement types whose ids appear in that set are returned.
      Set<Long> nextCleaningType = room.getNextCleaningType();
      Map<Long, Object> criteria = JCriteriaUtils.builder()
               .put(AArrangementCriteria.ID_IN, nextCleaningType.toArray(new Long[nextCleaningType.size()]))
               .build();
      return Response.ok(JServiceLocator.getArrangementTypeService().readByCriteria(criteria)).build();
   }

   @PUT
   @Path("/{numbers}/appointed-status/{appointedStatus}")
   public Response updateAppointedStatus(@PathParam("numbers") String numbers, @QueryParam("message") String message, @PathParam("appointedStatus") Long appointedStatusFk,
            @Context ContainerRequestContext request)
            throws Exception {
      JUser user = (JUser) request.getProperty("request-user");

      JEventTrackerService eventTrackerService = JServiceLocator.getEventTrackerService();
      // The raw numbers string is logged before any check, so the request leaves a tracker entry
      // even when it later fails or matches no rooms.
      eventTrackerService.createOnBackend(null, EModule.ROOM_EVENT, user, "Quartos recebidos para realização de modificação no status de apontamento: " + numbers, ESystem.WEB, ESystem.BACKEND, null);

      JCleaningTicketService cleaningTicketService = JServiceLocator.getCleaningTicketService();
      // With no cleaning ticket today the whole call ends with a 500, and no room or ticket is
      // touched.
      if (!cleaningTicketService.hasCleaningTicketToday()) {
         return Response.serverError().build();
      }

      // Input is parsed into a set, so a repeated number is handled once. Each entry goes through
      // new Integer, which throws NumberFormatException for a non-numeric value and ends the
      // request before any update.
      Integer[] rooms = JInputUtils
               .parseInputToSet(numbers)
               .stream()
               .map((number) -> new Integer(number))
               .toArray(Integer[]::new);

      Map<Long, Object> criteria = JCriteriaUtils.builder()
               .put(ARoomCriteria.ROOM_NUMBER_IN, rooms)
               .build();

      JRoomEventService roomEventService = JServiceLocator.getRoomEventService();
      // Only numbers that match an existing room come back, so unknown numbers are skipped without
      // error.
      for (JRoom room : JServiceLocator.getRoomService().readByCriteria(criteria)) {

         JCleaningTicket cleaningTicket = cleaningTicketService.getLastCleanFromRoom(room, true);
         if (cleaningTicket == null) {
            // Sem limpeza registrada para o quarto: nenhum evento é registrado.
            continue;
         }

         // The ticket is marked completed and given the appointed status read from the path id;
         // that status is read again on every pass of the loop.
         cleaningTicket.setCleaningStatus(ECleaningStatus.COMPLETED);
         JAppointedStatus status = JServiceLocator.getAppointedStatusService().readById(appointedStatusFk);
         cleaningTicket.setAppointedStatus(status);
         // The ticket is saved before updateRoomByCleaningTicket receives it. The dashboard
         // message then re-reads the ticket by id, so it carries the stored state rather than the
         // in-memory object.
         cleaningTicketService.update(cleaningTicket);

         JRoom updatedRoom = JServiceLocator.getRoomService().updateRoomByCleaningTicket(cleaningTicket, null);

         // The tracker event is written only when the ticket holds an appointed status. The room
         // event below is created either way, with whatever status was read.
         if (cleaningTicket.getAppointedStatus() != null) {
            eventTrackerService.createOnBackend(room, EModule.ROOM_EVENT, user, "Novo status de apontamento: " + cleaningTicket.getAppointedStatus().getName() + " | Novo status de limpeza: " + cleaningTicket.getCleaningStatus(), ESystem.BACKEND, ESystem.WEB, null);
         }

         JCleaningTicketController.sendUpdateDashboardMessage(cleaningTicketService.readById(cleaningTicket.getId()));

         // The room event records the room returned by the update, not the one read before it,
         // together with the user, the optional message and the status.
         roomEventService.create(new JRoomEvent(updatedRoom, user, message, status));
      }
      return Response.ok().build();
   }

   @POST
   @Path("/multi")
   public Response createMulti(String json) throws Exception {
      // The body must be a JSON object with a rooms field; org.json throws JSONException when it
      // is missing, ending the request before any room is created.
      JSONObject obj = new JSONObject(json);
      String rooms = obj.getString("rooms");

      JRoomService roomService = JServiceLocator.getRoomService();
      Set<String> numbers = JInputUtils.parseInputToSet(rooms);
      // Each distinct number becomes a new room with only its number set.
      for (String number : numbers) {
         JRoom room = new JRoom();
         room.setNumber(number);
         roomService.create(room);
      }
      return Response.ok().build();
   }
}
