// Stand-in for Android's local socket, which Robolectric can't open (part of the libv2ray
// stand-in): a Robolectric shadow that connects to the V2RayPoint listening on the socket file's
// path and, with each byte written, hands it the descriptors set for sending.
package libv2ray;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    private V2RayPoint peer;
    private FileDescriptor[] fds;

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        String path = endpoint.getName();
        // The name is taken as a file path whatever the address namespace, while Android's connect
        // resolves it in that namespace.
        peer = new File(path).exists() ? V2RayPoint.listening.get(path) : null;
        if (peer == null) {
            throw new IOException("connect " + path + ": connection refused");
        }
    }

    @Implementation
    protected void setFileDescriptorsForSend(FileDescriptor[] fds) {
        this.fds = fds;
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                peer.receive(fds);
            }
        };
    }
}
