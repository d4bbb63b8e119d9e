/*
 * Fetches the static-resource list, parses it into CacheEntryData and turns relative html paths
 * into absolute URLs before handing the result to the callback. Request failures and errors go
 * straight to the callback. The success path runs handleSuccessResult. If the server's newPreload
 * flag is 1 and local settings do not turn web preload off, it enables page interception,
 * registers a PreloadUrlInterceptor over the html list, stores that list and starts preloading,
 * then reports success. Otherwise it reports success without those steps.
 */
package com.lanrato.riversdk.global.webview

import android.content.Context
import com.lanrato.riversdk.api.RequestUrls
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData
import com.lanrato.riversdk.common.utils.GsonUtils
import com.lanrato.riversdk.url.BaseUrlManager
import com.lanrato.riversdk.util.JsonStringHelper
import com.lanrato.riversdk.network.NetworkRequester
import com.lanrato.riversdk.preload.PreloadManager
import org.json.JSONObject

class GlobalWebViewInterceptor constructor(config: WebViewCacheInterceptor.Config) : WebViewCacheInterceptor(config) {

    override fun getStaticResourceList(callback: ResultCallback<CacheEntryData>) {
        NetworkRequester.request(mContext, RequestUrls.staticResourceListUrl(), object : ResultCallback<JSONObject> {
            override fun onSuccess(statusCode: Int, data: JSONObject) {
                //  处理获取的静态资源
                handleSuccessResult(mContext, data, callback)
            }

            override fun onFailure(statusCode: Int, msg: String) {
                // 失败
                callback.onFailure(statusCode, msg)
            }

            override fun onError(statusCode: Int, msg: String) {
                //错误
                callback.onError(statusCode, msg)
            }
        })
    }

    private fun handleSuccessResult(context: Context, data: JSONObject, callback: ResultCallback<CacheEntryData>) {
        //做解析处理

        val cacheEntryData = try {
            val gson = GsonUtils.getGson()
            gson.fromJson(data.toString(), CacheEntryData::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            // Parse failures report code 0 through onError and return, so the callback gets
            // exactly one result.
            callback.onError(0, e.toString())
            return
        }

        if (cacheEntryData == null) {
            LogHelper.e(TAG, "cacheEntryData is null!! 'gson.fromJson(data.toString(), CacheEntryData.class)' invoke failed!!!!")
            LogHelper.e(TAG, "cacheEntryData is null!! 'data = ${JsonStringHelper.toJsonString(data)}")
            callback.onError(0, "unknown error!!")
            return
        }

        val htmlList = cacheEntryData.htmls

        // An empty html list is treated as an error, so later steps can assume there is at least
        // one page URL.
        if (htmlList == null || htmlList.isEmpty()) {
            LogHelper.e(TAG, "htmlList is null or empty!!!")
            callback.onError(0, "htmlList is null or empty!!!")
            return
        }

        // 处理html相对路径
        val newHtmlList = mutableListOf<String>()
        htmlList.forEach {
            val url = StringBuilder(it)
            // Entries not starting with http (https included) are taken as relative and get the
            // resource host put in front.
            if (!it.startsWith("http")) {
                val resourceBaseUrl = BaseUrlManager.getInstance().getBaseUrl(3)
                // The last character of the base URL is dropped, so a base ending in '/' joined to
                // a path starting with '/' gives a single slash.
                val resourceHost = resourceBaseUrl.substring(0, resourceBaseUrl.length - 1)
                url.insert(0, resourceHost)
            }
            LogHelper.d(TAG, "modified html url=$url")
            newHtmlList.add(url.toString())
        }
        cacheEntryData.htmls = newHtmlList

        val cachePreloadSwitch = cacheEntryData.newPreload
        // Only the exact setting "0" disables preload. A null or any other value leaves preload
        // allowed.
        val closeWebPreload = "0" == SDKInformation.getInstance().getRiverSDKSettings(context).openWebPreload
        if (cachePreloadSwitch == 1 && !closeWebPreload) {
            //开启预下载

            //开启页面拦截
            openIntercept()

            // The interceptor gets its own copy, so it does not share the list object passed to
            // setHtmlList.
            val copyHtmlList = ArrayList(newHtmlList)

            //添加自定义拦截
            RiverDataMonitor.getInstance().addTrackNetworkInterceptor(PreloadUrlInterceptor(copyHtmlList, cacheEntryData))

            //缓存列表
            setHtmlList(newHtmlList)

            PreloadManager.instance().preload(context, cacheEntryData)

            callback.onSuccess(1, cacheEntryData)

        } else {
            LogHelper.i(TAG, "the preload feature is cloesd.")
            callback.onSuccess(1, cacheEntryData)
        }
    }
}
