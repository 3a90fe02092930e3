package com.galvevik.vpnandroid.model;

import java.util.List;

// The server list as the server-list JSON gives it: {"duServers": [{"server": "ip:port"}, ...], "etisalatServers": [...]}
public class ServerRS {
    private List<Server> duServers;
    private List<Server> etisalatServers;

    public List<Server> getDuServers() {
        return duServers;
    }

    public List<Server> getEtisalatServers() {
        return etisalatServers;
    }
}
