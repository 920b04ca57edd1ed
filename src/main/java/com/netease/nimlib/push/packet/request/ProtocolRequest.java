/*
 * Owns a private property map and serializes it for the wire: pack returns the map's toJson text
 * encoded as UTF-8 bytes.
 */
package com.netease.nimlib.push.packet.request;

import java.nio.charset.StandardCharsets;

/**
 * A request sent on the link: its properties, packed as the packet body.
 */
public class ProtocolRequest {

    private final com.netease.nimlib.push.packet.marshal.ProtocolRequest properties =
            new com.netease.nimlib.push.packet.marshal.ProtocolRequest();

    /** The body: the properties as UTF-8 JSON. */
    public byte[] pack() {
        return properties.toJson().getBytes(StandardCharsets.UTF_8);
    }
}
