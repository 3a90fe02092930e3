/*
 * Has no setters, so whatever deserializes the JSON fills it. duServers and etisalatServers stay
 * null until filled, and the getters hand out the stored lists themselves, so a caller's changes
 * alter this object.
 */
package com.galvevik.vpnandroid.model;

import java.util.ArrayList;
import java.util.List;

// The server list as the server-list JSON gives it: {"duServers": [{"server": "ip:port"}, ...], "etisalatServers": [...], "wifiServers": [...]}
public class ServerRS {
    private List<Server> duServers;
    private List<Server> etisalatServers;
    private List<Server> wifiServers = new ArrayList<>(); // a list without WiFi servers leaves it empty

    public List<Server> getDuServers() {
        return duServers;
    }

    public List<Server> getEtisalatServers() {
        return etisalatServers;
    }

    public List<Server> getWifiServers() {
        return wifiServers;
    }
}
