/*
 * Bundles a message with its replied, thread-root and quick-comment messages, all as property
 * maps. The message's tag 13 serves as its uuid, and tags 30 and 26 give the uuids it replies to
 * and its thread root. The update methods attach a related message only when that message's tag 13
 * matches the uuid the main message names. The missing checks report a named uuid with nothing
 * attached, which QChatMessageDBHelper mirrors per row.
 */
package com.netease.nimlib.qchat.cache;

import com.netease.nimlib.push.packet.marshal.ProtocolRequest;
import com.netease.nimlib.sdk.qchat.model.QChatMessageCache;
import com.netease.nimlib.util.StringUtils;

import java.util.Objects;

/**
 * One cached message with its replied message, its thread-root message and its quick comment.
 */
public class CachedMessageEntry implements QChatMessageCache {

    private ProtocolRequest message;
    private ProtocolRequest repliedMessage;
    private ProtocolRequest threadMessage;
    private ProtocolRequest quickComment;

    public CachedMessageEntry(ProtocolRequest message, ProtocolRequest repliedMessage, ProtocolRequest threadMessage, ProtocolRequest quickComment) {
        this.message = message;
        this.repliedMessage = repliedMessage;
        this.threadMessage = threadMessage;
        this.quickComment = quickComment;
    }

    @Override
    public ProtocolRequest getProperty() {
        return message;
    }

    @Override
    public ProtocolRequest getRepliedProperty() {
        return repliedMessage;
    }

    @Override
    public ProtocolRequest getThreadProperty() {
        return threadMessage;
    }

    @Override
    public ProtocolRequest getQuickComment() {
        return quickComment;
    }

    public String getUuid() {
        // The uuid getters all read from the main message and give null when there is no message
        // or the tag is absent.
        return message == null ? null : message.getString(13);
    }

    public String getReplyUuid() {
        return message == null ? null : message.getString(30);
    }

    public String getThreadUuid() {
        return message == null ? null : message.getString(26);
    }

    public boolean isReplyMissing() {
        return StringUtils.isNotEmpty(getReplyUuid()) && repliedMessage == null;
    }

    public boolean isThreadMissing() {
        return StringUtils.isNotEmpty(getThreadUuid()) && threadMessage == null;
    }

    /** Whichever of the message, the replied and the thread-root message has the uuid. */
    public ProtocolRequest findProperty(String uuid) {
        // Checks the three in this order and skips the quick comment. A null uuid matches the
        // first held message that lacks tag 13.
        for (ProtocolRequest property : new ProtocolRequest[]{message, repliedMessage, threadMessage}) {
            if (property != null && Objects.equals(uuid, property.getString(13))) {
                return property;
            }
        }
        return null;
    }

    /** Takes msg when it is the message this one replies to. */
    public boolean updateRepliedMessage(ProtocolRequest msg) {
        // Rejects a null msg, a main message that names no reply uuid, or a msg whose tag 13
        // differs. For example, reply uuid "a" accepts only a msg whose tag 13 is "a".
        if (msg == null || StringUtils.isEmpty(getReplyUuid()) || !getReplyUuid().equals(msg.getString(13))) {
            return false;
        }
        repliedMessage = msg;
        return true;
    }

    /** Takes msg when it is the root message of this one's thread. */
    public boolean updateThreadMessage(ProtocolRequest msg) {
        if (msg == null || StringUtils.isEmpty(getThreadUuid()) || !getThreadUuid().equals(msg.getString(13))) {
            return false;
        }
        threadMessage = msg;
        return true;
    }

    /**
     * Replaces only the main message, so the held replied and thread messages may no longer match
     * its new reply and thread uuids.
     */
    public void updateMessage(ProtocolRequest msg) {
        message = msg;
    }

    public void updateQuickComment(ProtocolRequest comment) {
        quickComment = comment;
    }

    @Override
    public String toString() {
        return "CachedMessageEntry{" + message + ", replied=" + repliedMessage + ", thread=" + threadMessage + ", comment=" + quickComment + '}';
    }
}
