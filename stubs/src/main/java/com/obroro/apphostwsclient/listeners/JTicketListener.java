// Stand-in replacement for the Guest Center client library (outside code), written from its callers.
package com.obroro.apphostwsclient.listeners;

/** Receives one decoded event of the Guest Center. */
@FunctionalInterface
public interface JTicketListener<T> {

    void onReceived(T ticket);
}
