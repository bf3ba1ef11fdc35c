/*
 * Tests user management over HTTP: creation with hashed passwords, read, update and delete, device
 * tokens, login with token validation, and photos. createUser posts a role-3 user with a fixed
 * password as admin and finds its id by login in the "user" table. The table name is quoted
 * because user is a reserved word in PostgreSQL. The other tests build on that helper and check
 * side effects directly with sql.
 */
package com.obroro.todohotelapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class JUserTest extends AApiTest {

    private long createUser(String login) throws Exception {
        String body = "{\"name\":\"Maria\",\"login\":\"" + login + "\",\"password\":\"segredo\",\"role\":{\"id\":3}}";
        assertEquals(201, asAdmin("users").post(json(body)).getStatus());
        return (Long) sql("SELECT id FROM \"user\" WHERE login = ?", login);
    }

    @Test
    public void usersAreCreatedWithASaltedHashOfThePasswordReadUpdatedAndDeleted() throws Exception {
        String login = unique("maria");
        long id = createUser(login);
        String hash = (String) sql("SELECT password FROM \"user\" WHERE id = ?", id);
        // The hash has a "pbkdf2$" prefix and differs between two users with the same password, so
        // each user gets its own salt.
        assertTrue(hash, hash.startsWith("pbkdf2$"));
        assertNotEquals(hash, sql("SELECT password FROM \"user\" WHERE id = ?", createUser(unique("marta"))));
        JSONObject user = new JSONObject(get("users/" + id));
        assertEquals(3, user.getJSONObject("role").getInt("id"));

        assertEquals(204, asAdmin("users/" + id).put(json(user.put("name", "Maria Souza").toString())).getStatus());
        // The device token has its own endpoint, which stores user_token in the device_token
        // column.
        assertEquals(204, asAdmin("users/" + id + "/device-token").put(json("{\"user_token\":\"tablet-7\"}")).getStatus());
        assertTrue(get("users/" + id).contains("\"name\":\"Maria Souza\",\"login\":\"" + login));
        assertEquals("tablet-7", sql("SELECT device_token FROM \"user\" WHERE id = ?", id));

        String list = target("users").queryParam("roleFk", 3).request().get(String.class);
        // roleFk=3 lists only role-3 users, so the seeded admin does not appear.
        assertTrue(list, list.contains("\"login\":\"" + login + "\"") && !list.contains("\"login\":\"admin\""));
        assertEquals(200, asAdmin("users/" + id).delete().getStatus());
        assertEquals(404, asAdmin("users/" + id).get().getStatus());
    }

    @Test
    public void loginAnswersATokenThatValidatesAndAWrongPasswordIsRefused() throws Exception {
        String login = unique("joana");
        long id = createUser(login);
        assertEquals(401, target("users/login").request().post(json("{\"login\":\"" + login + "\",\"password\":\"x\"}")).getStatus());
        // the seeded admin's password is kept as MD5
        assertEquals(200, target("users/login").request().post(json("{\"login\":\"admin\",\"password\":\"admin\"}")).getStatus());

        JSONObject answer = new JSONObject(target("users/login").request()
                .post(json("{\"login\":\" " + login + " \",\"password\":\"segredo\",\"device_token\":\"tok-1\"}"), String.class));
        assertEquals(id, answer.getJSONObject("user").getLong("id"));
        assertTrue(answer.getLong("exp") > answer.getLong("current_time"));
        assertEquals("tok-1", sql("SELECT device_token FROM \"user\" WHERE id = ?", id));
        // The token goes to validate-token as a query parameter, and the answer includes the user.
        String valid = target("users/validate-token").queryParam("token", answer.getString("token")).request().post(null, String.class);
        assertTrue(valid, valid.contains("\"login\":\"" + login + "\""));
    }

    @Test
    public void photosAreUploadedAsPngOrJpgListedInBase64DownloadedAndDeleted() throws Exception {
        long id = createUser(unique("ana"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        // Without asAdmin the upload is refused with 401. With it, a .gif file name gives 400 for
        // the same PNG bytes, so the name's extension decides acceptance.
        assertEquals(401, upload(target("users/" + id + "/photo").request(), png.toByteArray(), "foto.png").getStatus());
        assertEquals(400, upload(asAdmin("users/" + id + "/photo"), png.toByteArray(), "foto.gif").getStatus());
        assertEquals(201, upload(asAdmin("users/" + id + "/photo"), png.toByteArray(), "foto.png").getStatus());

        JSONArray users = new JSONArray(target("users").request().get(String.class));
        String photo = null;
        for (int i = 0; i < users.length(); i++) {
            // Only the matching id sets photo, and other users leave it as it was, so it stays
            // null if the user is missing.
            photo = users.getJSONObject(i).getLong("id") == id ? users.getJSONObject(i).getString("photo") : photo;
        }
        // The list carries the exact uploaded bytes in Base64, and the photo endpoint returns the
        // same raw bytes.
        assertEquals(Base64.getEncoder().encodeToString(png.toByteArray()), photo);
        assertArrayEquals(png.toByteArray(), target("users/" + id + "/photo").request().get(byte[].class));
        assertEquals(200, asAdmin("users/" + id + "/photo").delete().getStatus());
        assertEquals(404, target("users/" + id + "/photo").request().get().getStatus());
    }
}
