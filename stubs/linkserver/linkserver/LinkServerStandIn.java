/*
 * Runs a TLS WebSocket server whose dispatcher upgrades only /websocket; its Listener records each
 * binary frame and then reacts according to the current mode. In PACKET mode, answer decodes the
 * frame and writes back a packet carrying the same service, command and serial ids. Text frames
 * get no reply, since only the binary onMessage is overridden. The certificate is static and built
 * once, and that first build sets the JVM-wide trust store properties for the whole process. mode
 * and closeCode are volatile so that values set by a test are seen on the server's threads. close
 * swallows the IOException from shutdown.
 */
package linkserver;

import com.netease.nimlib.push.auth.request.AuthRequestBuilder;
import com.netease.nimlib.push.packet.Packet;
import com.netease.nimlib.push.packet.codec.PacketReader;
import com.netease.nimlib.push.packet.codec.PacketWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.ByteString;

/**
 * Stand-in for the IM link server, which can't be had here (test scope): a TLS WebSocket server
 * on okhttp3 mockwebserver at wss://localhost:PORT/websocket. It decodes each binary frame with
 * the project's PacketReader and answers a packet written by PacketWriter whose result code it
 * computes from the header it read: 200 for the auth command, UNKNOWN_COMMAND otherwise. A test
 * may switch it to answer with text, to close with a code, to answer undecodable bytes or to
 * stay silent.
 */
public final class LinkServerStandIn implements AutoCloseable {

    public static final short UNKNOWN_COMMAND = 404;

    public enum Mode { PACKET, TEXT, CLOSE, UNDECODABLE, SILENT }

    private static HeldCertificate certificate;

    /** Every binary frame received, in order. */
    public final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();

    private final MockWebServer server = new MockWebServer();
    private volatile Mode mode = Mode.PACKET;
    private volatile int closeCode = 1000;

    public LinkServerStandIn() throws IOException {
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(certificate())
                .build();
        server.useHttps(serverCertificates.sslSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!"/websocket".equals(request.getPath())) {
                    return new MockResponse().setResponseCode(404);
                }
                return new MockResponse().withWebSocketUpgrade(new Listener());
            }
        });
        server.start();
    }

    /**
     * The stand-in's certificate for localhost, made once, and put in a trust store that the JVM's
     * default trust settings name, so that clients trust it without a switch of their own.
     */
    private static synchronized HeldCertificate certificate() throws IOException {
        if (certificate == null) {
            certificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
            try {
                KeyStore trustStore = KeyStore.getInstance("PKCS12");
                trustStore.load(null, null);
                trustStore.setCertificateEntry("link-server-stand-in", certificate.certificate());
                File file = File.createTempFile("link-server-trust", ".p12");
                file.deleteOnExit();
                try (OutputStream out = new FileOutputStream(file)) {
                    trustStore.store(out, "changeit".toCharArray());
                }
                System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            } catch (Exception e) {
                throw new IOException("trust store", e);
            }
        }
        return certificate;
    }

    public int getPort() {
        return server.getPort();
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setCloseCode(int closeCode) {
        this.closeCode = closeCode;
    }

    @Override
    public void close() {
        try {
            server.shutdown();
        } catch (IOException e) {
            // a client may leave its socket open after the stand-in closed it: it gave up waiting
        }
    }

    private final class Listener extends WebSocketListener {
        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            byte[] frame = bytes.toByteArray();
            received.add(frame);
            switch (mode) {
                case PACKET:
                    webSocket.send(ByteString.of(answer(frame)));
                    break;
                case TEXT:
                    webSocket.send("ok");
                    break;
                case CLOSE:
                    webSocket.close(closeCode, "closed by stand-in");
                    break;
                case UNDECODABLE:
                    webSocket.send(ByteString.of((byte) 1, (byte) 2));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            // the client went away; nothing to answer
        }
    }

    /** The reply to a frame: the same ids, with the result code computed from its header. */
    private static byte[] answer(byte[] frame) {
        Packet request = new Packet();
        short resCode;
        try {
            new PacketReader(frame).read(request);
            boolean auth = request.getServiceId() == AuthRequestBuilder.SID_AUTH
                    && request.getCommandId() == AuthRequestBuilder.CID_AUTH;
            resCode = auth ? 200 : UNKNOWN_COMMAND;
        } catch (RuntimeException e) {
            resCode = UNKNOWN_COMMAND;
        }
        Packet reply = new Packet(request.getServiceId(), request.getCommandId(), request.getSerialId(), resCode);
        ByteBuffer buffer = new PacketWriter().put(reply).toByteBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }
}
