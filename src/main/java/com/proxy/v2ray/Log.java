/*
 * Mutable holder for three strings, access, error and loglevel, each exposed through a plain
 * getter and setter with no checks and null as default.
 */
package com.proxy.v2ray;

public class Log {

    private String access;
    private String error;
    private String loglevel;

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getLoglevel() {
        return loglevel;
    }

    public void setLoglevel(String loglevel) {
        this.loglevel = loglevel;
    }
}
