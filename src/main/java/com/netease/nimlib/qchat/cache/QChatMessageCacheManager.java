/*
 * Caches recent QChat messages per channel in memory and in the database through
 * QChatMessageDBHelper, and does so only when enabledQChatMessageCache is set. Public methods post
 * work to a handler, and each task runs synchronized. Incoming batches go through cacheMessages,
 * which groups messages by the server_channel key, trims each channel toward the
 * MAX_MESSAGE_PER_CHANNEL newest, and deletes the channels with the oldest last time once more
 * than MAX_CHANNEL are tracked. Reference-type messages are never stored as entries; they refresh
 * the replied or thread copies held inside cached entries. Channel lists load lazily through
 * getOrLoadChannel, and changed entries are written back to the database.
 */
package com.netease.nimlib.qchat.cache;

import android.os.Handler;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.nimlib.NimSdkConfig;
import com.netease.nimlib.log.core.wrapper.Logger;
import com.netease.nimlib.push.packet.marshal.ProtocolRequest;
import com.netease.nimlib.sdk.qchat.model.QChatMessageCache;
import com.netease.nimlib.thread.handler.HandlerFactory;
import com.netease.nimlib.util.CollectionUtils;
import com.netease.nimlib.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton created by InstanceHolder; the constructor reads the config once, so later changes to
 * enabledQChatMessageCache do not affect an instance that already exists.
 */
public class QChatMessageCacheManager {
    private static final String TAG = "QChatMessageCacheManager";
    /**
     * When lastTimeByChannel holds more than this many channels, partitionChannels deletes the
     * channels ranked past this position by last time.
     */
    private static final int MAX_CHANNEL = 100;
    /**
     * Passed as the cap when partitionNewMessages merges incoming and cached messages; cached
     * messages older than the last one kept are removed.
     */
    private static final int MAX_MESSAGE_PER_CHANNEL = 20;
    /**
     * When false, each posting method and getMessages return at once, and getMessages returns
     * null.
     */
    private final boolean enabled;
    /**
     * 最近访问的频道消息
     */
    @NonNull
    private final Map<String, List<CachedMessageEntry>> messagesByChannel;
    /**
     * 各频道的最后时间
     */
    @NonNull
    private final Map<String, Long> lastTimeByChannel;
    /**
     * 引用消息uuid，在引用消息创建之后被回复或者被话题
     */
    @NonNull
    private final Set<String> missedReferUuids;
    /**
     * Dedicated handler when the cache is enabled, otherwise the default handler; the early
     * returns keep the default handler from receiving cache tasks.
     */
    @NonNull
    private final Handler handler;

    private QChatMessageCacheManager() {
        enabled = NimSdkConfig.getOptions().enabledQChatMessageCache;
        Logger.d(TAG, String.format("init QChatMessageCacheManager, enable: %s, MAX_CHANNEL=%s MAX_MESSAGE_PER_CHANNEL=%s", enabled, MAX_CHANNEL, MAX_MESSAGE_PER_CHANNEL));
        messagesByChannel = new ConcurrentHashMap<>();
        if (enabled) {
            handler = HandlerFactory.getInstance().newHandler("QChatMessageCache");
            // Loaded from the database so that partitionChannels can rank channels that were
            // cached before this instance existed.
            lastTimeByChannel = QChatMessageDBHelper.queryChannelsLastTime();
            Set<String> missedUuidReply = QChatMessageDBHelper.queryMissedReplyUuid();
            Set<String> missedUuidThread = QChatMessageDBHelper.queryMissedThreadUuid();
            // Capacity is the combined count divided by the 0.75 load factor, plus one. For
            // example, 4 reply uuids and 2 thread uuids give 6*4/3+1 = 9, so adding both sets
            // causes no resize.
            missedReferUuids = new HashSet<>((missedUuidReply.size() + missedUuidThread.size()) * 4 / 3 + 1);
            missedReferUuids.addAll(missedUuidReply);
            missedReferUuids.addAll(missedUuidThread);
        } else {
            // With the cache disabled, empty maps and sets are used and nothing is loaded from the
            // database.
            handler = HandlerFactory.getInstance().getDefaultHandler();
            lastTimeByChannel = new HashMap<>(0);
            missedReferUuids = new HashSet<>(0);
        }
    }

    public static QChatMessageCacheManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Joins the ids with an underscore; for example, server 12 and channel 34 give "12_34", which
     * parseSessionKey turns back into the pair (12, 34).
     */
    @NonNull
    public static String sessionKey(long serverId, long channelId) {
        return serverId + "_" + channelId;
    }

    @Nullable
    public static Pair<Long, Long> parseSessionKey(String sessionKey) {
        // An empty key, a key with no underscore, or a key with a non-numeric part gives null.
        // Parts after the second are ignored, so "1_2_9" gives (1, 2).
        if (StringUtils.isEmpty(sessionKey)) {
            return null;
        }
        String[] ids = sessionKey.split("_");
        if (ids.length < 2) {
            return null;
        }
        try {
            return new Pair<>(Long.parseLong(ids[0]), Long.parseLong(ids[1]));
        } catch (Throwable throwable) {
            Logger.e(TAG, "invalid session key", throwable);
        }
        return null;
    }

    /**
     * ----------- 收消息 -----------
     */
    public void onMessageCome(final ProtocolRequest msg) {
        if (!enabled) {
            return;
        }
        // All writes to the cache run on this handler, one at a time. getMessages reads from the
        // caller's thread, so it and every handler task hold this manager's lock.
        handler.post(() -> handleIncomingMessage(msg));
    }

    /**
     * The same list object is later shortened in place by cacheMessages and removeDuplicates.
     */
    public void onMessagesCome(final List<ProtocolRequest> msgList) {
        if (!enabled) {
            return;
        }
        handler.post(() -> handleMessages(msgList));
    }

    /**
     * updateMessage asks the database whether the uuid was cached before it decides to cache,
     * replace or remove the message.
     */
    public void onMessageUpdated(final ProtocolRequest msg) {
        if (!enabled) {
            return;
        }
        handler.post(() -> handleUpdatedMessage(msg));
    }

    /**
     * Each comment later updates the cached entry whose tag-14 value equals the comment's tag-3
     * value.
     */
    public void onQuickComments(final List<ProtocolRequest> repliesList) {
        if (!enabled) {
            return;
        }
        handler.post(() -> handleQuickComments(repliesList));
    }

    public void clearMessages() {
        if (!enabled) {
            return;
        }
        // Because clearing is posted, it runs after every task posted earlier and before any task
        // posted later.
        handler.post(this::clearMessagesInternally);
    }

    /**
     * ------------ 更新指定频道所有消息和引用关系 ------------
     */
    private void updateChannelMessages(List<ProtocolRequest> messages) {
        if (CollectionUtils.isEmpty(messages)) {
            return;
        }
        // Both ids are read from the first message because groupByChannel gives each group a
        // single session key.
        long serverId = messages.get(0).getLong(1);
        long channelId = messages.get(0).getLong(2);
        // Duplicates go first, so neither partitioning nor storing sees a uuid twice.
        removeDuplicates(serverId, channelId, messages);
        Pair<List<ProtocolRequest>, List<String>> newAndOldMessages = partitionNewMessages(serverId, channelId, messages);
        List<ProtocolRequest> newMessages = newAndOldMessages.first;
        if (CollectionUtils.isNotEmpty(newMessages)) {
            // The whole batch serves as the lookup list, so a reply or a thread root that arrives
            // in the same batch is linked before it is cached.
            List<CachedMessageEntry> cacheList = CollectionUtils.transform(newMessages, message -> createCacheEntry(messages, message));
            storeChannelMessages(serverId, channelId, cacheList);
        }
        // Storing runs before removal, so removeMessages sees the new entries and drops the
        // channel's last time only when nothing remains.
        removeMessages(serverId, channelId, newAndOldMessages.second);
    }

    /**
     * Synchronized like the other handler tasks; catching Throwable keeps a database failure from
     * escaping the handler task.
     */
    private synchronized void clearMessagesInternally() {
        try {
            Logger.d(TAG, "post clear messages");
            clearAll();
        } catch (Throwable throwable) {
            Logger.e(TAG, "clearMessagesInternally error", throwable);
        }
    }

    @NonNull
    private Map<String, ArrayList<ProtocolRequest>> groupByChannel(List<ProtocolRequest> messages) {
        Map<String, ArrayList<ProtocolRequest>> groups = CollectionUtils.groupBy(messages, true, message -> {
            if (message == null) {
                return null;
            }
            long serverId = message.getLong(1);
            long channelId = message.getLong(2);
            // Invalid ids are only logged; such messages are still grouped under their key.
            if (serverId <= 0 || channelId <= 0) {
                Logger.e(TAG, String.format("received qchat message property with invalid server id: %s or channel id: %s", serverId, channelId));
            }
            return sessionKey(serverId, channelId);
        });
        for (Map.Entry<String, ArrayList<ProtocolRequest>> entry : groups.entrySet()) {
            // 按时间从新到旧排序
            CollectionUtils.sort(entry.getValue(), (message1, message2) -> -Long.compare(message1.getLong(7), message2.getLong(7)));
        }
        return groups;
    }

    private void clearAll() {
        lastTimeByChannel.clear();
        messagesByChannel.clear();
        // The in-memory maps are cleared before the database, so a getMessages call waiting on the
        // lock afterwards reloads from an empty database.
        QChatMessageDBHelper.clearMessages();
    }

    /**
     * cacheMessages keeps these two types out of the cache and uses them only to refresh replied
     * and thread copies.
     */
    private boolean isReferenceType(int type) {
        return type == 1 || type == 2;
    }

    /**
     * For example, with 20 cached messages at times 1 to 20 and 3 incoming at times 21 to 23, a
     * merge that keeps the newest 20 ends at time 4. All 3 incoming count as new, and the cached
     * uuids at times 1 to 3 are returned for removal.
     */
    @NonNull
    private Pair<List<ProtocolRequest>, List<String>> partitionNewMessages(long serverId, long channelId, List<ProtocolRequest> messages) {
        if (CollectionUtils.isEmpty(messages)) {
            return new Pair<>(new ArrayList<>(0), new ArrayList<>(0));
        }
        List<ProtocolRequest> cachedMessages = CollectionUtils.map(getOrLoadChannel(serverId, channelId), true, entry -> entry == null ? null : entry.getProperty());
        List<ProtocolRequest> newTopMessages = CollectionUtils.mergeSorted(messages, cachedMessages, MAX_MESSAGE_PER_CHANNEL, (message1, message2) -> -Long.compare(message1.getLong(7), message2.getLong(7)));
        // An empty merge gives 0, so every incoming message with a non-negative time is kept and
        // no cached message is returned for removal.
        long oldestNewTopCreateTime = CollectionUtils.isEmpty(newTopMessages) ? 0 : newTopMessages.get(newTopMessages.size() - 1).getLong(7);
        List<ProtocolRequest> newMessages = CollectionUtils.filter(messages, message -> isAtOrAfter(oldestNewTopCreateTime, message));
        List<String> oldMessagesUuidList = CollectionUtils.map(cachedMessages, true, message -> uuidIfBefore(oldestNewTopCreateTime, message));
        return new Pair<>(newMessages, oldMessagesUuidList);
    }

    /**
     * Equal times count as new. Ties at the boundary therefore keep the incoming message and also
     * the cached one, since uuidIfBefore returns null for equal times.
     */
    private static Boolean isAtOrAfter(long time, ProtocolRequest message) {
        return message != null && message.getLong(7) >= time;
    }

    private static String uuidIfBefore(long time, ProtocolRequest message) {
        if (message == null) {
            return null;
        }
        if (message.getLong(7) >= time) {
            return null;
        }
        return message.getString(13);
    }

    /**
     * ------ 从缓存中拿数据 -------
     */
    @Nullable
    public synchronized List<QChatMessageCache> getMessages(long serverId, long channelId) {
        if (!enabled) {
            return null;
        }
        List<CachedMessageEntry> list = getOrLoadChannel(serverId, channelId);
        return CollectionUtils.map(list, true, entry -> entry);
    }

    /**
     * 从{@code msg}中收集{@code refers}中是否存在引用消息
     *
     * @param refers 引用消息
     * @param msg    当前消息
     * @return 是否存在引用消息，{@code msg}为空时也返回true
     */
    private Boolean collectIfAccepted(List<ProtocolRequest> refers, ProtocolRequest msg) {
        // Used as a removeIf predicate: null and reference-type messages are dropped from the list
        // being cached, and the reference ones are also kept in refers for applyReferenceUpdates.
        if (msg == null) {
            return true;
        }
        boolean isReference = isReferenceType(msg.getInteger(16));
        if (isReference) {
            refers.add(msg);
        }
        return isReference;
    }

    /**
     * 创建单项缓存对象。需要从所有map和列表中召回引用消息，以方便获取缓存的数据实现消息/图片预览
     *
     * @param refers  所有引用消息
     * @param message 需要缓存的消息
     * @return 存入缓存中的消息实体对象
     */
    private CachedMessageEntry createCacheEntry(List<ProtocolRequest> refers, ProtocolRequest message) {
        Pair<ProtocolRequest, ProtocolRequest> referredMessages = findReferredMessages(message, refers);
        return new CachedMessageEntry(message, referredMessages.first, referredMessages.second, null);
    }

    /**
     * Returns the replied message (looked up by tag 30) and the thread root (looked up by tag 26).
     * Each is searched first inside the channel's cached entries and then among the batch by tag
     * 13. Either part is null when it is not found or when the ids are invalid.
     */
    @NonNull
    private Pair<ProtocolRequest, ProtocolRequest> findReferredMessages(ProtocolRequest msg, List<ProtocolRequest> list) {
        if (msg == null) {
            return new Pair<>(null, null);
        }
        long serverId = msg.getLong(1);
        long channelId = msg.getLong(2);
        if (serverId <= 0 || channelId <= 0) {
            Logger.e(TAG, String.format("find refer messages with invalid qchat server ID %s and qchat channel ID %s", serverId, channelId));
            return new Pair<>(null, null);
        }
        // Loading the channel here may read it from the database, even before anything is stored
        // for it.
        List<CachedMessageEntry> channelList = getOrLoadChannel(serverId, channelId);
        String uuidReplyMsg = msg.getString(30);
        ProtocolRequest repliedMsg = null;
        if (StringUtils.isNotEmpty(uuidReplyMsg)) {
            CachedMessageEntry repliedEntry = CollectionUtils.find(channelList, entry -> entry != null && entry.findProperty(uuidReplyMsg) != null);
            if (repliedEntry != null) {
                repliedMsg = repliedEntry.findProperty(uuidReplyMsg);
            }
            if (repliedMsg == null) {
                repliedMsg = CollectionUtils.find(list, message -> message != null && Objects.equals(message.getString(13), uuidReplyMsg));
            }
        }
        String uuidThreadRoot = msg.getString(26);
        ProtocolRequest threadMsg = null;
        if (StringUtils.isNotEmpty(uuidThreadRoot)) {
            CachedMessageEntry threadEntry = CollectionUtils.find(channelList, entry -> entry != null && entry.findProperty(uuidThreadRoot) != null);
            if (threadEntry != null) {
                threadMsg = threadEntry.findProperty(uuidThreadRoot);
            }
            if (threadMsg == null) {
                threadMsg = CollectionUtils.find(list, message -> message != null && Objects.equals(message.getString(13), uuidThreadRoot));
            }
        }
        return new Pair<>(repliedMsg, threadMsg);
    }

    /**
     * ----------- 批量更新所有频道的消息和引用关系 -----------
     */
    private synchronized void handleMessages(List<ProtocolRequest> messages) {
        try {
            Logger.d(TAG, "post on messages come");
            cacheMessages(messages);
        } catch (Throwable throwable) {
            Logger.e(TAG, "handleComingMessagesInternally error", throwable);
        }
    }

    /**
     * Posted by onQuickComments and synchronized with getMessages; a thrown error is logged and
     * ends this task only.
     */
    private synchronized void handleQuickComments(List<ProtocolRequest> quickComments) {
        try {
            Logger.d(TAG, "post on quick comments come");
            addQuickComments(quickComments);
        } catch (Throwable throwable) {
            Logger.e(TAG, "handleQuickCommentsInternally error", throwable);
        }
    }

    /**
     * Posted by onMessageUpdated; runs under the same lock as the other tasks.
     */
    private synchronized void handleUpdatedMessage(ProtocolRequest msg) {
        try {
            Logger.d(TAG, "post on message update");
            updateMessage(msg);
        } catch (Throwable throwable) {
            Logger.e(TAG, "handleUpdatedMessageInternally error", throwable);
        }
    }

    /**
     * ---------- 新消息处理流程
     */
    private synchronized void handleIncomingMessage(ProtocolRequest msg) {
        try {
            Logger.d(TAG, "post on message come");
            cacheMessages(CollectionUtils.listOf(msg));
        } catch (Throwable throwable) {
            Logger.e(TAG, "handleComingMessagesInternally error", throwable);
        }
    }

    private void cacheMessages(List<ProtocolRequest> newMessages) {
        ArrayList<ProtocolRequest> refers = new ArrayList<>();
        // After this step, newMessages holds only non-null messages that are not of a reference
        // type.
        CollectionUtils.removeIf(newMessages, message -> collectIfAccepted(refers, message));
        Map<String, ArrayList<ProtocolRequest>> groups = groupByChannel(newMessages);
        Pair<Set<String>, Set<String>> channels = partitionChannels(groups);
        // Only channels that partitionChannels keeps get their messages stored.
        for (String channelKey : channels.first) {
            updateChannelMessages(groups.get(channelKey));
        }
        // References are applied after storing, so entries stored in this same batch also get
        // refreshed copies.
        for (ProtocolRequest refer : refers) {
            applyReferenceUpdates(refer);
        }
        // Evicted channels are deleted last, after every store and reference update has run.
        deleteChannels(channels.second);
    }

    @NonNull
    private Pair<Set<String>, Set<String>> partitionChannels(Map<String, ArrayList<ProtocolRequest>> groups) {
        Set<String> newChannelKeys = new HashSet<>();
        Set<String> oldChannelKeys = new HashSet<>();
        Set<String> channelKeySet = groups.keySet();
        for (String channelKey : channelKeySet) {
            if (lastTimeByChannel.containsKey(channelKey)) {
                oldChannelKeys.add(channelKey);
            } else {
                newChannelKeys.add(channelKey);
            }
        }
        for (String oldChannelKey : oldChannelKeys) {
            ArrayList<ProtocolRequest> channelMessages = groups.get(oldChannelKey);
            Long lastTime = lastTimeByChannel.get(oldChannelKey);
            if (CollectionUtils.isEmpty(channelMessages) || lastTime == null) {
                Logger.e(TAG, String.format("can not find channel %s from cache or new properties", oldChannelKey));
            } else {
                long lastMessageTime = channelMessages.get(0).getLong(7);
                // The last time only moves forward, so a batch of older messages never lowers a
                // channel's rank.
                if (lastMessageTime > lastTime) {
                    lastTimeByChannel.put(oldChannelKey, lastMessageTime);
                }
            }
        }
        for (String newChannelKey : newChannelKeys) {
            ArrayList<ProtocolRequest> channelMessages = groups.get(newChannelKey);
            if (CollectionUtils.isEmpty(channelMessages)) {
                Logger.e(TAG, String.format("can not find channel %s new properties", newChannelKey));
            } else {
                long lastMessageTime = channelMessages.get(0).getLong(7);
                lastTimeByChannel.put(newChannelKey, lastMessageTime);
            }
        }
        if (lastTimeByChannel.size() <= MAX_CHANNEL) {
            // Within the limit, every channel in the batch is stored and none is deleted.
            return new Pair<>(groups.keySet(), new HashSet<String>(0));
        }
        ArrayList<Map.Entry<String, Long>> sortedChannels = new ArrayList<>(lastTimeByChannel.entrySet());
        CollectionUtils.sort(sortedChannels, (entry1, entry2) -> -Long.compare(entry1.getValue(), entry2.getValue()));
        Set<String> toRemove = new HashSet<>();
        Set<String> toSet = new HashSet<>();
        for (int i = 0; i < sortedChannels.size(); i++) {
            String channelKey = sortedChannels.get(i).getKey();
            if (StringUtils.isEmpty(channelKey)) {
                Logger.e(TAG, "null entry or empty session key in sorted last time entry list");
                continue;
            }
            // A channel first seen in this batch but ranked at MAX_CHANNEL or later is in neither
            // set: its messages are not stored, and its last time stays in the map.
            if (i < MAX_CHANNEL && groups.containsKey(channelKey)) {
                toSet.add(channelKey);
            } else if (i >= MAX_CHANNEL && !newChannelKeys.contains(channelKey)) {
                toRemove.add(channelKey);
            }
        }
        for (String removedKey : toRemove) {
            lastTimeByChannel.remove(removedKey);
        }
        return new Pair<>(toSet, toRemove);
    }

    private void updateMessage(@Nullable ProtocolRequest message) {
        if (message == null) {
            return;
        }
        String updateMessageUuid = message.getString(13);
        long serverId = message.getLong(1);
        long channelId = message.getLong(2);
        int messageType = message.getInteger(16);
        // A count above zero means the uuid is already in the database.
        int cachedCount = QChatMessageDBHelper.queryUuidAmount(updateMessageUuid);
        if (cachedCount <= 0) {
            // 没缓存过
            if (isReferenceType(messageType)) {
                // A reference-type message that was never cached only refreshes the entries that
                // point at it; other messages enter through the normal caching path.
                applyReferenceUpdates(message);
            } else {
                cacheMessages(CollectionUtils.listOf(message));
            }
            return;
        }
        // 已缓存过
        if (isReferenceType(messageType)) {
            // A cached message that now has a reference type is removed; otherwise its stored copy
            // is replaced in place.
            removeMessages(serverId, channelId, CollectionUtils.listOf(updateMessageUuid));
        } else {
            updateMessageReferences(serverId, channelId, updateMessageUuid, message, null, null);
        }
        // In both cases, entries that reply to this message or thread on it receive the new copy.
        applyReferenceUpdates(message);
    }

    private void deleteChannels(Collection<String> channels) {
        if (CollectionUtils.isEmpty(channels)) {
            return;
        }
        // Keys that do not parse are skipped, so one bad key does not stop the other deletions.
        for (String channelKey : channels) {
            Pair<Long, Long> ids = parseSessionKey(channelKey);
            if (ids == null) {
                Logger.e(TAG, String.format("invalid sessionKey %s in deleting channel", channelKey));
                continue;
            }
            deleteChannel(ids.first, ids.second);
        }
    }

    private void addQuickComments(List<ProtocolRequest> quickComments) {
        if (CollectionUtils.isEmpty(quickComments)) {
            return;
        }
        // Grouped like groupByChannel but not sorted, since each comment is matched to an entry on
        // its own.
        Map<String, ArrayList<ProtocolRequest>> groups = CollectionUtils.groupBy(quickComments, true, message -> {
            if (message == null) {
                return null;
            }
            long serverId = message.getLong(1);
            long channelId = message.getLong(2);
            if (serverId <= 0 || channelId <= 0) {
                Logger.e(TAG, String.format("received qchat message property with invalid server id: %s or channel id: %s", serverId, channelId));
            }
            return sessionKey(serverId, channelId);
        });
        for (Map.Entry<String, ArrayList<ProtocolRequest>> entry : groups.entrySet()) {
            String channelKey = entry.getKey();
            Pair<Long, Long> ids = parseSessionKey(channelKey);
            if (ids == null) {
                Logger.e(TAG, String.format("invalid sessionKey %s in handling quick comments", channelKey));
                continue;
            }
            long serverId = ids.first;
            long channelId = ids.second;
            if (CollectionUtils.isEmpty(entry.getValue())) {
                Logger.e(TAG, String.format("invalid sessionKey %s in handling quick comments", channelKey));
                continue;
            }
            for (ProtocolRequest comment : entry.getValue()) {
                updateComment(serverId, channelId, comment.getLong(3), comment);
            }
        }
    }

    /**
     * Returns false for a null message, a missing uuid, invalid ids or an empty channel. Otherwise
     * it returns true, even when no entry referred to the message. storeChannelMessages relies on
     * this result to decide whether a missed uuid is resolved.
     */
    private boolean applyReferenceUpdates(ProtocolRequest message) {
        if (message == null) {
            return false;
        }
        String updateMessageUuid = message.getString(13);
        long serverId = message.getLong(1);
        long channelId = message.getLong(2);
        // The channel is loaded before the checks below, so even invalid ids cause a lookup.
        List<CachedMessageEntry> entries = getOrLoadChannel(serverId, channelId);
        if (StringUtils.isEmpty(updateMessageUuid) || serverId <= 0 || channelId <= 0 || CollectionUtils.isEmpty(entries)) {
            return false;
        }
        for (CachedMessageEntry entry : entries) {
            if (entry == null) {
                continue;
            }
            boolean updateReply = entry.updateRepliedMessage(message);
            boolean updateThread = entry.updateThreadMessage(message);
            if (updateReply || updateThread) {
                // Passes the entry's already updated copies, so that updateMessageReferences
                // re-applies them and writes the entry to the database.
                updateMessageReferences(serverId, channelId, entry.getUuid(),
                        null,
                        updateThread ? entry.getThreadProperty() : null,
                        updateReply ? entry.getRepliedProperty() : null
                );
            }
        }
        return true;
    }

    private void updateComment(long serverId, long channelId, long quickCommentTopMsgIdServer, ProtocolRequest comment) {
        String channelKey = sessionKey(serverId, channelId);
        List<CachedMessageEntry> entries = getOrLoadChannel(serverId, channelId);
        // The channel is loaded first, so a non-positive id still brings the channel into memory.
        if (quickCommentTopMsgIdServer <= 0) {
            return;
        }
        final int index = CollectionUtils.indexOf(entries, entry -> {
            if (entry == null) {
                Logger.e(TAG, "null property in cache");
                return false;
            }
            ProtocolRequest property = entry.getProperty();
            if (property == null) {
                Logger.e(TAG, "null property in cache");
                return false;
            }
            return quickCommentTopMsgIdServer == property.getLong(14);
        });
        if (index >= 0 && index < CollectionUtils.size(entries)) {
            CachedMessageEntry cache = entries.get(index);
            cache.updateQuickComment(comment);
            entries.set(index, cache);
            messagesByChannel.put(channelKey, entries);
            // The changed entry is written to the database; if no entry matches, the change is
            // only logged.
            QChatMessageDBHelper.updateMessage(cache);
        } else {
            Logger.d(TAG, String.format("can not find element when updating comment. index is %s with %s cache in %s_%s)", index, CollectionUtils.size(entries), serverId, channelId));
        }
    }

    private void deleteChannel(long serverId, long channelId) {
        String channelKey = sessionKey(serverId, channelId);
        lastTimeByChannel.remove(channelKey);
        // An already loaded list is replaced with an empty list rather than removed, so
        // getOrLoadChannel does not reload rows for the channel; a channel that was never loaded
        // stays unloaded.
        if (messagesByChannel.containsKey(channelKey)) {
            messagesByChannel.put(channelKey, new ArrayList<CachedMessageEntry>(0));
        }
        QChatMessageDBHelper.deleteChannel(serverId, channelId);
    }

    /**
     * Finds the entry by its tag-13 uuid and applies each non-null argument, then writes the entry
     * back to the database. A null argument leaves that part unchanged, and an entry that is not
     * found is only logged.
     */
    private void updateMessageReferences(long serverId, long channelId, String thisMessageUuid, ProtocolRequest newMsg, ProtocolRequest threadMsg, ProtocolRequest repliedMsg) {
        String channelKey = sessionKey(serverId, channelId);
        List<CachedMessageEntry> entries = getOrLoadChannel(serverId, channelId);
        if (StringUtils.isEmpty(thisMessageUuid)) {
            return;
        }
        final int index = CollectionUtils.indexOf(entries, entry -> {
            if (entry == null) {
                Logger.e(TAG, "null property in cache");
                return false;
            }
            ProtocolRequest property = entry.getProperty();
            if (property == null) {
                Logger.e(TAG, "null property in cache");
                return false;
            }
            return Objects.equals(thisMessageUuid, property.getString(13));
        });
        if (index < 0 || index >= CollectionUtils.size(entries)) {
            Logger.e(TAG, String.format("can not find element when updating message and refer. index is %s with %s cache in %s_%s)", index, CollectionUtils.size(entries), serverId, channelId));
            return;
        }
        CachedMessageEntry cache = entries.get(index);
        if (newMsg != null) {
            cache.updateMessage(newMsg);
        }
        if (threadMsg != null) {
            cache.updateThreadMessage(threadMsg);
        }
        if (repliedMsg != null) {
            cache.updateRepliedMessage(repliedMsg);
        }
        entries.set(index, cache);
        messagesByChannel.put(channelKey, entries);
        QChatMessageDBHelper.updateMessage(cache);
    }

    /**
     * ---------- 更新被引用消息，包括话题和回复 -------------
     */
    private void storeChannelMessages(long serverId, long channelId, List<CachedMessageEntry> cachedToStore) {
        if (CollectionUtils.isEmpty(cachedToStore)) {
            return;
        }
        String channelKey = sessionKey(serverId, channelId);
        List<CachedMessageEntry> list = getOrLoadChannel(serverId, channelId);
        list = CollectionUtils.mergeSorted(cachedToStore, list, 0, (entry1, entry2) -> {
            ProtocolRequest property1 = entry1.getProperty();
            ProtocolRequest property2 = entry2.getProperty();
            return -Long.compare(property1.getLong(7), property2.getLong(7));
        });
        messagesByChannel.put(channelKey, list);
        QChatMessageDBHelper.saveMessages(cachedToStore);
        for (CachedMessageEntry cacheItem : cachedToStore) {
            if (cacheItem.isReplyMissing()) {
                missedReferUuids.add(cacheItem.getReplyUuid());
            }
            if (cacheItem.isThreadMissing()) {
                missedReferUuids.add(cacheItem.getThreadUuid());
            }
            String lostCachedUuid = cacheItem.getUuid();
            // If an earlier entry was waiting for this message, the message's property is pushed
            // to the entries of its channel. The uuid stays in the set when applyReferenceUpdates
            // returns false.
            if (missedReferUuids.contains(lostCachedUuid) && applyReferenceUpdates(cacheItem.getProperty())) {
                missedReferUuids.remove(lostCachedUuid);
            }
        }
    }

    private void removeMessages(long serverId, long channelId, List<String> needRemove) {
        if (CollectionUtils.isEmpty(needRemove)) {
            return;
        }
        String channelKey = sessionKey(serverId, channelId);
        List<CachedMessageEntry> cache = getOrLoadChannel(serverId, channelId);
        for (String msgUuid : needRemove) {
            final int index = CollectionUtils.indexOf(cache, entry -> {
                if (entry == null) {
                    Logger.e(TAG, "null cache in caches");
                    return false;
                }
                ProtocolRequest property = entry.getProperty();
                if (property == null) {
                    Logger.e(TAG, "null property in caches");
                    return false;
                }
                return Objects.equals(msgUuid, property.getString(13));
            });
            // A uuid that is not in memory is skipped here but still passed to deleteMessages
            // below.
            if (index < 0) {
                continue;
            }
            cache.remove(index);
        }
        // An emptied channel loses its last time, so partitionChannels treats it as new the next
        // time messages arrive.
        if (CollectionUtils.isEmpty(cache)) {
            lastTimeByChannel.remove(channelKey);
        }
        messagesByChannel.put(channelKey, cache);
        QChatMessageDBHelper.deleteMessages(needRemove);
    }

    /**
     * Drops incoming messages whose uuid is already cached or appeared earlier in the same list.
     * For example, cached {a} and batch [b, a, b] leave [b]. Because groups are sorted newest
     * first, the copy kept is the first one in order.
     */
    private void removeDuplicates(long serverId, long channelId, List<ProtocolRequest> dataList) {
        List<CachedMessageEntry> cache = getOrLoadChannel(serverId, channelId);
        List<String> cachedUuidList = CollectionUtils.map(cache, true, entry -> {
            if (entry == null) {
                return null;
            }
            ProtocolRequest property = entry.getProperty();
            if (property == null) {
                return null;
            }
            return property.getString(13);
        });
        Set<String> cachedUuidSet = new HashSet<>(cachedUuidList);
        Set<String> newIncomeUuid = new HashSet<>(CollectionUtils.size(dataList) * 4 / 3 + 1);
        for (Iterator<ProtocolRequest> iterator = dataList.iterator(); iterator.hasNext(); ) {
            ProtocolRequest data = iterator.next();
            String uuid = data.getString(13);
            if (cachedUuidSet.contains(uuid) || newIncomeUuid.contains(uuid)) {
                iterator.remove();
                continue;
            }
            newIncomeUuid.add(uuid);
        }
    }

    /**
     * Loads a channel from the database on first use and keeps that same list in the map. Callers
     * change the returned list directly, so edits to it are the in-memory cache.
     */
    private List<CachedMessageEntry> getOrLoadChannel(long serverId, long channelId) {
        String channelKey = sessionKey(serverId, channelId);
        List<CachedMessageEntry> entries = messagesByChannel.get(channelKey);
        if (entries == null) {
            entries = QChatMessageDBHelper.queryMessages(serverId, channelId);
            // ConcurrentHashMap rejects null values, so queryMessages must return a list, even an
            // empty one.
            messagesByChannel.put(channelKey, entries);
        }
        return entries;
    }

    /**
     * The JVM initializes this holder class once, on the first getInstance call, and that creates
     * the single manager.
     */
    private static class InstanceHolder {
        private final static QChatMessageCacheManager INSTANCE = new QChatMessageCacheManager();

        public static QChatMessageCacheManager getInstance() {
            return INSTANCE;
        }
    }
}
