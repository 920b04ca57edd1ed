/*
 * Tests whether a server address answers over a wss WebSocket. probe opens the connection, sends
 * one auth packet as soon as it opens, and blocks the calling thread until a reply, close, failure
 * or wait timeout, then reports one outcome through a ProbeCallback. OkHttp's listener callbacks
 * run on other threads and count down a one-shot latch that the waiting thread watches. Both sides
 * may try to report, but the callback passes on only the first result, together with a
 * newline-joined trace of timestamped steps. The client and socket fields are shared by both
 * threads and are nulled by the close and release helpers.
 */
package com.netease.nimlib.push.probe

import com.netease.nimlib.abtest.AbTestConfig
import com.netease.nimlib.biz.response.ResponseDecoder
import com.netease.nimlib.common.time.TimeSource
import com.netease.nimlib.log.core.base.Logger
import com.netease.nimlib.push.auth.request.AuthRequestBuilder
import com.netease.nimlib.push.net.lbs.LbsAddress
import com.netease.nimlib.push.packet.Packet
import com.netease.nimlib.push.packet.codec.PacketReader
import com.netease.nimlib.push.packet.codec.PacketWriter
import com.netease.nimlib.push.packet.request.ProtocolRequest
import com.netease.nimlib.util.Clock
import com.netease.nimlib.util.CollectionUtils
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString

class WebSocketProbe {

    private var client: OkHttpClient? = null
    private var socket: WebSocket? = null

    /**
     * Reports the outcome of one probe, and the once-only flag lives in the instance, so a second
     * probe with the same instance never reaches onResult. The codes used below are -1 for a
     * failure or exception, -2 when the send is refused, -3 for an undecodable reply, -4 when the
     * wait times out or is interrupted, 200 for a text reply, and otherwise the server's close or
     * response code.
     */
    abstract class ProbeCallback {

        private val notified: AtomicBoolean = AtomicBoolean(false)

        abstract fun onResult(code: Int, success: Boolean, s: String?)

        /**
         * Appends the final message with both clocks to the trace and hands onResult the whole
         * trace joined by newlines, not just message. Exceptions, including those thrown by
         * onResult, are logged and swallowed, and the flag stays set, so no later result is
         * attempted.
         */
        fun deliverResult(code: Int, success: Boolean, message: String?, list: MutableList<String>?) {
            // only the first result of a probe is reported
            if (notified.compareAndSet(false, true)) {
                try {
                    list!!.add(
                        String.format(
                            "notifyResult %s %s %s",
                            message,
                            TimeSource.now(true),
                            Clock.elapsedTime()
                        )
                    )
                    onResult(code, success, CollectionUtils.join(list, "\n"))
                } catch (ignored: Throwable) {
                    Logger.e(TAG, "onResult exception", ignored)
                }
            }
        }
    }

    fun probe(address: LbsAddress, callback: ProbeCallback) {
        // Filled both by the listener callbacks and by the waiting code below, so it is safe to
        // add to and join from both threads.
        val list: MutableList<String> = CopyOnWriteArrayList()
        try {
            val latch = CountDownLatch(1)
            // Every timeout and the ping interval come from AbTestConfig in milliseconds; with
            // pings on, a missing pong fails the socket and ends the wait through onFailure.
            val builder = OkHttpClient.Builder().apply {
                connectTimeout(AbTestConfig.getProbeConnectTimeout(), TimeUnit.MILLISECONDS)
                readTimeout(AbTestConfig.getProbeReadTimeout(), TimeUnit.MILLISECONDS)
                writeTimeout(AbTestConfig.getProbeWriteTimeout(), TimeUnit.MILLISECONDS)
                pingInterval(AbTestConfig.getProbePingInterval(), TimeUnit.MILLISECONDS)
            }
            client = builder.build()

            val requestBuilder = Request.Builder()
            val url = String.format("wss://%s:%s/websocket", address.host, address.port)
            requestBuilder.url(url)
            val request = requestBuilder.build()

            list.add(String.format("newWebSocket %s %s", TimeSource.now(true), Clock.currentTime()))
            // newWebSocket returns at once and connects in the background, and every outcome
            // arrives through this listener on OkHttp's threads.
            socket = client!!.newWebSocket(
                request,
                object : WebSocketListener() {
                    override fun onOpen(webSocket: WebSocket, response: Response) {
                        Logger.d(
                            TAG,
                            String.format("onOpen: %s %s", webSocket, response)
                        )
                        list.add(
                            String.format(
                                "onOpen %s %s %s",
                                response,
                                TimeSource.now(true),
                                Clock.currentTime()
                            )
                        )
                        // Sends the auth header followed by a newly created ProtocolRequest,
                        // packed into a single binary frame; any reply to it ends the probe.
                        val authRequestBuilder = AuthRequestBuilder(address)
                        authRequestBuilder.setRequest(ProtocolRequest())
                        val writer = PacketWriter()
                        writer.put(authRequestBuilder.getHeader())
                        writer.put(authRequestBuilder.getRequest().pack())
                        val buffer = writer.toByteBuffer()
                        // Copies only the bytes between the buffer's position and limit, which is
                        // what the writer produced.
                        val bytes = ByteArray(buffer.remaining())
                        buffer[bytes]
                        // OkHttp returns false when the frame can't be queued, for example after
                        // the socket has closed; on true nothing more happens here, and the result
                        // waits for a reply or a close.
                        if (!webSocket.send(bytes.toByteString())) {
                            val logMsg = String.format(
                                "webSocket.send false: %s",
                                address
                            )
                            Logger.e(TAG, logMsg)
                            callback.deliverResult(
                                -2,
                                false,
                                logMsg,
                                list
                            )
                            latch.countDown()
                            closeWebSocket()
                        }
                    }

                    // Ends the probe with the server's close code and success false, then closes
                    // the socket and shuts down the client's executor.
                    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                        Logger.d(
                            TAG,
                            String.format(
                                "onClosed: WebSocket connection closed: %s %s %s %s",
                                webSocket, address, code, reason
                            )
                        )
                        val logMsg = String.format(
                            "onClosed: %s %s %s",
                            address, code, reason
                        )
                        // onClosed and onFailure end the socket, so they shut down the client.
                        callback.deliverResult(code, false, logMsg, list)
                        latch.countDown()
                        closeWebSocket()
                        releaseResources()
                    }

                    // Reports the peer's close code and wakes the waiting thread but leaves the
                    // socket open; if a reply was already reported, this result is dropped.
                    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                        Logger.d(
                            TAG, String.format(
                                "onClosing: %s %s %s %s",
                                webSocket, address, code, reason
                            )
                        )
                        val logMsg = String.format(
                            "onClosing: %s %s %s",
                            address, code, reason
                        )
                        callback.deliverResult(code, false, logMsg, list)
                        latch.countDown()
                    }

                    // Connection errors, handshake rejections and ping timeouts arrive here and
                    // are reported as -1; response is null when no HTTP response was received.
                    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                        Logger.e(
                            TAG, String.format(
                                "onFailure: %s %s %s %s",
                                webSocket, address, t, response
                            ), t
                        )
                        val logMsg = String.format(
                            "onFailure: %s %s %s",
                            address, t, response
                        )
                        callback.deliverResult(-1, false, logMsg, list)
                        latch.countDown()
                        closeWebSocket()
                        releaseResources()
                    }

                    // Any text frame counts as a successful answer with code 200, and the text is
                    // not parsed.
                    override fun onMessage(webSocket: WebSocket, text: String) {
                        Logger.d(
                            TAG, String.format(
                                "onMessage(text): %s %s", webSocket, text
                            )
                        )
                        val logMsg = String.format("onMessage text: %s", text)
                        callback.deliverResult(200, true, logMsg, list)
                        latch.countDown()
                        closeWebSocket()
                    }

                    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                        Logger.d(
                            TAG,
                            String.format("onMessage bytes: %s %s %s", webSocket, address, bytes)
                        )
                        if (bytes == null) {
                            val logMsg =
                                String.format("onMessage bytes is null: %s", address)
                            Logger.e(TAG, logMsg)
                            callback.deliverResult(
                                -3,
                                false,
                                logMsg,
                                list
                            )
                        } else {
                            try {
                                // A reply that PacketReader can't parse throws and is reported
                                // below as -3, with the frame in hex.
                                val decoded = unpackResponse(bytes.toByteArray())
                                val logMsg = String.format(
                                    "onMessage(bytes): %s %s",
                                    address,
                                    decoded
                                )
                                Logger.d(TAG, logMsg)
                                val packet = decoded.packet
                                // Uses the packet's response code when present, else 200, so a
                                // response code of 5 is reported as code 5 with success still
                                // true; only decoding decides success.
                                val code = if (packet == null) {
                                    200
                                } else packet?.getResCode()?.toInt() ?: 200

                                callback.deliverResult(code, true, logMsg, list)
                            } catch (throwable: Throwable) {
                                val logMsg = String.format(
                                    "onMessage(bytes:%s): %s %s",
                                    bytes.hex(),
                                    address,
                                    throwable
                                )
                                Logger.e(TAG, logMsg, throwable)
                                callback.deliverResult(
                                    -3,
                                    false,
                                    logMsg,
                                    list
                                )
                            }
                        }
                        // Whatever the decode outcome, one binary reply ends the probe.
                        latch.countDown()
                        closeWebSocket()
                    }
                }
            )

            try {
                // Blocks the caller for up to the configured wait. false means no listener event
                // counted down in time, so -4 is reported and the socket closed here; the report
                // is dropped if a listener reported first.
                val await = latch.await(AbTestConfig.getProbeWaitTimeout(), TimeUnit.MILLISECONDS)
                if (!await) {
                    val logMsg =
                        String.format("latch.await timeout: %s", address)
                    Logger.e(TAG, logMsg)
                    callback.deliverResult(
                        -4,
                        false,
                        logMsg,
                        list
                    )
                    closeWebSocket()
                }
            } catch (e: InterruptedException) {
                val logMsg = String.format("latch.await interrupted: %s %s", address, e)
                Logger.e(TAG, logMsg, e)
                callback.deliverResult(-4, false, logMsg, list)
                closeWebSocket()
            }
        } catch (t: Throwable) {
            Logger.e(TAG, "probe exception", t)
            callback.deliverResult(-1, false, String.format("probe exception: %s %s", address, t), list)
        }
    }

    /**
     * Called from listener threads and from the waiting thread; the null check and the nulling
     * make repeat calls do nothing, and 1000 is the normal-closure status code.
     */
    private fun closeWebSocket() {
        try {
            if (socket != null) {
                socket!!.close(1000, "Closing Connection")
                socket = null
            }
        } catch (t: Throwable) {
            Logger.e(TAG, "closeWebSocket exception", t)
        }
    }

    private fun releaseResources() {
        try {
            if (client != null) {
                // Shutting down the dispatcher's executor lets OkHttp's worker threads end; only
                // onClosed and onFailure call this.
                client!!.dispatcher.executorService.shutdown()
                client = null
            }
        } catch (t: Throwable) {
            Logger.e(TAG, "cleanupResources exception", t)
        }
    }

    /**
     * 将二进制数据包解封装为Packet对象
     */
    private fun unpackResponse(buf: ByteArray): ResponseDecoder.DecodedResponse {
        // Fills a Packet from the start of the frame and returns it with the same reader, whose
        // position is left after whatever read consumed.
        val reader = PacketReader(buf)
        val packet = Packet()
        reader.read(packet)
        Logger.d(
            TAG,
            String.format("unpackResponse: %s", packet)
        )
        val decoded = ResponseDecoder.DecodedResponse()
        decoded.packet = packet
        decoded.reader = reader
        return decoded
    }

    companion object {
        private const val TAG = "WebSocketClient"
    }
}
