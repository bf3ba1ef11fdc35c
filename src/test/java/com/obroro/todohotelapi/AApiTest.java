/*
 * Base for API tests. Each test class deploys the application as a servlet on an embedded Grizzly
 * container and talks to it through a client that can send multipart bodies. A local HTTP server,
 * started when the class is first initialized, captures push requests into PUSHES. Helpers build
 * requests carrying a fresh JWT for a user id, create rooms directly through the services and run
 * raw SQL on the test database.
 */
package com.obroro.todohotelapi;

import com.obroro.todohotelcommons.model.JUser;
import com.obroro.todohotelcommons.model.enums.ERoomCleaningStatus;
import com.obroro.todohotelcommons.model.JRoom;
import com.obroro.todohotelmodel.model.JServiceLocator;
import com.obroro.todohotelmodel.model.service.ABaseService;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.media.multipart.file.StreamDataBodyPart;
import org.glassfish.jersey.servlet.ServletContainer;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.test.DeploymentContext;
import org.glassfish.jersey.test.JerseyTest;
import org.glassfish.jersey.test.ServletDeploymentContext;
import org.glassfish.jersey.test.grizzly.GrizzlyWebTestContainerFactory;
import org.glassfish.jersey.test.spi.TestContainerFactory;
import org.joda.time.DateTime;

/**
 * The API as the container joins it (JApplication and the package scan) on the test database, with a push
 * endpoint on this machine that keeps every body the API posts.
 */
public abstract class AApiTest extends JerseyTest {

    /** Bodies posted to the push endpoint, oldest first. */
    protected static final List<String> PUSHES = new CopyOnWriteArrayList<>();

    static {
        try {
            // Port 0 lets the operating system pick a free port, which is read back below to build
            // the URL.
            HttpServer push = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            push.createContext("/fcm/send", exchange -> {
                PUSHES.add(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                // Every request gets status 200 with a fixed JSON body. The length passed to
                // sendResponseHeaders must match the bytes written.
                byte[] answer = "{\"message_id\":1}".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            });
            push.start();
            // Set during class initialization, so the property is in place before any test sends a
            // request.
            System.setProperty("todohotel.push.url", "http://127.0.0.1:" + push.getAddress().getPort() + "/fcm/send");
        } catch (IOException e) {
            // Wrapped because a static initializer cannot throw a checked exception; the class
            // then fails to load.
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] readAll(java.io.InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Stops when read no longer returns a positive count, which with a 4096-byte buffer means
        // end of stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Override
    protected TestContainerFactory getTestContainerFactory() {
        // ServletDeploymentContext needs a servlet-capable container, which this factory provides.
        return new GrizzlyWebTestContainerFactory();
    }

    @Override
    protected void configureClient(ClientConfig config) {
        // Lets the client write the FormDataMultiPart bodies that upload builds.
        config.register(MultiPartFeature.class);
    }

    @Override
    protected DeploymentContext configureDeployment() {
        // Loads the application class and also scans this package for resources and providers.
        ResourceConfig config = ResourceConfig.forApplicationClass(JApplication.class).packages("com.obroro.todohotelapi");
        return ServletDeploymentContext.forServlet(new ServletContainer(config)).build();
    }

    /** A request with a valid token of the user with this id (0 is the seeded admin). */
    /** A request of the user with these query parameters (name, value, name, value...). */
    protected Invocation.Builder as(long userId, String path, Object... params) throws Exception {
        WebTarget target = target(path);
        // Params come in name, value pairs, so ("user", 0) adds ?user=0. An odd count fails with
        // an index error on the missing value, and a non-String name fails with a
        // ClassCastException.
        for (int i = 0; i < params.length; i += 2) {
            target = target.queryParam((String) params[i], params[i + 1]);
        }
        return as(userId, target);
    }

    protected Invocation.Builder as(long userId, WebTarget target) throws Exception {
        JUser user = JServiceLocator.getUserService().readById(userId);
        // Built with the same JWTService the API decodes with, so the token verifies against the
        // configured secret. It expires an hour from now.
        String token = JServiceLocator.getJWTService().encodeUser(user, new DateTime().plusHours(1).toDate());
        return target.request().header("x-access-token", token);
    }

    protected Invocation.Builder asAdmin(String path) throws Exception {
        // Id 0 is the seeded admin that JUserService leaves out of lists by default.
        return as(0, path);
    }

    protected Invocation.Builder asAdmin(WebTarget target) throws Exception {
        return as(0, target);
    }

    /** The body of a GET as the admin. */
    protected String get(String path) throws Exception {
        return asAdmin(path).get(String.class);
    }

    protected String get(WebTarget target) throws Exception {
        return asAdmin(target).get(String.class);
    }

    protected static Entity<String> json(String body) {
        return Entity.json(body);
    }

    /** A name no other test uses, for rooms, logins and the like. */
    protected static String unique(String prefix) {
        // Keeps the last eight digits of System.nanoTime, so prefix R gives a name such as
        // R12345678. Two calls clash only if their nanoTime values agree modulo 100000000.
        return prefix + Long.toString(System.nanoTime() % 100000000L);
    }

    protected static Date inOneHour() {
        return new DateTime().plusHours(1).toDate();
    }

    /** A room with a number no other test uses, with this guest, dates and cleaning status, created through its service. */
    protected static JRoom newRoom(String guest, long checkIn, long checkOut, ERoomCleaningStatus status) throws Exception {
        JRoom room = new JRoom(unique("R"));
        room.setGuestName(guest);
        room.setCheckInDate(checkIn);
        room.setCheckOutDate(checkOut);
        room.setCleaningStatus(status);
        // Goes through the room service directly rather than through an HTTP request.
        JServiceLocator.getRoomService().create(room);
        return room;
    }

    /** A room with a number no other test uses, created straight through its service. */
    protected static JRoom newRoom() throws Exception {
        JRoom room = new JRoom(unique("R"));
        JServiceLocator.getRoomService().create(room);
        return room;
    }

    /**
     * Runs a statement on the test database: the first column of the first row it returns (a count, an id...),
     * null without one. A Long[] parameter is a bigint[].
     */
    protected static Object sql(String query, Object... params) throws Exception {
        try (Connection conn = ABaseService.getConnection(); PreparedStatement ps = conn.prepareStatement(query)) {
            for (int i = 0; i < params.length; i++) {
                // A Long[] becomes a SQL bigint array via createArrayOf; any other value goes to
                // setObject unchanged.
                ps.setObject(i + 1, params[i] instanceof Long[] ? conn.createArrayOf("bigint", (Long[]) params[i]) : params[i]);
            }
            // execute returns false for an update count, so a statement without a result set gives
            // null.
            if (!ps.execute()) {
                return null;
            }
            try (ResultSet rs = ps.getResultSet()) {
                // Only the first column of the first row is read; an empty result also gives null.
                return rs.next() ? rs.getObject(1) : null;
            }
        }
    }

    /** Posts a file as the tablets do (multipart, part "file"). */
    protected static Response upload(Invocation.Builder request, byte[] bytes, String name) {
        FormDataMultiPart form = new FormDataMultiPart();
        // The part name file and the given file name travel in the part's content disposition.
        form.bodyPart(new StreamDataBodyPart("file", new ByteArrayInputStream(bytes), name));
        // form.getMediaType supplies the multipart type for the request body.
        return request.post(Entity.entity(form, form.getMediaType()));
    }
}
