/*
 * Drives WebSocketProbe against a local LinkServerStandIn whose reply mode decides the outcome,
 * and records what the ProbeCallback reports. Each probe call is expected to have reported by the
 * time it returns, since results are read straight after it. The tests pin one code per outcome:
 * 200 for a decoded auth reply or a text reply, the server's close code on close, -3 for an
 * undecodable reply, -4 after silence and -1 when nothing listens.
 */
package com.netease.nimlib.push.probe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.nimlib.abtest.AbTestConfig;
import com.netease.nimlib.push.auth.request.AuthRequestBuilder;
import com.netease.nimlib.push.net.lbs.LbsAddress;
import com.netease.nimlib.push.packet.Packet;
import com.netease.nimlib.push.packet.codec.PacketReader;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import linkserver.LinkServerStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebSocketProbeTest {

    /**
     * Keeps every onResult call as code, success flag and message, so tests can count the reports
     * and read the trace text.
     */
    private static class Recorder extends WebSocketProbe.ProbeCallback {
        final List<Object[]> results = new ArrayList<>();

        @Override
        public void onResult(int code, boolean success, String s) {
            results.add(new Object[]{code, success, s});
        }
    }

    private static Recorder probe(LinkServerStandIn.Mode mode) throws Exception {
        try (LinkServerStandIn server = new LinkServerStandIn()) {
            server.setMode(mode);
            // 4001 is what the CLOSE test expects back as the result code, which shows the probe
            // passes the server's close code through.
            server.setCloseCode(4001);
            Recorder recorder = new Recorder();
            new WebSocketProbe().probe(new LbsAddress("localhost", server.getPort()), recorder);
            // Only in PACKET mode is the probe's first frame decoded, to prove that the probe
            // opened with an auth request carrying its service and command ids.
            if (mode == LinkServerStandIn.Mode.PACKET) {
                Packet sent = new Packet();
                new PacketReader(server.received.poll(10, TimeUnit.SECONDS)).read(sent);
                assertEquals(AuthRequestBuilder.SID_AUTH, sent.getServiceId());
                assertEquals(AuthRequestBuilder.CID_AUTH, sent.getCommandId());
            }
            return recorder;
        }
    }

    @Test
    public void authReplyGivesTheCodeTheServerComputed() throws Exception {
        Recorder recorder = probe(LinkServerStandIn.Mode.PACKET);
        assertEquals(1, recorder.results.size());
        assertEquals(200, recorder.results.get(0)[0]);
        assertEquals(true, recorder.results.get(0)[1]);
        // The message is a newline-separated trace of the probe's steps, and exactly three lines
        // are expected, from creating the socket to the binary reply.
        String[] trace = ((String) recorder.results.get(0)[2]).split("\n");
        assertEquals(3, trace.length);
        assertTrue(trace[0].startsWith("newWebSocket "));
        assertTrue(trace[1].startsWith("onOpen "));
        assertTrue(trace[2].startsWith("notifyResult onMessage(bytes)"));
    }

    @Test
    public void otherRepliesGiveTheirCodes() throws Exception {
        assertEquals(200, probe(LinkServerStandIn.Mode.TEXT).results.get(0)[0]);
        Object[] closed = probe(LinkServerStandIn.Mode.CLOSE).results.get(0);
        assertEquals(4001, closed[0]);
        assertEquals(false, closed[1]);
        assertEquals(-3, probe(LinkServerStandIn.Mode.UNDECODABLE).results.get(0)[0]);
    }

    @Test
    public void silenceGivesMinusFourAfterTheWaitTimeout() throws Exception {
        long start = System.currentTimeMillis();
        Recorder recorder = probe(LinkServerStandIn.Mode.SILENT);
        assertTrue(System.currentTimeMillis() - start >= AbTestConfig.getProbeWaitTimeout());
        assertEquals(1, recorder.results.size());
        assertEquals(-4, recorder.results.get(0)[0]);
    }

    @Test
    public void nothingListeningGivesMinusOne() throws Exception {
        int port;
        // Binding port 0 yields a free port, and closing the socket at once leaves nothing
        // listening there, so the probe's connect must fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Recorder recorder = new Recorder();
        new WebSocketProbe().probe(new LbsAddress("localhost", port), recorder);
        assertEquals(-1, recorder.results.get(0)[0]);
        assertEquals(false, recorder.results.get(0)[1]);
    }

    @Test
    public void aCallbackReportsOnlyOnce() {
        Recorder recorder = new Recorder();
        // Called directly: a second delivery on the same callback must be dropped, leaving one
        // result whose text never mentions the later call.
        recorder.deliverResult(1, true, "first", new ArrayList<>());
        recorder.deliverResult(2, true, "second", new ArrayList<>());
        assertEquals(1, recorder.results.size());
        assertFalse(((String) recorder.results.get(0)[2]).contains("second"));
    }
}
