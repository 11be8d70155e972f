/*
 * Callback for one ping outcome: the host pinged and its measured time.
 */
package ivan2;

/**
 * ping 结果回调
 */
public interface PingProtocol {

    void pingResult(String host, long time);
}
