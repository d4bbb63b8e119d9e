/*
 * Tells the network monitor whether a requested URL belongs to the preload set. It returns true
 * when the URL appears as a substring of any html URL or, failing that, of any cache entry URL,
 * and false otherwise.
 */
package com.lanrato.riversdk.global.webview

import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor
import com.lanrato.riversdk.core.webveiew.model.CacheEntry
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData

/**
 * 拦截预下载html列表或缓存列表中包含的url
 */
class PreloadUrlInterceptor(private val htmlList: List<String>, private val cacheEntryData: CacheEntryData) : TrackNetworkInterceptor {

    override fun intercept(url: String): Boolean {

        val matchedUrls = arrayListOf<String>()
        for (httpUrl in htmlList) {

            // The test checks whether the stored URL contains the argument, so a bare path matches
            // every full URL that includes it.
            if (httpUrl.contains(url)) {
                matchedUrls.add(httpUrl)
            }

        }

        if (matchedUrls.size > 0) {
            return true
        }

        val cacheEntries = cacheEntryData.lists
        if (cacheEntries != null) {
            val matchedEntries = arrayListOf<CacheEntry>()
            for (cacheEntry in cacheEntries) {
                if (cacheEntry.url.contains(url)) {
                    matchedEntries.add(cacheEntry)
                }
            }
            if (matchedEntries.size > 0) {
                return true
            }
        }

        return false
    }
}
