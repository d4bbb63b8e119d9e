package com.lanrato.riversdk.global.webview

import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor
import com.lanrato.riversdk.core.webveiew.model.CacheEntry
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData

/**
 * 拦截预下载html列表或缓存列表中包含的url
 */
class PreloadUrlInterceptor(private val copyHtmlList: List<String>, private val cacheEntryData: CacheEntryData) : TrackNetworkInterceptor {

    /**
     * Matches by substring, so a partial url matches a full entry, and an empty url matches any
     * entry.
     */
    override fun intercept(url: String): Boolean {

        val array = arrayListOf<String>()
        for (httpUrl in copyHtmlList) {

            if (httpUrl.contains(url)) {
                array.add(httpUrl)
            }

        }

        if (array.size > 0) {
            return true
        }

        // With no cache entries, only the html list decides.
        val urlList = cacheEntryData.lists
        if (urlList != null) {
            val waitUrlList = arrayListOf<CacheEntry>()
            for (cacheEntry in urlList) {
                if (cacheEntry.url.contains(url)) {
                    waitUrlList.add(cacheEntry)
                }
            }
            if (waitUrlList.size > 0) {
                return true
            }
        }

        return false
    }
}
