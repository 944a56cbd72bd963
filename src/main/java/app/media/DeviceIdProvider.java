/*
 * Double-checked locking on the class object means the ID is worked out at most once per process;
 * every later constructor call returns straight away.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 设备唯一标识：由 ANDROID_ID 生成 UUID（取不到时随机生成），保存在 device_id.xml 中，之后一直使用同一个值。
 * 构造后从静态字段 deviceId 读取。
 */
public final class DeviceIdProvider {

    /**
     * volatile makes the unsynchronized first check see a fully assigned value.
     */
    public static volatile UUID deviceId;

    public DeviceIdProvider(Context context) {
        if (deviceId != null) {
            return;
        }
        synchronized (DeviceIdProvider.class) {
            if (deviceId != null) {
                return;
            }
            SharedPreferences prefs = context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
            String saved = prefs.getString("device_id", null);
            if (saved != null) {
                // UUID.fromString throws IllegalArgumentException if the saved text is not a UUID.
                deviceId = UUID.fromString(saved);
                return;
            }
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // 9774d56d682e549c 是部分设备共用的错误 ANDROID_ID
            if (androidId != null && !androidId.isEmpty() && !"9774d56d682e549c".equals(androidId)) {
                // A name-based UUID, so the same ANDROID_ID always yields the same value.
                deviceId = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
            } else {
                deviceId = UUID.randomUUID();
            }
            // commit() writes synchronously while the lock is still held.
            prefs.edit().putString("device_id", deviceId.toString()).commit();
        }
    }
}
