/*
 * Exercises QChatMessageCacheManager end to end. Messages arrive as ProtocolRequest key-value
 * maps, and the manager applies them on its own handler thread, keeping the newest twenty per
 * channel for at most a hundred channels. It also saves them, so a fresh instance reads them back.
 * Each test builds a manager by reflection, posts input, waits for the handler to drain, then
 * reads through getMessages and often through a second, restarted instance.
 */
package com.netease.nimlib.qchat.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.util.Pair;

import com.netease.nimlib.NimSdkConfig;
import com.netease.nimlib.push.packet.marshal.ProtocolRequest;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.qchat.model.QChatMessageCache;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QChatMessageCacheManagerTest {

    /** A new manager, as the first getInstance after the start call makes it. */
    private static QChatMessageCacheManager start(boolean enabled) throws Exception {
        SDKOptions options = new SDKOptions();
        options.enabledQChatMessageCache = enabled;
        NimSdkConfig.init(RuntimeEnvironment.getApplication(), options);
        // setAccessible is needed because the constructor is not public; each call yields a
        // separate instance, so a second call acts as a restart whose data must come from storage.
        Constructor<QChatMessageCacheManager> constructor = QChatMessageCacheManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /** Counts down once the cache handler has run every task posted before it. */
    private static CountDownLatch marker(QChatMessageCacheManager manager) throws Exception {
        // The private handler field is read by name, so renaming it breaks every test that waits
        // on the manager.
        Field field = QChatMessageCacheManager.class.getDeclaredField("handler");
        field.setAccessible(true);
        CountDownLatch latch = new CountDownLatch(1);
        ((Handler) field.get(manager)).post(latch::countDown);
        return latch;
    }

    private static void await(QChatMessageCacheManager manager) throws Exception {
        assertTrue(marker(manager).await(10, TimeUnit.SECONDS));
    }

    private static ProtocolRequest message(long channelId, long time, String uuid) {
        // Key 2 takes the channel id and key 13 the uuid that uuids() reads back. Keys 7 and 14
        // take the time and the time plus 1000, and a quick comment later targets a message
        // through that key 14 value.
        return new ProtocolRequest().put(1, 1).put(2, channelId).put(7, time).put(13, uuid).put(14, time + 1000).put(16, 0);
    }

    private static List<String> uuids(List<QChatMessageCache> entries) {
        List<String> uuids = new ArrayList<>();
        for (QChatMessageCache entry : entries) {
            uuids.add(entry.getProperty().getString(13));
        }
        return uuids;
    }

    @Test
    public void receivingKeepsTheNewestTwentyAndResolvesReplies() throws Exception {
        QChatMessageCacheManager manager = start(true);
        List<ProtocolRequest> batch = new ArrayList<>();
        for (int i = 1; i <= 22; i++) {
            batch.add(message(1, i, "a" + i));
        }
        // A second a22 with the same time must be stored only once, as the count check below
        // proves.
        batch.add(message(1, 22, "a22"));
        // r names late under key 30 and root under key 26; late only comes after the batch, yet
        // the reply link to it is still expected to resolve.
        batch.add(message(1, 30, "r").put(30, "late").put(26, "root"));
        // root carries key 16 set to 1 and is left out of the expected list, yet r's thread
        // property must still resolve to it.
        batch.add(message(1, 29, "root").put(16, 1));
        batch.add(message(2, 5, "b"));
        manager.onMessagesCome(batch);
        manager.onMessageCome(message(1, 31, "late"));
        await(manager);

        // Newest first: late at time 31, r at 30, then a22 down to a5 fill the twenty places, so
        // root, a1 to a4 and channel 2's b are absent.
        List<String> uuids = uuids(manager.getMessages(1, 1));
        assertEquals(20, uuids.size());
        assertEquals("late", uuids.get(0));
        assertEquals("r", uuids.get(1));
        assertEquals("a22", uuids.get(2));
        assertEquals("a5", uuids.get(19));
        assertEquals(1, uuids.stream().filter("a22"::equals).count());
        QChatMessageCache reply = manager.getMessages(1, 1).get(1);
        assertEquals("late", reply.getRepliedProperty().getString(13));
        assertEquals("root", reply.getThreadProperty().getString(13));
        assertEquals(List.of("b"), uuids(manager.getMessages(1, 2)));

        // what was saved is found again after a restart
        QChatMessageCacheManager restarted = start(true);
        // The restarted instance must return the same uuids in the same order and keep r's link to
        // late.
        assertEquals(uuids, uuids(restarted.getMessages(1, 1)));
        assertEquals("late", restarted.getMessages(1, 1).get(1).getRepliedProperty().getString(13));
    }

    @Test
    public void aChannelPastTheHundredEvictsTheOldest() throws Exception {
        QChatMessageCacheManager manager = start(true);
        List<ProtocolRequest> batch = new ArrayList<>();
        for (int channel = 1; channel <= 100; channel++) {
            // One message per channel, with channel n at time n, fills exactly a hundred channels,
            // and channel 1 is both the first and the oldest.
            batch.add(message(channel, channel, "c" + channel));
        }
        manager.onMessagesCome(batch);
        // A hundred-and-first channel must push channel 1 out of memory and out of storage, while
        // channel 2 survives the restart.
        manager.onMessageCome(message(101, 1000, "new"));
        await(manager);

        assertTrue(manager.getMessages(1, 1).isEmpty());
        assertEquals(List.of("new"), uuids(manager.getMessages(1, 101)));
        QChatMessageCacheManager restarted = start(true);
        assertTrue(restarted.getMessages(1, 1).isEmpty());
        assertEquals(List.of("c2"), uuids(restarted.getMessages(1, 2)));
    }

    @Test
    public void readingWhileMessagesComeSeesTheNewestTwentyAtMost() throws Exception {
        QChatMessageCacheManager manager = start(true);
        List<ProtocolRequest> batch = new ArrayList<>();
        for (int i = 1; i <= 20; i++) {
            batch.add(message(1, i, "a" + i));
        }
        manager.onMessagesCome(batch);
        await(manager);
        // These hundred posts queue on the handler, and the marker taken after them counts down
        // only when all of them have been applied.
        for (int i = 21; i <= 120; i++) {
            manager.onMessageCome(message(1, i, "a" + i));
        }
        CountDownLatch done = marker(manager);
        // Reads keep spinning while the handler writes, so any read that saw more than twenty
        // entries mid-update fails the test.
        while (done.getCount() > 0) {
            assertTrue(manager.getMessages(1, 1).size() <= 20);
        }
        assertEquals("a120", uuids(manager.getMessages(1, 1)).get(0));
    }

    @Test
    public void anUpdateRewritesTheMessageAndItsReplies() throws Exception {
        QChatMessageCacheManager manager = start(true);
        List<ProtocolRequest> batch = new ArrayList<>();
        batch.add(message(1, 1, "m").put(20, "v1"));
        batch.add(message(1, 2, "r").put(30, "m"));
        manager.onMessagesCome(batch);
        manager.onMessageUpdated(message(1, 1, "m").put(20, "v2"));
        // An update for a message never seen is stored like a new one, and it lands first because
        // time 3 is the newest.
        manager.onMessageUpdated(message(1, 3, "uncached"));
        await(manager);

        List<QChatMessageCache> entries = manager.getMessages(1, 1);
        assertEquals(List.of("uncached", "r", "m"), uuids(entries));
        // Index 1 is r and index 2 is m, given the newest-first order uncached, r, m.
        assertEquals("v2", entries.get(1).getRepliedProperty().getString(20));
        assertEquals("v2", entries.get(2).getProperty().getString(20));
        assertEquals("v2", start(true).getMessages(1, 1).get(1).getRepliedProperty().getString(20));
    }

    @Test
    public void aQuickCommentAttachesToTheMessageItTargets() throws Exception {
        QChatMessageCacheManager manager = start(true);
        List<ProtocolRequest> batch = new ArrayList<>();
        batch.add(message(1, 1, "m1"));
        batch.add(message(1, 2, "m2"));
        manager.onMessagesCome(batch);
        List<ProtocolRequest> comments = new ArrayList<>();
        // Key 3 holds 1001, which is m1's key 14 value (time 1 plus 1000) and not m2's 1002, so
        // the comment must land on m1.
        comments.add(new ProtocolRequest().put(1, 1).put(2, 1).put(3, 1001).put(13, "comment"));
        manager.onQuickComments(comments);
        await(manager);

        List<QChatMessageCache> entries = manager.getMessages(1, 1);
        // Newest first, so index 0 is m2, which gets no comment, and index 1 is m1.
        assertNull(entries.get(0).getQuickComment());
        assertEquals("comment", entries.get(1).getQuickComment().getString(13));
        assertEquals("comment", start(true).getMessages(1, 1).get(1).getQuickComment().getString(13));
    }

    @Test
    public void clearEmptiesMemoryAndDatabase() throws Exception {
        QChatMessageCacheManager manager = start(true);
        manager.onMessageCome(message(1, 1, "m"));
        // Clear is called straight after the insert with no wait in between, and neither memory
        // nor a restarted instance may then hold m.
        manager.clearMessages();
        await(manager);

        assertTrue(manager.getMessages(1, 1).isEmpty());
        assertTrue(start(true).getMessages(1, 1).isEmpty());
    }

    @Test
    public void sessionKeysAndTheDisabledCache() throws Exception {
        // sessionKey and parseSessionKey round-trip the two ids, while "x" with no second part and
        // "a_b" with non-numeric parts both parse to null.
        Pair<Long, Long> ids = QChatMessageCacheManager.parseSessionKey(QChatMessageCacheManager.sessionKey(12, 34));
        assertEquals(Long.valueOf(12), ids.first);
        assertEquals(Long.valueOf(34), ids.second);
        assertNull(QChatMessageCacheManager.parseSessionKey("x"));
        assertNull(QChatMessageCacheManager.parseSessionKey("a_b"));

        QChatMessageCacheManager disabled = start(false);
        disabled.onMessageCome(message(1, 1, "m"));
        // With the cache disabled, getMessages gives null rather than an empty list, even after a
        // message came in.
        assertNull(disabled.getMessages(1, 1));
    }
}
