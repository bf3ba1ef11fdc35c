/*
 * Unchecked JAX-RS exception that, when thrown from a resource, makes the runtime answer with
 * status 400 and a plain-text message as the body.
 */
package com.obroro.todohotelapi.exception;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class JBadRequestException extends WebApplicationException {
    
    /**
     * With no argument the body is a fixed message saying cleaningTicketFk must be greater than
     * zero.
     */
    public JBadRequestException() {
        super(Response.status(Response.Status.BAD_REQUEST).entity("cleaningTicketFk deve ser maior que zero.").build());
    }
    
    public JBadRequestException(String msg) {
        super(Response.status(Response.Status.BAD_REQUEST).entity(msg).build());
    }
}
