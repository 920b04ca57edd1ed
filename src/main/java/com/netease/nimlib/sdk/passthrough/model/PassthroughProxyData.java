/*
 * Immutable holder of four values set once in the constructor. method is a plain int kept as
 * given, and header and body are raw strings that nothing parses here.
 */
package com.netease.nimlib.sdk.passthrough.model;

/**
 * An HTTP request or response passed through the IM link: path, header, method and body.
 */
public class PassthroughProxyData {

    private final String path;
    private final String header;
    private final int method;
    private final String body;

    public PassthroughProxyData(String path, String header, int method, String body) {
        this.path = path;
        this.header = header;
        this.method = method;
        this.body = body;
    }

    public String getPath() {
        return path;
    }

    public String getHeader() {
        return header;
    }

    public int getMethod() {
        return method;
    }

    public String getBody() {
        return body;
    }
}
