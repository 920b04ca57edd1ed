/*
 * Stores every value as its String.valueOf text in a TreeMap keyed by tag, which keeps the tags in
 * ascending order. The typed getters parse that text back. toJson and fromJson turn the map into a
 * JSON object with the tags as string keys, and back again.
 */
package com.netease.nimlib.push.packet.marshal;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A message's properties: int tag to value, kept as text. getLong and getInteger give 0 and
 * getString null for an absent tag.
 */
public class ProtocolRequest {

    private final Map<Integer, String> properties = new TreeMap<>();

    /**
     * A null value removes the tag, so an absent tag and a null value read the same. For example,
     * put(7, 42L) stores "42".
     */
    public ProtocolRequest put(int tag, Object value) {
        if (value == null) {
            properties.remove(tag);
        } else {
            properties.put(tag, String.valueOf(value));
        }
        return this;
    }

    public String getString(int tag) {
        return properties.get(tag);
    }

    public long getLong(int tag) {
        String value = properties.get(tag);
        // Text that isn't a decimal long throws NumberFormatException.
        return value == null ? 0 : Long.parseLong(value);
    }

    public int getInteger(int tag) {
        // Narrows to the low 32 bits, so a stored 4294967297 reads as 1.
        return (int) getLong(tag);
    }

    /** The properties as a JSON object, tag to value. */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<Integer, String> entry : properties.entrySet()) {
                json.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        } catch (JSONException ignored) {
            // keys and values are never null here
        }
        return json.toString();
    }

    /** Reads what toJson wrote; null for null or unreadable text. */
    public static ProtocolRequest fromJson(String text) {
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            ProtocolRequest request = new ProtocolRequest();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // A key that isn't an integer throws NumberFormatException, which is caught below,
                // so the whole text yields null.
                request.put(Integer.parseInt(key), json.getString(key));
            }
            return request;
        } catch (JSONException | NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "ProtocolRequest" + properties;
    }
}
