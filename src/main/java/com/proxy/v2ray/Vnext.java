/*
 * Gson model of one server entry. Address and port can be overwritten after parsing, and getUsers
 * returns the stored list so its users can be changed.
 */
package com.proxy.v2ray;

import java.util.List;

/**
 * One server: its address, its port and the users it accepts.
 */
public class Vnext {

    private String address;
    private int port;
    private List<Users> users;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public List<Users> getUsers() {
        return users;
    }
}
