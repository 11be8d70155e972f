/*
 * Gson root model holding the log and outbound sections; getOutbounds returns the stored list so
 * that its entries can be edited.
 */
package com.proxy.v2ray;

import java.util.List;

/**
 * Root of v2ray_config.json. With Gson, the field names are the JSON keys.
 */
public class V2rayConfigBean {

    private Log log;
    private List<Outbounds> outbounds;

    public List<Outbounds> getOutbounds() {
        return outbounds;
    }
}
