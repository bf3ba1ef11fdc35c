/*
 * Keeps a single hotel preferences record and ties it to the application scheduler. Reading and
 * the scheduler refresh are marked @PermitAll; saving and deleting are not. Both saving and the
 * refresh call restart JAppScheduler with preferences, so scheduled jobs follow the stored
 * settings.
 */
package com.obroro.todohotelapi.controller;

import com.obroro.todohotelapi.job.scheduler.JAppScheduler;
import com.obroro.todohotelcommons.model.JHotelPreferences;
import com.obroro.todohotelmodel.model.JServiceLocator;

import javax.annotation.security.PermitAll;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

/**
 * Controller responsavel por tratar as requisicoes das preferencias do hotel.
 */
@Path("/hotel-preferences")
public class JHotelPreferencesController {

    @GET
    @PermitAll
    public JHotelPreferences readPreference() throws Exception {
        return JServiceLocator.getHotelPreferencesService().getPreferences();
    }

    @POST
    public Response savePreference(JHotelPreferences entity, @Context HttpServletRequest req) throws Exception {
        // When nothing is stored yet the body is created; otherwise it replaces the stored
        // preferences through update.
        if (JServiceLocator.getHotelPreferencesService().getPreferences() == null) {
            JServiceLocator.getHotelPreferencesService().create(entity);
        } else {
            JServiceLocator.getHotelPreferencesService().update(entity);
        }
        // The scheduler restarts with the body just received, not with a fresh read from the
        // service.
        JAppScheduler.getInstance(entity).restart();
        return Response.ok().build();
    }

    @DELETE
    public Response delete() throws Exception {
        JServiceLocator.getHotelPreferencesService().delete();
        return Response.noContent().build();
    }

    @GET
    @PermitAll
    @Path("/scheduler-update")
    public Response refreshScheduler() throws Exception {
        // Rereads the stored preferences, which may be null if none were saved, hands them to the
        // scheduler and answers {"message":"ok"}.
        JHotelPreferences preference = JServiceLocator.getHotelPreferencesService().getPreferences();
        JAppScheduler.getInstance(preference).restart();
        String json = new JSONObject().put("message", "ok").toString();
        return Response.ok(json).build();
    }
}
