/*
 * Accumulates bytes in memory in call order, so the header must be put before the body.
 * toByteBuffer hands back a copy of everything written so far.
 */
package com.netease.nimlib.push.packet.codec;

import com.netease.nimlib.push.packet.Packet;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Writes a link packet: the header (service id and command id one byte each, serial id and
 * result code two bytes each, big-endian), then the body as it is.
 */
public class PacketWriter {

    public static final int HEADER_SIZE = 6;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public PacketWriter put(Packet header) {
        // ByteBuffer defaults to big-endian, so serial id 1 becomes the bytes 0x00 0x01.
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_SIZE);
        buffer.put(header.getServiceId())
                .put(header.getCommandId())
                .putShort(header.getSerialId())
                .putShort(header.getResCode());
        // The buffer is exactly full after the six-byte header, so its whole backing array is the
        // header.
        out.write(buffer.array(), 0, HEADER_SIZE);
        return this;
    }

    public PacketWriter put(byte[] body) {
        out.write(body, 0, body.length);
        return this;
    }

    /** The bytes written so far, positioned to be read. */
    public ByteBuffer toByteBuffer() {
        return ByteBuffer.wrap(out.toByteArray());
    }
}
