/*
 * Maps each cache entry to one row keyed by uuid. Server id, channel id, time and the reply and
 * thread uuids are copied into columns for querying, and the four messages are stored as JSON
 * text. Every call reaches its database through database(). Reads rebuild CachedMessageEntry
 * objects with ProtocolRequest.fromJson, and writes replace whole rows.
 */
package com.netease.nimlib.qchat.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.nimlib.NimSdkConfig;
import com.netease.nimlib.push.packet.marshal.ProtocolRequest;
import com.netease.nimlib.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the cached QChat messages in one SQLite table, a row per entry, in the database of the
 * Context that the start call set.
 */
public class QChatMessageDBHelper {

    private static final String DB_NAME = "qchat_message_cache.db";
    private static final String TABLE = "qchat_message_cache";
    /**
     * This order matches the CachedMessageEntry constructor and the array built in updateMessage;
     * both index into it, so reordering breaks the mapping.
     */
    private static final String[] ENTRY_COLUMNS = {"message", "replied", "thread", "comment"};

    private static OpenHelper openHelper;

    private static class OpenHelper extends SQLiteOpenHelper {
        final Context context;

        OpenHelper(Context context) {
            // Database file name and schema version 1; onCreate runs only when the file doesn't
            // exist yet.
            super(context, DB_NAME, null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // uuid is the primary key, so a uuid has at most one row. updateMessage's
            // replace-on-conflict and queryUuidAmount's 0-or-1 count rely on that.
            db.execSQL("CREATE TABLE " + TABLE + " (uuid TEXT PRIMARY KEY, server_id INTEGER, channel_id INTEGER,"
                    + " time INTEGER, reply_uuid TEXT, thread_uuid TEXT,"
                    + " message TEXT, replied TEXT, thread TEXT, comment TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /** The database of the current Context, opened again when the start call set another one. */
    private static synchronized SQLiteDatabase database() {
        // Compares by identity: the same Context object keeps the open helper, and any other one
        // closes it and opens a new helper. The method is synchronized, so only one thread at a
        // time can swap helpers.
        Context context = NimSdkConfig.getContext();
        if (openHelper == null || openHelper.context != context) {
            if (openHelper != null) {
                openHelper.close();
            }
            openHelper = new OpenHelper(context);
        }
        return openHelper.getWritableDatabase();
    }

    /** The newest message time of each cached channel, by session key. */
    public static Map<String, Long> queryChannelsLastTime() {
        Map<String, Long> result = new HashMap<>();
        // Keeps the largest time per server and channel. For example, times 100 and 150 in one
        // channel and 90 in another give 150 and 90.
        try (Cursor cursor = database().rawQuery("SELECT server_id, channel_id, MAX(time) FROM " + TABLE
                + " GROUP BY server_id, channel_id", null)) {
            while (cursor.moveToNext()) {
                result.put(QChatMessageCacheManager.sessionKey(cursor.getLong(0), cursor.getLong(1)), cursor.getLong(2));
            }
        }
        return result;
    }

    /** Uuids of replied messages that cached entries refer to and lack. */
    public static Set<String> queryMissedReplyUuid() {
        return queryMissed("reply_uuid", "replied");
    }

    /** Uuids of thread-root messages that cached entries refer to and lack. */
    public static Set<String> queryMissedThreadUuid() {
        return queryMissed("thread_uuid", "thread");
    }

    private static Set<String> queryMissed(String uuidColumn, String messageColumn) {
        Set<String> result = new HashSet<>();
        try (Cursor cursor = database().rawQuery("SELECT " + uuidColumn + " FROM " + TABLE + " WHERE "
                + uuidColumn + " != '' AND " + messageColumn + " IS NULL", null)) {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        }
        return result;
    }

    public static int queryUuidAmount(String uuid) {
        // A null uuid returns 0 without a query; otherwise the primary key bounds the count to 0
        // or 1.
        if (uuid == null) {
            return 0;
        }
        try (Cursor cursor = database().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE uuid = ?", new String[]{uuid})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** The channel's cached entries, newest first. */
    public static List<CachedMessageEntry> queryMessages(long serverId, long channelId) {
        List<CachedMessageEntry> result = new ArrayList<>();
        try (Cursor cursor = database().query(TABLE, ENTRY_COLUMNS, "server_id = ? AND channel_id = ?",
                new String[]{String.valueOf(serverId), String.valueOf(channelId)}, null, null, "time DESC")) {
            while (cursor.moveToNext()) {
                // fromJson turns a NULL column or unreadable text into null, so any of the four
                // properties can come back null.
                result.add(new CachedMessageEntry(ProtocolRequest.fromJson(cursor.getString(0)),
                        ProtocolRequest.fromJson(cursor.getString(1)),
                        ProtocolRequest.fromJson(cursor.getString(2)),
                        ProtocolRequest.fromJson(cursor.getString(3))));
            }
        }
        return result;
    }

    public static void saveMessages(List<CachedMessageEntry> entries) {
        SQLiteDatabase db = database();
        // One transaction covers the batch. setTransactionSuccessful is reached only after every
        // entry is written, so an exception in the loop rolls them all back.
        db.beginTransaction();
        try {
            for (CachedMessageEntry entry : entries) {
                updateMessage(entry);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Writes the entry, replacing the row of the same uuid. */
    public static void updateMessage(CachedMessageEntry entry) {
        ProtocolRequest message = entry.getProperty();
        // An entry with no message or an empty uuid writes nothing.
        if (message == null || StringUtils.isEmpty(entry.getUuid())) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("uuid", entry.getUuid());
        // Server id, channel id and time come from tags 1, 2 and 7. getLong gives 0 for an absent
        // tag, so such a row lands in channel 0 or sorts as the oldest.
        values.put("server_id", message.getLong(1));
        values.put("channel_id", message.getLong(2));
        values.put("time", message.getLong(7));
        values.put("reply_uuid", entry.getReplyUuid());
        values.put("thread_uuid", entry.getThreadUuid());
        ProtocolRequest[] properties = {message, entry.getRepliedProperty(), entry.getThreadProperty(), entry.getQuickComment()};
        for (int i = 0; i < properties.length; i++) {
            values.put(ENTRY_COLUMNS[i], properties[i] == null ? null : properties[i].toJson());
        }
        // Replace deletes the old row and inserts this one, so every column overwrites what was
        // stored, including a null replied or thread message.
        database().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void deleteMessages(Collection<String> uuids) {
        for (String uuid : uuids) {
            if (uuid != null) {
                // Each uuid is its own delete, and a uuid with no row deletes nothing.
                database().delete(TABLE, "uuid = ?", new String[]{uuid});
            }
        }
    }

    public static void deleteChannel(long serverId, long channelId) {
        database().delete(TABLE, "server_id = ? AND channel_id = ?", new String[]{String.valueOf(serverId), String.valueOf(channelId)});
    }

    public static void clearMessages() {
        // A null where clause deletes every row.
        database().delete(TABLE, null, null);
    }
}
