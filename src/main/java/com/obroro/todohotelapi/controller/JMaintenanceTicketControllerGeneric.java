/*
 * Lists maintenance tickets without a room in the path and creates a batch of tickets in one call,
 * both through the maintenance ticket service.
 */
package com.obroro.todohotelapi.controller;

import com.obroro.todohotelcommons.model.JMaintenanceTicket;
import com.obroro.todohotelmodel.model.JServiceLocator;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

@Path("/maintenance-tickets")
public class JMaintenanceTicketControllerGeneric {

    @GET
    public List<JMaintenanceTicket> findAll() throws Exception {
        // Passes null as the criteria, leaving the selection entirely to the service.
        return JServiceLocator.getMaintenanceTicketService().readByCriteria(null);
    }

    @POST
    @Path("/multi")
    public Response createMulti(List<JMaintenanceTicket> tickets) throws Exception {
        // Answers 201 with the list of ids the service returns for the created tickets.
        List<Long> idList = JServiceLocator.getMaintenanceTicketService().createMulti(tickets);
        return Response.status(Response.Status.CREATED).entity(idList).build();
    }
}
