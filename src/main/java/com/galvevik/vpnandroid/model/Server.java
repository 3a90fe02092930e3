/*
 * One server-list entry, holding its address with a getter and no setter.
 */
package com.galvevik.vpnandroid.model;

public class Server {
    // "ip:port"
    private String server;

    public String getServer() {
        return server;
    }
}
