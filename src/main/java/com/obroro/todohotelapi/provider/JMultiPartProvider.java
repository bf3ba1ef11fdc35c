/*
 * Registers Jersey's MultiPartFeature when the runtime enables this feature, so multipart bodies
 * can be read.
 */
package com.obroro.todohotelapi.provider;

import javax.ws.rs.core.Feature;
import javax.ws.rs.core.FeatureContext;
import javax.ws.rs.ext.Provider;

import org.glassfish.jersey.media.multipart.MultiPartFeature;

/**
 * Liga o envio de arquivos (multipart/form-data), que a busca por anotacoes nao encontra sozinha.
 */
@Provider
public class JMultiPartProvider implements Feature {

    @Override
    public boolean configure(FeatureContext context) {
        context.register(MultiPartFeature.class);
        // Returning true reports that the feature was enabled.
        return true;
    }
}
