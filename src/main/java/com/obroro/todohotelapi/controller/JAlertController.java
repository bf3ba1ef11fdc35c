/*
 * Lists alerts over REST. The alert service is also handed to ABaseController.
 */
package com.obroro.todohotelapi.controller;

import com.obroro.todohotelcommons.model.JAlert;
import com.obroro.todohotelmodel.model.JServiceLocator;

import java.util.List;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("/alerts")
public class JAlertController extends ABaseController<JAlert> {

    public JAlertController() {
        super(JServiceLocator.getAlertService());
    }

    /**
     * Missing idGt and visualized arrive as 0 and false because they are primitives, and limit
     * defaults to 100. All three go unchanged to readByMoreThanIdOrVisualized.
     */
    @GET
    public Response list(@QueryParam("idGt") long idGt,
            @QueryParam("visualized") boolean visualized,
            @QueryParam("limit") @DefaultValue("100") Long limit) throws Exception {

        List<JAlert> list = JServiceLocator.getAlertService()
                .readByMoreThanIdOrVisualized(idGt, visualized, limit);

        return Response.ok(list).build();
    }
}
