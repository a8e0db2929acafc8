/*
 * Produces one device UUID shared by every instance through a static field. The first constructor
 * call loads it from SharedPreferences, or else derives it from ANDROID_ID or generates a random
 * one and stores it. getDeviceUuid then returns the stored value.
 */
package com.pelbevo.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings.Secure;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * 设备唯一标识：取ANDROID_ID，取不到时生成随机UUID，保存在SharedPreferences中，每次安装保持不变
 */
public class DeviceUuidFactory {

	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";
	// 部分早期设备共用的错误ANDROID_ID
	private static final String BAD_ANDROID_ID = "9774d56d682e549c";

	private static volatile UUID uuid;

	public DeviceUuidFactory(Context context) {
		// Double-checked locking on the volatile field, so only the first constructor call reads
		// preferences and may write the id.
		if (uuid == null) {
			synchronized (DeviceUuidFactory.class) {
				if (uuid == null) {
					final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
					final String id = prefs.getString(PREFS_DEVICE_ID, null);
					if (id != null) {
						uuid = UUID.fromString(id);
					} else {
						final String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
						try {
							if (androidId != null && !BAD_ANDROID_ID.equals(androidId)) {
								// nameUUIDFromBytes is deterministic, so the same ANDROID_ID gives
								// the same UUID again if the preferences are cleared.
								uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
							} else {
								uuid = UUID.randomUUID();
							}
						} catch (UnsupportedEncodingException e) {
							uuid = UUID.randomUUID();
						}
						// commit writes synchronously, so the id is on disk before the constructor
						// returns.
						prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
					}
				}
			}
		}
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
