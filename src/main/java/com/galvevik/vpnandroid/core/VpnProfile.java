/*
 * Pairs a server address with a random UUID drawn once at construction; that UUID is its key in
 * ProfileManager and in start intents.
 */
package com.galvevik.vpnandroid.core;

import java.util.UUID;

public class VpnProfile {
    private final UUID uuid = UUID.randomUUID();
    // the server as "ip:port"
    public final String host;

    public VpnProfile(String host) {
        this.host = host;
    }

    public UUID getUUID() {
        return uuid;
    }
}
