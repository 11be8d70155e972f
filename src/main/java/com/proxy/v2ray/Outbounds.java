/*
 * Gson model of one outbound. Only settings has a getter; protocol and mux are filled from JSON by
 * field name.
 */
package com.proxy.v2ray;

/**
 * One outbound: its protocol, its settings and mux.
 */
public class Outbounds {

    private String protocol;
    private OutboundSettings settings;
    private Mux mux;

    public OutboundSettings getSettings() {
        return settings;
    }
}
