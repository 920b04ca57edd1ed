/*
 * Immutable host and port pair. toString joins them as host:port, so host "a" with port 80 prints
 * "a:80".
 */
package com.netease.nimlib.push.net.lbs;

/**
 * Host and port of a link server.
 */
public class LbsAddress {

    private final String host;
    private final int port;

    public LbsAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
