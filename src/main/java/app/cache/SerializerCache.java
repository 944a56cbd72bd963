/*
 * Holds one shared placeholder AdConfig, plus per-instance state: an ArrayMap of entries and an
 * atomic slot for a single pending value.
 */
package app.cache;

import androidx.collection.ArrayMap;

import app.collect.AdConfig;
import app.collect.AdSlot2;
import app.options.AdOptions;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class SerializerCache {
    // Placeholder config built entirely from Object types
    public static final AdConfig EMPTY_CONFIG = new AdConfig(
            Object.class, Object.class, Object.class,
            Collections.singletonList(new AdSlot2(Object.class, Object.class, Object.class,
                    Collections.emptyList(), new AdOptions(), null)), null
    );

    /**
     * Raw-typed, and ArrayMap is not thread-safe, so callers must confine access to it themselves.
     */
    public final ArrayMap entries = new ArrayMap<>();
    /**
     * Starts out holding null and can be swapped atomically from any thread.
     */
    public final AtomicReference pendingValue = new AtomicReference<>();
}
