/*
 * Holds the target address and the request to send. Every getHeader call draws the next serial id
 * from a counter that all builders share.
 */
package com.netease.nimlib.push.auth.request;

import com.netease.nimlib.push.net.lbs.LbsAddress;
import com.netease.nimlib.push.packet.Packet;
import com.netease.nimlib.push.packet.request.ProtocolRequest;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds the auth command sent to a link server: its header, with a new serial id each time,
 * and its request.
 */
public class AuthRequestBuilder {

    public static final byte SID_AUTH = 2;
    public static final byte CID_AUTH = 2;

    /**
     * incrementAndGet makes the first header's serial 1, and the short cast wraps: the 32768th
     * call yields -32768.
     */
    private static final AtomicInteger SERIAL = new AtomicInteger();

    private final LbsAddress address;
    private ProtocolRequest request;

    public AuthRequestBuilder(LbsAddress address) {
        this.address = address;
    }

    public void setRequest(ProtocolRequest request) {
        this.request = request;
    }

    public ProtocolRequest getRequest() {
        return request;
    }

    /**
     * Each call builds a fresh header with the next serial id and result code 0.
     */
    public Packet getHeader() {
        return new Packet(SID_AUTH, CID_AUTH, (short) SERIAL.incrementAndGet(), (short) 0);
    }

    @Override
    public String toString() {
        return "AuthRequestBuilder{" + address + ", " + request + '}';
    }
}
