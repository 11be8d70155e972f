/*
 * Gson model of a user; setId lets its only field be replaced after parsing.
 */
package com.proxy.v2ray;

/**
 * A vmess user, known by its UUID.
 */
public class Users {

    private String id;

    public void setId(String id) {
        this.id = id;
    }
}
