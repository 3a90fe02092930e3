/*
 * Keeps every created VpnProfile in a static map keyed by its UUID string; OpenVpnService reads
 * this map to find a start intent's host.
 */
package com.galvevik.vpnandroid.core;

import java.util.HashMap;

public class ProfileManager {
    // profiles by UUID string
    public static final HashMap<String, VpnProfile> mProfiles = new HashMap<>();

    public static VpnProfile create(String host) {
        VpnProfile profile = new VpnProfile(host);
        mProfiles.put(profile.getUUID().toString(), profile);
        return profile;
    }
}
