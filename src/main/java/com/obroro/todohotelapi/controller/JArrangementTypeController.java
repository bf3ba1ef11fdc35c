/*
 * Exposes arrangement types over REST: a GET open to everyone through @PermitAll returns what the
 * arrangement-type service reads with null criteria.
 */
package com.obroro.todohotelapi.controller;

import com.obroro.todohotelcommons.model.JArrangementType;
import com.obroro.todohotelmodel.model.JServiceLocator;

import javax.annotation.security.PermitAll;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

@Path("/arrangement-types")
public class JArrangementTypeController extends ABaseController<JArrangementType>
{

    public JArrangementTypeController()
    {
        super(JServiceLocator.getArrangementTypeService());
    }

    @GET
    @PermitAll
    public Response list() throws Exception
    {
        return Response.ok(service.readByCriteria(null)).build();
    }
}
