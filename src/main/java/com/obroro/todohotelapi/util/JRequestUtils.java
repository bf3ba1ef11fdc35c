/*
 * Formats a request's method, path and any query string as one log line, such as "GET  |
 * /rooms?floor=2".
 */
package com.obroro.todohotelapi.util;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.UriInfo;

public class JRequestUtils {

    public static String getUrl(ContainerRequestContext requestContext) {

        UriInfo uriInfo = requestContext.getUriInfo();

        String log = requestContext.getMethod() + "  |  " + "/" + uriInfo.getPath();
        String query = uriInfo.getRequestUri().getQuery();
        // When there is no query, no question mark is appended.
        log += query != null ? "?" + query : "";

        return log;

    }

}
