package com.obroro.todohotelapi.filter;

import com.obroro.todohotelapi.util.JRequestUtils;

import java.io.IOException;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.apache.log4j.Logger;
import org.json.JSONObject;

@Provider
public class JLogFilter implements ContainerResponseFilter {
    
    public static final Logger LOGGER = Logger.getLogger(JLogFilter.class);
    
    @Override
    public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) throws IOException {
        // Each log line has the form "<url>  |  <status>".
        String log = JRequestUtils.getUrl(requestContext);
        
        log += "  |  " + responseContext.getStatus();
        
        if (responseContext.getStatusInfo().getFamily().equals(Response.Status.Family.SERVER_ERROR) && (responseContext.getEntity() == null || responseContext.getEntity() instanceof Throwable)) {
            LOGGER.error(log);
            // A 5xx response with no entity or a Throwable entity is logged, then given a generic JSON
            // body so no exception details reach the client; a message set by a handler is kept.
            LOGGER.error("Exception não tratada", (Throwable)responseContext.getEntity());
            
            responseContext.setEntity(new JSONObject()
                    .put("status", 500)
                    .put("message", "Ops.. Algo de errado aconteceu")
                    .toString());
        } else if (!log.contains("/status"))
            LOGGER.info(log);
    }
}
