/*
 * Response filter that changes the status of any GET response without an entity to 404, so a
 * resource that returns nothing reads as not found. Paths containing room-sync are excluded and
 * keep their original status.
 */
package com.obroro.todohotelapi.filter;

import java.io.IOException;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.ext.Provider;

//cria response 404 sempre que houver um get sem nenhuma entidade.
@Provider
public class JEntityNotFoundFilter implements ContainerResponseFilter {
    
    @Override
    public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) throws IOException {
        String uri = requestContext.getUriInfo().getPath();
        if (!responseContext.hasEntity() &&
                requestContext.getMethod().equals("GET") &&
                !uri.contains("room-sync"))
            responseContext.setStatus(404);
    }
}
