// Stand-in replacement for the Guest Center client library (outside code), written from its callers.
package com.obroro.apphost.commons.entity.websocket;

/** Whether the Guest Center is connected to the PMS (event "pms-status"). */
public class JPMSConnectionStatus {

    private boolean connected;

    public JPMSConnectionStatus() {
    }

    public boolean isConnected() {
        return connected;
    }
}
