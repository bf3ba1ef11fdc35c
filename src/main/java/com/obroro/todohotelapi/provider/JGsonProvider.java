/*
 * Serves as the JAX-RS reader and writer for JSON bodies, using one shared Gson instance. The
 * runtime asks isReadable or isWriteable first, then calls readFrom or writeTo with the entity
 * stream. Reading always decodes UTF-8 into the declared generic type. Writing sends String and
 * JSONObject bodies as they are and runs everything else through Gson.
 */
package com.obroro.todohotelapi.provider;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.json.JSONObject;

/**
 * Le e escreve JSON com o Gson, pelos campos dos objetos, em snake_case. Texto (String ou JSONObject) ja e JSON e
 * sai como esta.
 */
@Provider
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class JGsonProvider implements MessageBodyReader<Object>, MessageBodyWriter<Object> {

    /**
     * With LOWER_CASE_WITH_UNDERSCORES a field named checkInDate travels as check_in_date, and
     * sendedPms as sended_pms, in both directions.
     */
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // String bodies are refused so the runtime's own text reader takes them, and every other
        // type is parsed by Gson.
        return type != String.class;
    }

    @Override
    public Object readFrom(Class<Object> type, Type genericType, Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws IOException {
        // The body is always decoded as UTF-8, whatever charset the request declares.
        Reader reader = new InputStreamReader(entityStream, StandardCharsets.UTF_8);
        // Passing genericType rather than the raw class keeps element types, so a List of JRoom
        // comes back as JRoom objects and not as maps.
        return GSON.fromJson(reader, genericType);
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Accepting every type means any object a resource returns under a JSON media type is
        // written here.
        return true;
    }

    @Override
    public long getSize(Object o, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Returning -1 tells the runtime the length is unknown, so it does not set Content-Length
        // from this provider.
        return -1;
    }

    @Override
    public void writeTo(Object o, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException {
        Writer writer = new OutputStreamWriter(entityStream, StandardCharsets.UTF_8);
        // Text that is already JSON is written with toString, because Gson would otherwise wrap a
        // String in quotes and escape it a second time.
        if (o instanceof String || o instanceof JSONObject) {
            writer.write(o.toString());
        } else {
            GSON.toJson(o, genericType, writer);
        }
        // The writer is flushed so the characters buffered in OutputStreamWriter reach the stream,
        // but it is not closed, because the runtime owns the entity stream.
        writer.flush();
    }
}
