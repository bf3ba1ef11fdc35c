// Stand-in replacement for the Guest Center client library (outside code), written from its callers.
package com.obroro.apphostwsclient.listeners;

/** Told when the link to the Guest Center opens or drops. */
@FunctionalInterface
public interface JConnectionListener {

    void onEvent(JConnectionEvent event);
}
