/*
 * Client for the Guest Center HTTP API: room lists are fetched, and minibar items and room
 * statuses are posted as snake-case JSON. Every call goes through request, which rebuilds the base
 * URL from the current properties, sets timeouts and writes the optional body. It then rejects
 * non-2xx codes and returns the body as UTF-8 text. Nothing is kept between calls, so each call
 * opens and closes its own connection.
 */
package com.obroro.todohotelmodel.guestcenter;

import com.obroro.apphost.commons.entity.JRoom;
import com.obroro.todohotelcommons.model.JMinibarChecklistTicket;
import com.obroro.todohotelcommons.model.property.JProperties;
import com.obroro.todohotelmodel.model.JServiceLocator;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Chamadas HTTP ao Guest Center (endereco nas configuracoes). O endereco e lido a cada chamada, em JSON com os nomes
 * dos campos em snake_case.
 */
public class JGuestCenter {

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    /**
     * Applied to both connect and read, so each of those phases may wait up to 10 s.
     */
    private static final int TIMEOUT_MS = 10000;

    public List<JRoom> getRooms() throws Exception {
        // The anonymous TypeToken keeps the element type, so Gson builds JRoom objects rather than
        // maps. An empty body yields null.
        return GSON.fromJson(request("GET", "/rooms", null), new TypeToken<List<JRoom>>() { }.getType());
    }

    /**
     * Envia os itens de frigobar lancados no quarto, com a matricula da camareira.
     */
    public void sendMinibarTickets(String roomNumber, String registration, JMinibarChecklistTicket... tickets) throws Exception {
        // An empty ticket array still posts, with an empty items list.
        List<Map<String, Object>> items = new ArrayList<>();
        for (JMinibarChecklistTicket ticket : tickets) {
            // LinkedHashMap keeps the id, item, quantity key order in the JSON.
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", ticket.getId());
            item.put("item", ticket.getItem());
            item.put("quantity", ticket.getQuantity());
            items.add(item);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("room_number", roomNumber);
        body.put("registration", registration);
        body.put("items", items);
        request("POST", "/minibar", GSON.toJson(body));
    }

    void sendRoomStatus(JGuestCenterTicket ticket) throws Exception {
        // Gson skips the transient cleaningTicket field, so only room number, status and
        // registration are sent.
        request("POST", "/room-status", GSON.toJson(ticket));
    }

    /**
     * @return o corpo da resposta; uma resposta fora de 2xx e um erro.
     */
    private String request(String method, String path, String body) throws IOException {
        // Properties are reread on every request, so a change of host or scheme applies without a
        // restart.
        JProperties props = JServiceLocator.getPropertyService().readAllProperties();
        URL url = new URL((props.isGuestCenterConnectionSecure() ? "https://" : "http://") + props.getGuestCenterHost() + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method);
            if (body != null) {
                // Output is enabled only for calls with a body; getRooms sends none.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Integer division accepts exactly 200 to 299: 204 gives 2 and passes, while 302 gives
            // 3 and fails.
            if (code / 100 != 2) {
                // The error body is not read; the message holds only the code, the method and the
                // URL.
                throw new IOException("Guest Center respondeu HTTP " + code + " em " + method + " " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
                return new String(answer.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // disconnect runs on success and on failure alike.
            connection.disconnect();
        }
    }
}
