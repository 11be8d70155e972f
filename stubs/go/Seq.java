// Stand-in for the gomobile runtime that the ivan2 bindings load. There is no Go side here: the
// Go core is played by the shadows in go.ivan2, so no reference has to be kept alive in Go.
package go;

public class Seq {
    public interface Proxy {
        int incRefnum();
    }

    public static void touch() {
    }

    /**
     * Empty here; gomobile's Seq passes the reference count on to Go.
     */
    public static void incGoRef(int refnum, Proxy proxy) {
    }

    public static void trackGoRef(int refnum, Proxy proxy) {
    }
}
