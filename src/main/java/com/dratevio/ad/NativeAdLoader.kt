/*
 * Requests one native express ad from the ad SDK and reports every outcome through the
 * ExpressAdCallback's onExpressAdsLoaded. loadAd checks for a manager and two ToggleFlags
 * conditions before building the request. It checks both flags again when the SDK answers, so a
 * flag that changes mid-request still ends in a false, null report. isLoaded holds the last
 * reported result, and getAdWidth supplies the requested width in dp.
 */
package com.dratevio.ad

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.dratevio.user_module.ToggleFlags

/**
 * 加载信息流广告的Loader
 */
class NativeAdLoader(private val context: Activity,
                     val nativeAdLoaded: ExpressAdCallback) {

    /**
     * Assigned only once loadAd passes every check, so reading it before such a call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ttAdNative: TTAdNative

    var isLoaded = false

    fun loadAd(pid: String) {
        val ttAdManager = AdManagerHolder.instance.adManager

        // Each early exit reports false with a null list before any request is made.
        if (ttAdManager == null) {
            isLoaded = false
            nativeAdLoaded.onExpressAdsLoaded(isLoaded, null)
            return
        }

        if (!ToggleFlags.getNeedUpdate()) {
            isLoaded = false
            nativeAdLoaded.onExpressAdsLoaded(isLoaded, null)
            return
        }

        if (ToggleFlags.isForceUpdate()) {
            isLoaded = false
            nativeAdLoaded.onExpressAdsLoaded(isLoaded, null)
            return
        }

        //创建广告请求参数AdSlot
        val adSlot = AdSlot.Builder().setCodeId(pid)
                .setSupportDeepLink(true)
                //模板广告需要设置期望个性化模板广告的大小,单位dp
                .setExpressViewAcceptedSize(getAdWidth(), 284f)
                .setImageAcceptedSize(640, 320)
                .setAdCount(1)
                .build()

        //创建TTAdNative对象,createAdNative(Context context) banner广告context需要传入Activity对象
        ttAdNative = ttAdManager.createAdNative(context)

        //请求广告，对请求回调的广告作渲染处理
        ttAdNative.loadNativeExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String?) {
                Log.e("AD", message + code)
                isLoaded = false
                nativeAdLoaded.onExpressAdsLoaded(isLoaded, null)
            }

            // The list is passed on unchecked, so a null or empty list is still reported with
            // isLoaded true.
            override fun onNativeExpressAdLoad(list: MutableList<TTNativeExpressAd>?) {
                isLoaded = true
                if (!ToggleFlags.getNeedUpdate()) {
                    isLoaded = false
                    nativeAdLoaded.onExpressAdsLoaded(isLoaded, null)
                    return
                }

                if (ToggleFlags.isForceUpdate()) {
                    isLoaded = false
                    nativeAdLoaded.onExpressAdsLoaded(isLoaded, null)
                    return
                }

                nativeAdLoaded.onExpressAdsLoaded(isLoaded, list)
            }

        })
    }

    /**
     * 获取广告期望宽度，单位dp
     */
    fun getAdWidth(): Float {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        val density = displayMetrics.density
        val densityDpi = displayMetrics.densityDpi
        // Converts pixels to dp and subtracts 32 dp; for example, 1080 px at density 3.0 gives 360
        // − 32 = 328 dp.
        val expressViewWith = width/density - 32
        return expressViewWith
    }

}
