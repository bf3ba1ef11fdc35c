/*
 * Exposes cleaning checklists over REST: a GET open to everyone through @PermitAll returns what
 * the checklist service reads with null criteria.
 */
package com.obroro.todohotelapi.controller;

import com.obroro.todohotelcommons.model.JCleaningChecklist;
import com.obroro.todohotelmodel.model.JServiceLocator;

import javax.annotation.security.PermitAll;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

@Path("/cleaning-checklists")
public class JCleaningChecklistController 
        extends ABaseController<JCleaningChecklist>{

    public JCleaningChecklistController() {
        super(JServiceLocator.getCleaningChecklistService());
    }
    
    @GET
    @PermitAll
    public Response list() throws Exception {
        return Response.ok(service.readByCriteria(null)).build();
    }
}
