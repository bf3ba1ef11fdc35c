/*
 * Reports the API's status for monitoring without authentication, as a JSON object with the API
 * version, the project version as versionName and the current server time.
 */
package com.obroro.todohotelapi.controller;

import com.obroro.todohotelcommons.config.JConfig;

import javax.annotation.security.PermitAll;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * Controller resposavel por tratar as requisicoes do monitoramento da aplicacao.
 */
@Path("/status")
public class JMainController {

    @GET
    @PermitAll
    @Produces("application/json")
    public Response apiStatus(){
        JConfig config = JConfig.getInstance();
        // JSONObject writes the DateTime through its toString, so time appears as an ISO-8601
        // string in the JVM's default zone.
        String json = new JSONObject()
                .put("version", config.getApiVersion())
                .put("time", new DateTime())
                .put("versionName", config.getProjectVersion()).toString();
        return Response.ok(json).build();
    }
}
