/*
 * Serves the checklist items of one cleaning ticket, whose id comes from the URL path and is fixed
 * per instance by the constructor. Listing, reading and bulk creation call the checklist-ticket
 * service with that id as filter or owner. After a bulk create, the room loses its pending
 * CHECKOUT cleaning type once every checkout-period item of the ticket is done. create, update,
 * updateMulti and delete answer 501 with a JSON message. readByCleaningTicket first tries to
 * generate the items from the cleaning ticket, then lists them.
 */
package com.obroro.todohotelapi.controller;

import com.obroro.todohotelapi.exception.JBadRequestException;
import com.obroro.todohotelcommons.model.JArrangementType;
import com.obroro.todohotelcommons.model.JCleaningChecklistTicket;
import com.obroro.todohotelcommons.model.JCleaningTicket;
import com.obroro.todohotelcommons.model.JRoom;
import com.obroro.todohotelmodel.model.JServiceLocator;
import com.obroro.todohotelmodel.model.criteria.ACleaningChecklistTicketCriteria;
import com.obroro.todohotelmodel.model.criteria.JCriteriaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;
import org.json.JSONObject;

@Path("/cleaning-tickets/{cleaningTicketFk}/cleaning-checklist-tickets")
public class JCleaningChecklistTicketController {

    /**
     * Set once from the path; every query and link in this class uses it.
     */
    private long cleaningTicketFk;
    
    private static final Logger LOG = Logger.getLogger(JCleaningChecklistTicketController.class);

    /**
     * Because the id is injected through the constructor, each instance serves one ticket. An id
     * of zero is refused with JBadRequestException before any handler runs.
     */
    public JCleaningChecklistTicketController(
            @PathParam("cleaningTicketFk")long cleaningTicketFk) {
        if(cleaningTicketFk == 0){
            throw new JBadRequestException("cleaningTicketFk deve ser maior que zero");
        }
        this.cleaningTicketFk = cleaningTicketFk;
    }
  
    @GET
    public Response list()throws Exception{
        // Criteria maps are keyed by long constants from ACleaningChecklistTicketCriteria; only
        // the ticket filter is set here.
        Map<Long, Object> criteria = new HashMap<>();
        criteria.put(ACleaningChecklistTicketCriteria.CLEANING_TICKET_FK_EQ,
                cleaningTicketFk);
        List<JCleaningChecklistTicket> list =
                JServiceLocator.getCleaningChecklistTicketService()
                    .readByCriteria(criteria);
        return Response.ok(list).build();
    }

    /**
     * Ainda não implementado.
     */
    @POST
    public Response create(JCleaningChecklistTicket entity,
            @Context HttpServletRequest req) throws Exception {
        return Response.status(Response.Status.NOT_IMPLEMENTED)
                .entity(new JSONObject().put("msg", "Não Implementado")).build();
    }

    @POST
    @Path("/multi")
    public Response createMulti(List<JCleaningChecklistTicket> tickets) 
            throws Exception{
        // Every item is linked to this ticket before being persisted, so a cleaningTicket sent in
        // the body is replaced.
        List<JCleaningChecklistTicket> newList = setCleaningTicket(tickets);
        JServiceLocator.getCleaningChecklistTicketService().createMulti(newList);
        
        // The builder is reused: the second count keeps the ticket and checkout-period filters and
        // adds DONE_EQ false.
        JCriteriaUtils.Builder builder = JCriteriaUtils.builder()
            .put(ACleaningChecklistTicketCriteria.CLEANING_TICKET_FK_EQ,
                    cleaningTicketFk)
            .put(ACleaningChecklistTicketCriteria.PERIOD_CHECKOUT, true);
        
        //verificar se ha alguma pendencia do CHECKOUT
        if(JServiceLocator.getCleaningChecklistTicketService()
                .countByCriteria(builder.build()) > 0){
            
            // For example, with 3 checkout items all done, the first count is 3 and the second is
            // 0, so CHECKOUT is removed. If 1 is still undone, the second count is 1 and the room
            // keeps it. With no checkout items at all, the room is not touched.
            builder.put(ACleaningChecklistTicketCriteria.DONE_EQ, false);
            
            if(JServiceLocator.getCleaningChecklistTicketService()
                    .countByCriteria(builder.build()) == 0){
                
                // Atualizar o proximo tipo de limpeza do quarto
                JRoom room = JServiceLocator.getCleaningTicketService()
                        .readById(cleaningTicketFk).getRoom();
                // The collection is changed in place and then saved back by room id. Removing a
                // type that is absent leaves it unchanged.
                room.getNextCleaningType().remove(JArrangementType.CHECKOUT);

                JServiceLocator.getRoomService().updateNextCleaningType(
                        room.getNextCleaningType(), room.getId());
            }
        }
        
        return Response.ok().build();
    }

    @GET
    @Path("/{id}")
    public Response readById(@PathParam("id") long id) throws Exception {
        // The item id and this ticket id are both passed to the service.
        JCleaningChecklistTicket entity = 
                JServiceLocator.getCleaningChecklistTicketService()
                .readById(id, cleaningTicketFk);
        return Response.ok(entity).build();
    }

    /**
     * Ainda não implementado.
     */
    @PUT
    @Path("/{id}")
    public Response update(@PathParam("id") long id, 
                JCleaningChecklistTicket entity) throws Exception {
        return Response.status(Response.Status.NOT_IMPLEMENTED)
                .entity(new JSONObject().put("msg", "Não Implementado")).build();
    }
    
    /**
     * Ainda não implementado.
     */
    @PUT
    @Path("/multi")
    public Response updateMulti(List<JCleaningChecklistTicket> tickets) 
            throws Exception{
        return Response.status(Response.Status.NOT_IMPLEMENTED)
                .entity(new JSONObject().put("msg", "Não Implementado")).build();
    }

    /**
     * Ainda não implementado.
     */
    @DELETE
    @Path("/{id}")
    public Response delete(@PathParam("id")long id) throws Exception{
        return Response.status(Response.Status.NOT_IMPLEMENTED)
                .entity(new JSONObject().put("msg", "Não Implementado")).build();
    }
    
    /**
     * Builds a ticket holding only the id, enough to link items without loading the ticket.
     */
    public JCleaningTicket getCleaningTicket() {
        JCleaningTicket ticket = new JCleaningTicket();
        ticket.setId(cleaningTicketFk);
        return ticket;
    }

    /**
     * Trata a lista de JCleaningChecklistTickeet para setar
     * o JCleaningTicket amarrado
     * @param list
     *      a lista a ser tratado
     * @return
     *      retorna a lista alterada
     */
    private List<JCleaningChecklistTicket> setCleaningTicket(List<JCleaningChecklistTicket> list){
        // The copy is shallow: the same item objects are changed, so the caller's list also sees
        // the link.
        List<JCleaningChecklistTicket> newList = new ArrayList<>(list);
        JCleaningTicket cleaningTicket = getCleaningTicket();
        for (JCleaningChecklistTicket aux : newList) {
            aux.setCleaningTicket(cleaningTicket);
        }
        return newList;
    }
    
    /**
     * Tenta criar os tickets de checklist a partir do ticket de limpeza
     * e retorna a listagem dos tickets do mesmo. Falhas na criação são
     * apenas registradas em log.
     */
    @GET
    @Path("/by-cleaning-ticket")
    public Response readByCleaningTicket() throws Exception{
        JCleaningTicket cleaningTicket = JServiceLocator
                .getCleaningTicketService().readById(cleaningTicketFk);
        
        // When no ticket exists for the id, creation is skipped and the list below is still
        // returned.
        if(cleaningTicket != null){
            try{
                JServiceLocator.getCleaningChecklistTicketService()
                        .createFromCleaningTicket(cleaningTicket);
            }catch(Exception e){
                // Failures are logged only at debug level and do not stop the listing, so items
                // that already exist are still returned.
                LOG.debug(e.getMessage(), e);
            }
            
        }
        Map<Long, Object> criteria = new HashMap<>();
        criteria.put(ACleaningChecklistTicketCriteria.CLEANING_TICKET_FK_EQ,
                cleaningTicketFk);
        List<JCleaningChecklistTicket> list = 
                JServiceLocator.getCleaningChecklistTicketService()
                .readByCriteria(criteria);
        return Response.ok(list).build();
    }
}
