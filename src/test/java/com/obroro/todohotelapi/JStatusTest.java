package com.obroro.todohotelapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.ws.rs.core.Response;

import org.junit.Test;

public class JStatusTest extends AApiTest {

    @Test
    public void statusAnswersTheVersionsWithoutAToken() {
        Response response = target("status").request().get();
        assertEquals(200, response.getStatus());
        String body = response.readEntity(String.class);
        assertTrue(body, body.contains("\"version\":\"1\"") && body.contains("\"versionName\":\"1.0.0\""));
    }
}
