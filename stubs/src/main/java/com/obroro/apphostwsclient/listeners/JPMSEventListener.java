// Stand-in replacement for the Guest Center client library (outside code), written from its callers.
package com.obroro.apphostwsclient.listeners;

import com.obroro.apphost.commons.entity.websocket.JPMSConnectionStatus;

/** Listener types for the PMS events, registered through JTodoWSClient.on(type, listener). */
public final class JPMSEventListener {

    private JPMSEventListener() {
    }

    @FunctionalInterface
    public interface PMSConnectionListener {

        void onStatusChange(JPMSConnectionStatus status);
    }
}
