/*
 * Checks WebSocketClient against a local LinkServerStandIn in silent mode. The client is
 * configured with a listener, connects, and waits for onOpen. It then sends two binary frames,
 * which the server's received queue must yield intact and in order, and finally the client is
 * closed twice.
 */
package com.netease.nimlib.net.websocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.netease.nimlib.push.net.lbs.LbsAddress;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import linkserver.LinkServerStandIn;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebSocketClientTest {

    @Test
    public void sendsBinaryFramesThatTheServerReceivesAndClosesOnce() throws Exception {
        try (LinkServerStandIn server = new LinkServerStandIn()) {
            server.setMode(LinkServerStandIn.Mode.SILENT);
            CountDownLatch opened = new CountDownLatch(1);
            WebSocketClient client = new WebSocketClient();
            assertTrue(client.configure(new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    opened.countDown();
                }
            }, 5000));
            client.connect(new LbsAddress("localhost", server.getPort()));
            assertTrue(opened.await(10, TimeUnit.SECONDS));

            byte[] first = {1, 2, 3};
            client.send(first);
            // Changing the array after send must not alter the frame, because the server is still
            // expected to receive 1, 2, 3.
            first[0] = 9;
            client.send(new byte[]{4, 5});

            assertArrayEquals(new byte[]{1, 2, 3}, server.received.poll(10, TimeUnit.SECONDS));
            assertArrayEquals(new byte[]{4, 5}, server.received.poll(10, TimeUnit.SECONDS));
            client.close();
            // The second close must return without throwing, or the test fails.
            client.close();
        }
    }
}
