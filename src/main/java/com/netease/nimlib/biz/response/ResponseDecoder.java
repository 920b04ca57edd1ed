/*
 * Pairs a decoded packet header with the reader that produced it, so the caller can go on reading
 * the body from there.
 */
package com.netease.nimlib.biz.response;

import com.netease.nimlib.push.packet.Packet;
import com.netease.nimlib.push.packet.codec.PacketReader;

public class ResponseDecoder {

    /**
     * A received packet's header, with the reader positioned at its body.
     */
    public static class DecodedResponse {
        public Packet packet;
        public PacketReader reader;
    }
}
