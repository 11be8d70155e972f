// Stand-in for the TUN device behind VpnService.Builder: a Robolectric shadow that records the
// addresses, routes and DNS servers (their real forms need Android's numeric address parser), checks
// app packages with the app's package manager and gives a real file descriptor on establish, or
// null, as Android does, while the app is not prepared. The rest of the builder stays real.
package tun;

import android.app.ActivityThread;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    /** The builder of the last interface established. */
    public static VpnService.Builder established;

    public final List<String> addresses = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> dnsServers = new ArrayList<>();

    @RealObject
    private VpnService.Builder builder;

    /**
     * Addresses, routes and DNS servers are recorded unchecked. Android's builder throws
     * IllegalArgumentException for an address it cannot parse or a prefix length out of range.
     */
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
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return builder;
    }

    @Implementation
    protected void verifyApp(String packageName) throws PackageManager.NameNotFoundException {
        ActivityThread.currentApplication().getPackageManager().getApplicationInfo(packageName, 0);
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        if (VpnService.prepare(ActivityThread.currentApplication()) != null) {
            return null;
        }
        // Any temporary file is opened here, where Android opens a new tun interface through the
        // system VPN service.
        File tun = File.createTempFile("tun", null);
        tun.deleteOnExit();
        established = builder;
        return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
    }

    @Resetter
    public static void reset() {
        established = null;
    }
}
