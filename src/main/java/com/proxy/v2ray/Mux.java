/*
 * Mutable holder for a concurrency count and an enabled flag, which stay zero and false until set.
 */
package com.proxy.v2ray;

public class Mux {

    private int concurrency;
    private boolean enabled;

    public int getConcurrency() {
        return concurrency;
    }

    public void setConcurrency(int concurrency) {
        this.concurrency = concurrency;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
