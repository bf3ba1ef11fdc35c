/*
 * Posts push messages to an HTTP endpoint read from config, authorized with a key whose config
 * name each subclass fixes. All send overloads go through sendMessage, which picks between the all
 * topic and a filtered token list, adds whichever notification and data parts are present, and
 * hands the map to post. sendToWeb skips that step and posts the caller's map directly. post
 * serializes the map with Gson, turns HTTP 400 and above into an IOException carrying the response
 * body, and passes successful bodies to the callback.
 */
package com.obroro.todohotelmodel.firebase;

import com.obroro.todohotelcommons.config.JConfig;
import com.obroro.todohotelcommons.model.message.JNotification;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.log4j.Logger;

/**
 * Envio de push (Firebase Cloud Messaging, endpoint HTTP legado) para um dos dois aplicativos, cada um com a sua
 * chave nas configuracoes. Sem destinatario, a mensagem vai para todos os aparelhos do aplicativo (topico "all");
 * com destinatarios, so para os tokens nao vazios informados. onResponse, quando nao e null, recebe a resposta.
 */
public abstract class JFirebase {

    private static final Logger LOG = Logger.getLogger(JFirebase.class);
    /**
     * Snake-case naming turns JNotification.clickAction into click_action; map keys are written as
     * they are.
     */
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    /**
     * Config name of the key, not the key itself; it is looked up on every post, so a changed
     * value applies to the next send.
     */
    private final String keyName;

    protected JFirebase(String keyName) {
        this.keyName = keyName;
    }

    /** Aplicativo dos tablets das camareiras. */
    public static class RoomMaid extends JFirebase {
        public RoomMaid() {
            super("push.key.room_maid");
        }
    }

    /** Aplicativo (dashboard) da governanta. */
    public static class HouseKeeper extends JFirebase {
        public HouseKeeper() {
            super("push.key.house_keeper");
        }
    }

    public void send(JNotification notification, Consumer<String> onResponse, String... to) throws IOException {
        sendMessage(notification, null, onResponse, to);
    }

    public void send(JNotification notification, Consumer<String> onResponse, Map<String, Object> data, String... to) throws IOException {
        sendMessage(notification, data, onResponse, to);
    }

    public void send(Map<String, ?> data, Consumer<String> onResponse, String... to) throws IOException {
        sendMessage(null, data, onResponse, to);
    }

    /**
     * Envia o conteudo como esta (com "to" e "data" ja montados) para o painel web.
     */
    public void sendToWeb(Map<String, Object> content) throws IOException {
        post(content, null);
    }

    private void sendMessage(JNotification notification, Map<String, ?> data, Consumer<String> onResponse, String... to) throws IOException {
        Map<String, Object> content = new HashMap<>();
        // Only a call with no recipients at all broadcasts. Passing a single null token, as
        // JFirebaseUtil can, takes the token route instead and sends nothing.
        if (to.length == 0) {
            content.put("to", "/topics/all");
        } else {
            List<String> tokens = new ArrayList<>();
            for (String token : to) {
                if (token != null && !token.isEmpty()) {
                    tokens.add(token);
                }
            }
            // When no recipient has a token, the call ends quietly: no request, no callback and no
            // exception.
            if (tokens.isEmpty()) {
                LOG.info("Push não enviado: nenhum destinatário tem token.");
                return;
            }
            content.put("registration_ids", tokens);
        }
        if (notification != null) {
            // Both parts are optional; a message with neither carries only its destination.
            content.put("notification", notification);
        }
        if (data != null) {
            content.put("data", data);
        }
        post(content, onResponse);
    }

    private void post(Map<String, Object> content, Consumer<String> onResponse) throws IOException {
        // The endpoint URL is read from config on each call.
        HttpURLConnection conn = (HttpURLConnection) new URL(JConfig.getInstance().get("push.url")).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        // 5 s to connect and 10 s to read, so a stalled server ends in an IOException instead of
        // hanging the caller.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        conn.setRequestProperty("Authorization", "key=" + JConfig.getInstance().get(keyName));
        try (OutputStream out = conn.getOutputStream()) {
            out.write(GSON.toJson(content).getBytes(StandardCharsets.UTF_8));
        }
        int status = conn.getResponseCode();
        // Below 400 the body comes from the normal stream, otherwise from the error stream.
        String answer = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
        if (status >= 400) {
            // Errors skip the callback, so onResponse only ever sees successful answers.
            throw new IOException("Firebase respondeu " + status + ": " + answer);
        }
        LOG.debug("Push enviado: " + answer);
        if (onResponse != null) {
            onResponse.accept(answer);
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            // getErrorStream can return null when there is no error body, and that reads as empty
            // text.
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // With a non-empty buffer, read never returns 0 and returns -1 at end of stream, so
            // the loop stops only there.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded once at the end, so a multi-byte character split across two
            // reads stays intact.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
