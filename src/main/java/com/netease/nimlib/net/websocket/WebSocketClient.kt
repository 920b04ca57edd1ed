/*
 * Wraps one OkHttp WebSocket to a server address. configure stores the listener and builds the
 * client, connect opens a wss socket that reports to that listener, send writes binary frames, and
 * close ends the socket. Calls must come in that order, because connect and send force-unwrap the
 * client, listener and socket fields and throw if an earlier step was skipped.
 */
package com.netease.nimlib.net.websocket

import com.netease.nimlib.abtest.AbTestConfig
import com.netease.nimlib.log.core.base.Logger
import com.netease.nimlib.push.net.lbs.LbsAddress
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString.Companion.toByteString

class WebSocketClient {

    private var listener: WebSocketListener? = null
    private var client: OkHttpClient? = null
    private var socket: WebSocket? = null

    /**
     * The connect timeout comes from the argument and the read and write timeouts from
     * AbTestConfig, all in milliseconds; the method returns true in every case.
     */
    fun configure(listener: WebSocketListener?, timeout: Long): Boolean {
        this.listener = listener

        val builder = OkHttpClient.Builder().apply {
            connectTimeout(timeout, TimeUnit.MILLISECONDS)
            readTimeout(AbTestConfig.getWebSocketTimeout(), TimeUnit.MILLISECONDS)
            writeTimeout(AbTestConfig.getWebSocketTimeout(), TimeUnit.MILLISECONDS)
        }
        client = builder.build()
        return true
    }

    @Throws(Throwable::class)
    fun finalize() {
        Logger.d(TAG, "finalize")
        close()
    }

    fun close() {
        closeSocket()
    }

    fun connect(address: LbsAddress?) {
        Logger.d(TAG, String.format("connect %s", address))

        val builder: Request.Builder = Request.Builder()
        val url = String.format("wss://%s:%s/websocket", address!!.host, address.port)
        builder.url(url)

        val request = builder.build()
        socket = client!!.newWebSocket(request, listener!!)
    }

    fun send(bs: ByteArray) {
        val webSocket: WebSocket? = socket
        val payload = bs.toByteString()
        // OkHttp returns false instead of throwing when the frame can't be queued, so the result
        // is only logged.
        val ret = webSocket!!.send(payload)
        Logger.d(TAG, String.format("send %s %s", bs.size, ret))
    }

    private fun closeSocket() {
        try {
            if (socket != null) {
                // 1000 is the normal-closure status code, and nulling the field makes a second
                // close do nothing.
                socket!!.close(1000, "Closing Connection")
                socket = null
            }
        } catch (t: Throwable) {
            Logger.e(TAG, "closeWebSocket exception", t)
        }
    }

    companion object {
        private const val TAG = "WebSocketClient"
    }
}
