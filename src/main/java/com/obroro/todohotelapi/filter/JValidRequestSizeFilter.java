/*
 * Request filter that rejects multipart/form-data requests whose declared length exceeds 2097152
 * bytes (2 × 1024 × 1024) by throwing IllegalArgumentException. Requests of other content types
 * are not size-checked.
 */
package com.obroro.todohotelapi.filter;

import java.io.IOException;
import java.util.List;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

@Provider
public class JValidRequestSizeFilter implements ContainerRequestFilter {
    
    @Override
    public void filter(ContainerRequestContext requestContext) throws IOException {
        // JAX-RS reports -1 when the length is unknown, for example with chunked transfer, so such
        // uploads always pass this check.
        int length = requestContext.getLength();
        int maxLength = 2097152;
        
        List<String> contentTypeHeaders = requestContext.getHeaders().get(HttpHeaders.CONTENT_TYPE.toLowerCase());
        
        // Only the first Content-Type value is checked. contains is used because a multipart
        // header also carries a boundary parameter after the media type.
        if (contentTypeHeaders != null && contentTypeHeaders.size() > 0 && contentTypeHeaders.get(0).contains(MediaType.MULTIPART_FORM_DATA) && length > maxLength)
            throw new IllegalArgumentException("Tamanho maximo para uploads é 2MB");
    }
}
