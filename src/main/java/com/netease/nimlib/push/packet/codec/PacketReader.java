/*
 * Wraps the bytes without copying and reads the header fields in PacketWriter's order and
 * big-endian byte order.
 */
package com.netease.nimlib.push.packet.codec;

import com.netease.nimlib.push.packet.Packet;

import java.nio.ByteBuffer;

/**
 * Reads the header that PacketWriter wrote into a Packet.
 */
public class PacketReader {

    private final ByteBuffer buffer;

    public PacketReader(byte[] data) {
        buffer = ByteBuffer.wrap(data);
    }

    /**
     * Fills the packet from the header.
     *
     * @throws java.nio.BufferUnderflowException when the data is shorter than a header
     */
    public void read(Packet packet) {
        // Java evaluates arguments left to right, so the reads take service id, command id, serial
        // id and result code in wire order.
        packet.set(buffer.get(), buffer.get(), buffer.getShort(), buffer.getShort());
    }
}
