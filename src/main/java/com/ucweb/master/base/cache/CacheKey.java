/*
 * Builds a string key from an item id plus the subclass's channel and module, and lazily creates
 * an event source that stays with the key.
 */
package com.ucweb.master.base.cache;

import android.text.TextUtils;

import com.ucweb.base.collect.event.ObjectEventSource;

import org.chromium.net.GURLUtils;

public abstract class CacheKey {

    private String key; // 实例的标识。
    public ObjectEventSource cache;

    /**
     * The key is rebuilt unless an existing key passes both GURLUtils comparisons against itemId;
     * for example itemId "a", channel "c" and module "m" give "a/c/m/".
     */
    public final void setKey(String itemId) {
    // 仅当两段 URL 组成部分与当前 key 一致时才保留旧 key。
    final boolean keyValid =
            key != null && TextUtils.equals(GURLUtils.a(key), GURLUtils.a(itemId))
                        && TextUtils.equals(GURLUtils.b(key), GURLUtils.b(itemId));
    if (!keyValid) {
        key = itemId + "/"
                + getChannel() + "/"
                + getModule() + "/";
    }
}

    public final String getKey() {
        return this.key;
    }

    public final ObjectEventSource getCache() {
        // Created on the first call and reused on every later call.
        if (cache == null) cache = new ObjectEventSource();
        return cache;
    }

    protected abstract String getModule();

    protected abstract String getChannel();
}
