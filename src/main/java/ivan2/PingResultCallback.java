/*
 * Callback taking one ping result delivered as a single string.
 */
package ivan2;

public interface PingResultCallback {
    // ping结果
    void resultPing(String s);
}
