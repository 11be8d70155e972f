/*
 * Gson model of an outbound's settings; getVnext returns the stored server list itself, not a
 * copy.
 */
package com.proxy.v2ray;

import java.util.List;

/**
 * Settings of a vmess outbound: the servers it connects to.
 */
public class OutboundSettings {

    private List<Vnext> vnext;

    public List<Vnext> getVnext() {
        return vnext;
    }
}
