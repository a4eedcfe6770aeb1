/*
 * Keeps the process-wide set of VPN profiles keyed by UUID string, and every access holds the
 * class lock. OpenVpnService finds a profile by the UUID string carried in its start intent.
 */
package singa.fa.stud.ch.appcore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import singa.fa.stud.ch.VpnProfile;

public class ProfileManager {
    private static final Map<String, VpnProfile> profiles = new HashMap<>();

    public static synchronized List<VpnProfile> getProfiles() {
        // Returns a copy, so callers can delete profiles while looping over it, as Phone.boot
        // does.
        return new ArrayList<>(profiles.values());
    }

    public static synchronized VpnProfile create(String name) {
        VpnProfile profile = new VpnProfile(name);
        profiles.put(profile.getUUID().toString(), profile);
        return profile;
    }

    public static synchronized void delete(String uuid) {
        profiles.remove(uuid);
    }

    public static synchronized VpnProfile get(String uuid) {
        return profiles.get(uuid);
    }
}
