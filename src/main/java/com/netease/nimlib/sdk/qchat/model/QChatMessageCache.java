package com.netease.nimlib.sdk.qchat.model;

import com.netease.nimlib.push.packet.marshal.ProtocolRequest;

/**
 * A cached QChat message with the messages it refers to.
 */
public interface QChatMessageCache {

    /** The message. */
    ProtocolRequest getProperty();

    /** The message it replies to, null when none or not cached. */
    ProtocolRequest getRepliedProperty();

    /** The root message of its thread, null when none or not cached. */
    ProtocolRequest getThreadProperty();

    /** Its latest quick comment, null when none. */
    ProtocolRequest getQuickComment();
}
