// Stand-in for OkGo 3.0.4's cache modes (com.lzy.okgo.cache.CacheMode); only the one the app uses.
package com.lzy.okgo.cache;

/**
 * OkGo has further modes, such as REQUEST_FAILED_READ_CACHE; only NO_CACHE is here.
 */
public enum CacheMode {
    NO_CACHE
}
