/*
 * Static, app-wide address lists per operator; each is null until some code assigns it.
 */
package com.galvevik.vpnandroid.utils;

import java.util.ArrayList;

public class DataManager {
    // "ip:port" of the VPN servers of Du, Etisalat and WiFi
    public static ArrayList<String> Server_IPS1, Server_IPS2, Server_IPS3;
}
