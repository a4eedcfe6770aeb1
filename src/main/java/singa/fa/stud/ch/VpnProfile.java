/*
 * Holds a named VPN profile whose random UUID is fixed at construction. Profiles sort by name, and
 * the UUID string is the key they are looked up by.
 */
package singa.fa.stud.ch;

import java.util.UUID;

public class VpnProfile implements Comparable<VpnProfile> {
    private final UUID mUuid = UUID.randomUUID();
    private final String mName;

    public VpnProfile(String name) {
        mName = name;
    }

    public UUID getUUID() {
        return mUuid;
    }

    public String getName() {
        return mName;
    }

    @Override
    public int compareTo(VpnProfile another) {
        return mName.compareTo(another.mName);
    }
}
