/*
 * Stand-in for the phone's TUN device, which Robolectric lacks: there VpnService.Builder.establish() returns
 * null and addAddress(String, int) throws. This Robolectric shadow of VpnService.Builder, registered in
 * robolectric.properties for every run, records the interface that the app sets up and hands back a descriptor.
 */
package tun;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(VpnService.Builder.class)
public class ShadowTunBuilder {
    private static volatile ShadowTunBuilder established;

    @RealObject
    private VpnService.Builder builder;
    public String session;
    public final List<String> addresses = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> disallowedApplications = new ArrayList<>();

    /** The configuration of the interface that the app last established, or null. */
    public static ShadowTunBuilder getEstablished() {
        return established;
    }

    public static void reset() {
        established = null;
    }

    @Implementation
    protected VpnService.Builder setSession(String session) {
        this.session = session;
        return builder;
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        addresses.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) {
        disallowedApplications.add(packageName);
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        established = this;
        File device = File.createTempFile("tun", null);
        device.deleteOnExit();
        return ParcelFileDescriptor.open(device, ParcelFileDescriptor.MODE_READ_WRITE);
    }

    @Override
    public String toString() {
        return "session=" + session + " addresses=" + addresses + " routes=" + routes + " disallowed=" + disallowedApplications;
    }
}
