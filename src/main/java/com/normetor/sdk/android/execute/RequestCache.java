package com.normetor.sdk.android.execute;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers of recent data-API requests, by request, the least recently used dropped past 50.
 */
final class RequestCache extends LinkedHashMap<String, String> {
    private static final int MAX_ENTRIES = 50;

    RequestCache() {
        super(16, 0.75f, true);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
        return size() > MAX_ENTRIES;
    }
}
