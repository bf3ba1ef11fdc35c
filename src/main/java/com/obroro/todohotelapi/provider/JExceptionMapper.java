/*
 * Maps every Throwable that escapes a resource or filter to a response, so no raw error reaches
 * the JAX-RS runtime.
 */
package com.obroro.todohotelapi.provider;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Entrega ao JLogFilter a excecao nao tratada de um recurso ou filtro, como entidade de uma resposta 500: ele a
 * registra no log e responde a mensagem generica. Uma WebApplicationException mantem a propria resposta (404, 405...).
 */
@Provider
public class JExceptionMapper implements ExceptionMapper<Throwable> {

    @Override
    public Response toResponse(Throwable exception) {
        // This check runs first so that the 404, 405 and other status responses the runtime builds
        // as exceptions pass through unchanged instead of becoming 500.
        if (exception instanceof WebApplicationException) {
            return ((WebApplicationException) exception).getResponse();
        }
        // The entity is the exception object itself, not a message string, typed as JSON.
        return Response.serverError().type(MediaType.APPLICATION_JSON).entity(exception).build();
    }
}
