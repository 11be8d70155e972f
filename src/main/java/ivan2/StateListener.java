/*
 * Implemented on the Java side and passed to Ivan2.setStateListener, so the Go core can push
 * connection changes back.
 */
package ivan2;

/**
 * Go calls this with the connection state (code), an error code (flag) and its message.
 */
public interface StateListener {
    void updateConnect(long code, long flag, String msg);
}
