// Stand-in replacement for the Guest Center client library (outside code), written from its callers.
package com.obroro.apphostwsclient.listeners;

/** The Guest Center address and, on a drop caused by a failure, that failure (else null). */
public class JConnectionEvent {

    private final String url;
    private final Exception cause;

    public JConnectionEvent(String url, Exception cause) {
        this.url = url;
        this.cause = cause;
    }

    public String getUrl() {
        return url;
    }

    public Exception getCause() {
        return cause;
    }
}
