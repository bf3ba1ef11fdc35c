// Stand-in replacement for the Guest Center client library (outside code), written from its callers.
package com.obroro.apphostwsclient;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obroro.apphost.commons.entity.websocket.JCheckinTicket;
import com.obroro.apphost.commons.entity.websocket.JCheckoutTicket;
import com.obroro.apphost.commons.entity.websocket.JPMSConnectionStatus;
import com.obroro.apphost.commons.entity.websocket.JRoomChangeTicket;
import com.obroro.apphost.commons.entity.websocket.JRoomUpdateTicket;
import com.obroro.apphostwsclient.listeners.JConnectionEvent;
import com.obroro.apphostwsclient.listeners.JConnectionListener;
import com.obroro.apphostwsclient.listeners.JPMSEventListener;
import com.obroro.apphostwsclient.listeners.JTicketListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * The link to the Guest Center's event stream. connect() opens a long-lived GET to
 * {@code <url>/events} and reads one event per line, {@code {"type":"...","data":{...}}}, the data
 * decoded with Gson (snake_case field names) into the ticket class of its type. When the stream
 * ends or fails, onDisconnect is called and the link is opened again after a short delay, forever,
 * on the thread that called connect().
 *
 * Each event goes to the listener registered when it arrives (listeners may be set after
 * connect() has started on another thread); an event with no listener is dropped.
 */
public class JTodoWSClient {

    private static final Logger LOG = Logger.getLogger(JTodoWSClient.class);
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final long RETRY_DELAY_MS = 3000;

    private final String url;
    private final JConnectionListener onConnect;
    private final JConnectionListener onDisconnect;

    private volatile JTicketListener<JCheckinTicket> checkinListener;
    private volatile JTicketListener<JCheckoutTicket> checkoutListener;
    private volatile JTicketListener<JRoomChangeTicket> roomChangeListener;
    private volatile JTicketListener<JRoomUpdateTicket> roomUpdateListener;
    private volatile JTicketListener<JCheckinTicket> dataChangeListener;
    private volatile JPMSEventListener.PMSConnectionListener pmsConnectionListener;

    /** url is the Guest Center's base address, "http://host:port" (or https). */
    public JTodoWSClient(String url, JConnectionListener onConnect, JConnectionListener onDisconnect) {
        this.url = url;
        this.onConnect = onConnect;
        this.onDisconnect = onDisconnect;
    }

    /** Never returns, unless the calling thread is interrupted while waiting to reconnect. */
    public void connect() {
        while (true) {
            Exception cause = null;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url + "/events").openConnection();
                connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                connection.setReadTimeout(0);
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Guest Center respondeu HTTP " + code + " em " + url + "/events");
                }
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    LOG.info("Conectado ao Guest Center em " + url + ".");
                    notify(onConnect, new JConnectionEvent(url, null));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (!line.trim().isEmpty()) {
                            dispatch(line);
                        }
                    }
                }
                LOG.warn("Conexão com o Guest Center encerrada pelo servidor.");
            } catch (Exception e) {
                cause = e;
                LOG.error("Falha na conexão com o Guest Center em " + url + ": " + e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            notify(onDisconnect, new JConnectionEvent(url, cause));
            try {
                Thread.sleep(RETRY_DELAY_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                LOG.warn("Cliente do Guest Center interrompido; não haverá nova tentativa de conexão.");
                return;
            }
        }
    }

    public void setOnCheckinReceivedListener(JTicketListener<JCheckinTicket> listener) {
        this.checkinListener = listener;
    }

    public void setOnCheckoutReceivedListener(JTicketListener<JCheckoutTicket> listener) {
        this.checkoutListener = listener;
    }

    public void setOnRoomChangeListener(JTicketListener<JRoomChangeTicket> listener) {
        this.roomChangeListener = listener;
    }

    public void setOnRoomUpdateListener(JTicketListener<JRoomUpdateTicket> listener) {
        this.roomUpdateListener = listener;
    }

    /** A change of a guest's data (e.g. a new check-out date), in the shape of a check-in. */
    public void setOnDataChangeListener(JTicketListener<JCheckinTicket> listener) {
        this.dataChangeListener = listener;
    }

    /** Registers a listener by its type; the only type known is JPMSEventListener.PMSConnectionListener. */
    public <L> void on(Class<L> type, L listener) {
        if (type == JPMSEventListener.PMSConnectionListener.class) {
            this.pmsConnectionListener = (JPMSEventListener.PMSConnectionListener) listener;
        } else {
            throw new IllegalArgumentException("Tipo de listener não suportado: " + type.getName());
        }
    }

    private void dispatch(String line) {
        String type = null;
        try {
            JsonObject event = JsonParser.parseString(line).getAsJsonObject();
            type = event.get("type").getAsString();
            JsonElement data = event.get("data");
            switch (type) {
                case "checkin":
                    deliver(type, checkinListener, GSON.fromJson(data, JCheckinTicket.class));
                    break;
                case "checkout":
                    deliver(type, checkoutListener, GSON.fromJson(data, JCheckoutTicket.class));
                    break;
                case "room-change":
                    deliver(type, roomChangeListener, GSON.fromJson(data, JRoomChangeTicket.class));
                    break;
                case "room-update":
                    deliver(type, roomUpdateListener, GSON.fromJson(data, JRoomUpdateTicket.class));
                    break;
                case "data-change":
                    deliver(type, dataChangeListener, GSON.fromJson(data, JCheckinTicket.class));
                    break;
                case "pms-status":
                    JPMSConnectionStatus status = GSON.fromJson(data, JPMSConnectionStatus.class);
                    JPMSEventListener.PMSConnectionListener pmsListener = pmsConnectionListener;
                    if (pmsListener == null) {
                        LOG.warn("Evento '" + type + "' do Guest Center descartado: nenhum listener registrado.");
                    } else {
                        pmsListener.onStatusChange(status);
                    }
                    break;
                default:
                    LOG.warn("Evento de tipo desconhecido recebido do Guest Center e ignorado: " + line);
            }
        } catch (RuntimeException e) {
            if (type == null) {
                LOG.error("Evento inválido recebido do Guest Center e ignorado: " + line, e);
            } else {
                LOG.error("Erro ao tratar evento '" + type + "' recebido do Guest Center.", e);
            }
        }
    }

    private static <T> void deliver(String type, JTicketListener<T> listener, T ticket) {
        if (listener == null) {
            LOG.warn("Evento '" + type + "' do Guest Center descartado: nenhum listener registrado.");
            return;
        }
        listener.onReceived(ticket);
    }

    private static void notify(JConnectionListener listener, JConnectionEvent event) {
        if (listener == null) {
            return;
        }
        try {
            listener.onEvent(event);
        } catch (RuntimeException e) {
            LOG.error("Erro no tratamento do evento de conexão com o Guest Center.", e);
        }
    }
}
