/*
 * Request filter that only acts on paths containing room-sync. Such requests must carry an
 * Authorization header exactly equal to a fixed key, or they are aborted with an empty 401
 * response. Other paths pass through unchanged.
 */
package com.obroro.todohotelapi.filter;

import java.io.IOException;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
public class JRoomSyncAuthorizationFilter implements ContainerRequestFilter {
    
    @Override
    public void filter(ContainerRequestContext requestContext) throws IOException {
        String url = requestContext.getUriInfo().getPath();
        
        if(url.contains("room-sync")){
            String guestCenterKey = requestContext.getHeaderString("Authorization");
            
            // The null test runs first, so isEmpty and equals never see a null header.
            if (guestCenterKey == null ||
                    guestCenterKey.isEmpty() ||
                    !guestCenterKey.equals("ROOM_SYNC_API_KEY_PLACEHOLDER"))
                requestContext.abortWith(Response.status(Response.Status.UNAUTHORIZED).build());
        }
    }
}
