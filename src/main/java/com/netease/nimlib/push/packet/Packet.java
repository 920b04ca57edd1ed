/*
 * A mutable header value that PacketWriter serializes and PacketReader fills in place through set.
 * The no-argument constructor leaves all four fields 0, ready to be read into.
 */
package com.netease.nimlib.push.packet;

/**
 * Header of a link packet: service id, command id, serial id and result code.
 */
public class Packet {

    private byte serviceId;
    private byte commandId;
    /**
     * Signed 16-bit, matching the two bytes each takes on the wire, so AuthRequestBuilder's
     * wrapped counter shows up here as negative serials.
     */
    private short serialId;
    private short resCode;

    public Packet() {
    }

    public Packet(byte serviceId, byte commandId, short serialId, short resCode) {
        set(serviceId, commandId, serialId, resCode);
    }

    public byte getServiceId() {
        return serviceId;
    }

    public byte getCommandId() {
        return commandId;
    }

    public short getSerialId() {
        return serialId;
    }

    public short getResCode() {
        return resCode;
    }

    /**
     * Overwrites all four fields at once; both the constructor and PacketReader go through it.
     */
    public void set(byte serviceId, byte commandId, short serialId, short resCode) {
        this.serviceId = serviceId;
        this.commandId = commandId;
        this.serialId = serialId;
        this.resCode = resCode;
    }

    @Override
    public String toString() {
        return "Packet{sid=" + serviceId + ", cid=" + commandId + ", serial=" + serialId + ", res=" + resCode + '}';
    }
}
