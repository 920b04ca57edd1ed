/*
 * Fixed timeouts that the getters return as they are: 30 s for the link socket, 5 s each for probe
 * connect, read and write, and 3 s for the probe wait. The probe ping interval is 0. There is no
 * setter, so changing a value means changing its constant.
 */
package com.netease.nimlib.abtest;

/**
 * Timeouts of the link socket and the link probe, in milliseconds.
 */
public class AbTestConfig {

    private static final long WEB_SOCKET_TIMEOUT = 30 * 1000L;
    private static final long PROBE_CONNECT_TIMEOUT = 5 * 1000L;
    private static final long PROBE_READ_TIMEOUT = 5 * 1000L;
    private static final long PROBE_WRITE_TIMEOUT = 5 * 1000L;
    private static final long PROBE_PING_INTERVAL = 0L;
    private static final long PROBE_WAIT_TIMEOUT = 3 * 1000L;

    public static long getWebSocketTimeout() {
        return WEB_SOCKET_TIMEOUT;
    }

    public static long getProbeConnectTimeout() {
        return PROBE_CONNECT_TIMEOUT;
    }

    public static long getProbeReadTimeout() {
        return PROBE_READ_TIMEOUT;
    }

    public static long getProbeWriteTimeout() {
        return PROBE_WRITE_TIMEOUT;
    }

    public static long getProbePingInterval() {
        return PROBE_PING_INTERVAL;
    }

    public static long getProbeWaitTimeout() {
        return PROBE_WAIT_TIMEOUT;
    }
}
