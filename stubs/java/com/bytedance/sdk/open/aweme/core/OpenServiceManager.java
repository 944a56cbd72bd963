// Stand-in for the Douyin open SDK (com.bytedance.sdk.open.aweme; served only from ByteDance's own
// repository): a registry of the SDK's services by their interface.
package com.bytedance.sdk.open.aweme.core;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OpenServiceManager {
    private static final OpenServiceManager INSTANCE = new OpenServiceManager(null);

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public OpenServiceManager(Context context) {
    }

    public static OpenServiceManager getInst() {
        return INSTANCE;
    }

    public <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }

    public <T> void registerService(Class<T> type, T service) {
        services.put(type, service);
    }
}
