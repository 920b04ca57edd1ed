package com.netease.nimlib.net.websocket

import com.netease.nimlib.abtest.AbTestConfig
import com.netease.nimlib.log.core.base.Logger
import com.netease.nimlib.push.net.lbs.LbsAddress
import java.util.concurrent.TimeUnit
import l5.i_2
import y4.f0_2
import y4.g0_2
import y4.v_2
import y4.x_2
import z4.c_2

/**
 * Wraps one socket; configure must run before connect, because connect dereferences client and
 * listener with !! and throws NullPointerException if either is still unset.
 */
class WebSocketClient {

    private var listener: g0_2? = null
    private var client: v_2? = null
    private var socket: f0_2? = null

    /**
     * The first timeout comes from the caller and the other two from AbTestConfig. This always
     * returns true.
     */
    fun configure(listener: g0_2?, timeout: Long): Boolean {
        this.listener = listener

        val builder = v_2.a_2().apply {
            x = c_2.b(timeout, TimeUnit.MILLISECONDS)
            y = c_2.b(AbTestConfig.getWebSocketTimeout(), TimeUnit.MILLISECONDS)
            z = c_2.b(AbTestConfig.getWebSocketTimeout(), TimeUnit.MILLISECONDS)
        }
        client = v_2(builder)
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

        val builder: x_2.a_2 = x_2.a_2()
        val url = String.format("wss://%s:%s/websocket", address!!.host, address.port)
        builder.f(url)

        val request = builder.b()
        socket = client!!.a(request, listener!!)
    }

    fun send(bs: ByteArray) {
        val webSocket: f0_2? = socket
        // The payload is built from a copy, so later changes to bs by the caller do not alter what
        // is sent.
        val payload = i_2(bs.copyOf())
        val ret = webSocket!!.f(payload)
        Logger.d(TAG, String.format("send %s %s", bs.size, ret))
    }

    private fun closeSocket() {
        try {
            if (socket != null) {
                socket!!.e(1000, "Closing Connection")
                // Clearing the field makes a repeated close a no-op.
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
