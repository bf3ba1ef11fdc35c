/*
 * Serves minibar checklist tickets nested under one cleaning ticket. The constructor resolves the
 * path's cleaningTicketFk once, and every method scopes its reads, writes and deletes to that
 * parent. The create paths attach the parent, store the tickets and then forward them to
 * JGuestCenter together with the room number and the cleaning user's registration. The write paths
 * record an event-tracker entry for success or error. On error they rethrow, so the client still
 * sees the failure.
 */
package com.obroro.todohotelapi.controller;

import com.obroro.todohotelapi.exception.JBadRequestException;
import com.obroro.todohotelcommons.model.JCleaningTicket;
import com.obroro.todohotelcommons.model.JMinibarChecklistTicket;
import com.obroro.todohotelcommons.model.JUser;
import com.obroro.todohotelcommons.model.enums.EModule;
import com.obroro.todohotelcommons.model.enums.ESystem;
import com.obroro.todohotelmodel.guestcenter.JGuestCenter;
import com.obroro.todohotelmodel.model.JServiceLocator;
import com.obroro.todohotelmodel.model.criteria.AMinibarTicketCriteria;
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

@Path("/cleaning-tickets/{cleaningTicketFk}/minibar-tickets")
public class JMinibarTicketController {

	private static final Logger log = Logger.getLogger(JCleaningTicketController.class);
	/**
	 * The parent ticket loaded by the constructor. It may be null when no ticket has that id,
	 * which is the case the catch blocks branch on.
	 */
	private JCleaningTicket cleaningTicket;

	public JMinibarTicketController(@PathParam("cleaningTicketFk") long cleaningTicketFk) throws Exception {
		if (cleaningTicketFk == 0) {
			throw new JBadRequestException();
		}

		cleaningTicket = JServiceLocator.getCleaningTicketService().readById(cleaningTicketFk);
	}

	@GET
	public List<JMinibarChecklistTicket> list() throws Exception {
		Map<Long, Object> criteria = new HashMap<>();
		criteria.put(AMinibarTicketCriteria.CLEANING_TICKET_FK_EQ, cleaningTicket.getId());
		List<JMinibarChecklistTicket> list = JServiceLocator.getMinibarTicketService().readByCriteria(criteria);
		return list;
	}

	/**
	 * Order matters: attach the parent, store all tickets, forward them to the guest center, then
	 * log. A failure at any step records an ERROR event, with the room when the parent was found,
	 * and rethrows. Tickets already stored are not undone here.
	 */
	@POST
	@Path("/multi")
	public Response createMulti(List<JMinibarChecklistTicket> tickets, @Context ContainerRequestContext request)
			throws Exception {
		JEventTrackerService eventTracker = JServiceLocator.getEventTrackerService();
		JUser user = (JUser) request.getProperty("request-user");
		String imei = (String) request.getProperty("request-device-imei");

		try {
			List<JMinibarChecklistTicket> newList = setCleaningTicket(tickets);

			JServiceLocator.getMinibarTicketService().createMulti(newList);
			String roomNumber = cleaningTicket.getRoom().getNumber();
			String registration = cleaningTicket.getUser().getRegistration(4);

			// Passes the original list. setCleaningTicket copied only the list, not its elements,
			// so these same objects already carry the parent.
			new JGuestCenter().sendMinibarTickets(roomNumber, registration, tickets.toArray(new JMinibarChecklistTicket[tickets.size()]));

			String logDescription = "Lista de tickets de frigobar para quarto criada com sucesso.";
			eventTracker.createOnBackend(cleaningTicket.getRoom(), EModule.ROOM_EVENT, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
			log.info(logDescription);
		} catch (Exception ex) {
			if (cleaningTicket != null) {
				String logDescription = "Erro ao criar lista de tickets de frigobar para  quarto.";
				eventTracker.createOnBackend(cleaningTicket.getRoom(), EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
				log.error(logDescription, ex);
			} else {
				String logDescription = "Erro ao criar lista de tickets de frigobar pois o quarto não foi encontrado no sistema.";
				eventTracker.createOnBackend(null, EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
				log.error(logDescription, ex);
			}

			throw ex;
		}

		return Response.ok().build();
	}

	/**
	 * Same flow as createMulti for a single ticket; on success it answers 201 with no body.
	 */
	@POST
	public Response create(JMinibarChecklistTicket entity, @Context ContainerRequestContext request) throws Exception {
		JEventTrackerService eventTracker = JServiceLocator.getEventTrackerService();
		JUser user = (JUser) request.getProperty("request-user");
		String imei = (String) request.getProperty("request-device-imei");

		try {
			entity.setCleaningTicket(cleaningTicket);
			JServiceLocator.getMinibarTicketService().create(entity);
			String roomNumber = cleaningTicket.getRoom().getNumber();
			String registration = cleaningTicket.getUser().getRegistration(4);

			new JGuestCenter().sendMinibarTickets(roomNumber, registration, entity);

			String logDescription = "Ticket de frigobar para quarto  criado com sucesso.";
			eventTracker.createOnBackend(cleaningTicket.getRoom(), EModule.ROOM_EVENT, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
			log.info(logDescription);
		} catch (Exception ex) {
			if (cleaningTicket != null) {
				String logDescription = "Erro na criação do ticket de frigobar para quarto.";
				eventTracker.createOnBackend(cleaningTicket.getRoom(), EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
				log.error(logDescription, ex);
			} else {
				String logDescription = "Erro na criação do ticket de frigobar para quarto.";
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
		// The parent id is passed with the ticket id so the lookup is scoped to this cleaning
		// ticket.
		JMinibarChecklistTicket entity = JServiceLocator.getMinibarTicketService().readById(id, cleaningTicket.getId());
		return Response.ok(entity).build();
	}

	@PUT
	@Path("/{id}")
	public Response update(@PathParam("id") long id, JMinibarChecklistTicket entity,
			@Context ContainerRequestContext request) throws Exception {
		JEventTrackerService eventTracker = JServiceLocator.getEventTrackerService();
		JUser user = (JUser) request.getProperty("request-user");
		String imei = (String) request.getProperty("request-device-imei");

		try {
			// The id from the path overrides any id in the body, and the parent is forced to this
			// cleaning ticket, so the body cannot move the ticket to another parent.
			entity.setId(id);
			entity.setCleaningTicket(cleaningTicket);
			JServiceLocator.getMinibarTicketService().update(entity);

			String logDescription = "Ticket de frigobar para quarto atualizado com sucesso.";
			eventTracker.createOnBackend(cleaningTicket.getRoom(), EModule.ROOM_EVENT, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
			log.info(logDescription);
		} catch (Exception ex) {
			if (cleaningTicket != null) {
				String logDescription = "Erro na atualização do ticket de frigobar para quarto.";
				eventTracker.createOnBackend(cleaningTicket.getRoom(), EModule.ERROR, user, logDescription, ESystem.BACKEND, ESystem.ROOM_MAID, imei);
				log.error(logDescription, ex);
			} else {
				String logDescription = "Erro na atualização do ticket de frigobar pois o quarto não foi encontrado no sistema.";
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
		// Deletion is scoped by the parent id, as readById is.
		JServiceLocator.getMinibarTicketService().delete(id, cleaningTicket.getId());
		return Response.noContent().build();
	}

	/**
	 * Returns a new list holding the same ticket objects, each with its parent set to this
	 * cleaning ticket.
	 */
	private List<JMinibarChecklistTicket> setCleaningTicket(List<JMinibarChecklistTicket> list) {
		List<JMinibarChecklistTicket> newList = new ArrayList<JMinibarChecklistTicket>(list);
		for (JMinibarChecklistTicket aux : newList) {
			aux.setCleaningTicket(cleaningTicket);
		}
		return newList;
	}
}
