/*
 * Shows the SDK web page inside a full-screen overlay. It inflates a layout with a toolbar (back,
 * close, logo) and a content frame, creates the SDK WebView in that frame, and passes any purchase
 * info from the DataBundle to the JS bridge. Each loaded URL records whether match-game business
 * is involved, and onDestroy uses that to release the manager before reporting tracked web
 * operations. Back first lets the page close an open dialog, then walks WebView history, then may
 * finish the activity. Five logo taps upload logs, and a long press switches log mode on.
 */
package com.lanrato.riversdk.global.webview.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lanrato.riversdk.url.BaseUrlManager;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.core.net.chunks.DownloadListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.util.WebViewUtils;
import com.lanrato.riversdk.core.webveiew.WebViewManager;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.core.webveiew.view.IContentView;
import com.lanrato.riversdk.matchgame.MatchGameManager;
import com.lanrato.riversdk.global.webview.GlobalWebviewClient;
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod;
import com.lanrato.riversdk.scheduler.TaskScheduler;

import java.io.Serializable;

/**
 * 国际sdk内容view
 */

public class GlobalWebContentView extends IContentView {
    public static final String TAG = "GlobalWebContentView";

    private RelativeLayout toolBar;
    private ImageView ivBack;
    private ImageView ivClose;
    private ImageView ivLogo;
    private FrameLayout flContentView;
    private ProgressBar progressBar;
    /**
     * Counts logo taps up to five and then starts over at zero.
     */
    private int logoClickCount = 0; //点击sdk的logo图标次数
    /**
     * Set while a log upload runs so repeat taps don't start a second one, and cleared again on
     * finish, error or stop.
     */
    private boolean uploading = false;

    /**
     * Reflects only the most recent loadUrl, because each load overwrites it.
     */
    private boolean hasMatchGameBiz = false;

    /**
     * Order matters: initView must run first because createSDKWebView reads progressBar and
     * flContentView, and initPurchaseInfo runs after createSDKWebView (which calls initJSData), so
     * it works on whatever sdkJSMethod holds by then.
     */
    public GlobalWebContentView(Activity activity, DataBundle data) {
        super(activity, data);
        initView();
        createSDKWebView();
        initPurchaseInfo();
    }

    /**
     * Does nothing unless the bundle holds a PurchaseInfo under "purchase_info" and the JS method
     * is a GlobalJSMethod. A value of any other type is ignored silently.
     */
    private void initPurchaseInfo() {
        if (dataBundle != null) {
            Object purchaseInfoObj = dataBundle.getSerializableData("purchase_info");
            if (purchaseInfoObj != null && purchaseInfoObj instanceof PurchaseInfo) {
                PurchaseInfo purchaseInfo = (PurchaseInfo) purchaseInfoObj;
                if (sdkJSMethod instanceof GlobalJSMethod) {
                    ((GlobalJSMethod) sdkJSMethod).setPurchaseInfo(purchaseInfo);
                }
            }
        }
    }

    private void initView() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);
        // Half-transparent black backdrop, which createSDKWebView replaces with fully transparent
        // when the transparent option is set.
        setBackgroundColor(Color.parseColor("#80000000"));
        inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "g1_sdk_webview_content_layout"), this);
        toolBar = this.findViewById(ResourceUtils.getResourceId(getContext(), "rl_container"));
        ivBack = this.findViewById(ResourceUtils.getResourceId(getContext(), "iv_back"));
        ivClose = this.findViewById(ResourceUtils.getResourceId(getContext(), "iv_close"));
        ivLogo = this.findViewById(ResourceUtils.getResourceId(getContext(), "iv_sdk_icon"));

        modifySDKRes();

        ivBack.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivLogo.setOnClickListener(this);
        // Returning true consumes the long press, so no plain click (and no tap count) follows it.
        ivLogo.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LogHelper.saveLogMode(mActivity.getApplicationContext(), 1);
                LogHelper.d(TAG, "成功开启log！");
                return true;
            }
        });
        //根据配置的DataBundle，来设置控制logo不可见
        if (GlobalConfigHolder.getInstance().getDataBundle().getBoolData("RiverSDK.HideSDKLogo", false)) {
            ivLogo.setVisibility(INVISIBLE);
        }
        toolBar.setTag("NavigationContainer");
        if (options.isHideToolbar()) {
            toolBar.setVisibility(GONE);
        }
        flContentView = this.findViewById(ResourceUtils.getResourceId(getContext(), "fl_content_view"));
        progressBar = this.findViewById(ResourceUtils.getResourceId(getContext(), "pb_progress"));
        setTag(TAG);
    }

    /**
     * 修改sdk界面上logo的图片资源
     */
    private void modifySDKRes() {
        if (ivLogo != null) {
            ivLogo.setImageResource(ResourceUtils.getDrawableId(this.getActivity(), "g1_sdk_icon"));
        }
    }

    /**
     * 上传日志文件
     */
    private void salvageLog() {
        // A second request during an upload only logs and returns, and the caller still resets its
        // tap count.
        if (uploading) {
            Log.e(TAG, "please wait a moment!!");
            return;
        }
        uploading = true;
        TaskScheduler.submit(new DownloadListener() {
            @Override
            public void onStart(DownloadTask downloadTask) {
                Log.e(TAG, "salvageLog onStart task=" + downloadTask.getTaskName());
            }

            @Override
            public void onReady(DownloadTask downloadTask) {
                Log.e(TAG, "salvageLog onReady task=" + downloadTask.getTaskName());
            }

            @Override
            public void onProgress(long completedSize, long totalSize) {
                Log.e(TAG, "salvageLog onProgress completedSize=" + completedSize + " totalSize=" + totalSize);
            }

            @Override
            public void onFinished(DownloadTask downloadTask) {
                Log.e(TAG, "salvageLog onFinished task=" + downloadTask.getTaskName());
                // The flag is cleared before the file is handled, so a new upload may start while
                // handleLogFile is still working.
                uploading = false;
                //处理任务产出的日志文件
                TaskScheduler.handleLogFile(downloadTask.getFile());
                downloadTask.getRunner().cancel();
            }

            @Override
            public void onError(int code, DownloadTask downloadTask, Exception e) {
                // Clearing the flag on error and on stop lets a later fifth tap retry.
                uploading = false;
                Log.e(TAG, "salvageLog onError code=" + code);
                Log.e(TAG, "salvageLog onError task=" + downloadTask.getTaskName());
                Log.e(TAG, "salvageLog onError Exception=" + e.toString());
            }

            @Override
            public void onStop(DownloadTask downloadTask) {
                uploading = false;
                Log.e(TAG, "salvageLog onStop task=" + downloadTask.getTaskName());
            }
        });
    }

    /**
     * Ignores a null view, and also any view added before flContentView has been found.
     */
    @Override
    public void addChild(View view) {
        if (view != null && flContentView != null) {
            flContentView.addView(view);
        }
    }

    /**
     * 检测匹配比赛相关业务
     */
    public void checkCorrelativeBiz(String url) {
        // Uses the application context so the manager is not tied to this activity.
        Context appContext = mActivity.getApplicationContext();
        hasMatchGameBiz = MatchGameManager.getInstance().hasCorrelativeBiz(appContext, url);
    }

    @Override
    public void loadUrl(String url) {
        // The parent load runs before the match-game check, so the check cannot delay the page
        // request.
        super.loadUrl(url);
        checkCorrelativeBiz(url);
    }

    @Override
    public void createSDKWebView() {
        // Without a DataBundle the WebView is requested with an empty tag.
        String tag = dataBundle == null ? "" : dataBundle.getStringData("WEBVIEW_TAG");
        sdkWebView = WebViewManager.getInstance().createWebView(mActivity, tag);
        sdkWebView.setProgressBar(progressBar);
        // Transparent mode clears the background on three layers (WebView, its container and this
        // view), because any one left opaque would still cover the page behind.
        if (options.isTransparent()) {
            sdkWebView.setBackgroundColor(0);
            findViewById(ResourceUtils.getResourceId(getContext(), "webview_container")).setBackgroundColor(0);
            setBackgroundColor(0);
        } else {
            WebViewUtils.adjustContentView(mActivity, this);
        }
        // This view receives the WebView's scroll callbacks.
        sdkWebView.setWebviewScroolCallback(this);
        initJSData();
        if (flContentView != null) {
            flContentView.addView(sdkWebView);
        }
        sdkWebView.setWebViewClient(new GlobalWebviewClient(mActivity));
        // Records the current base URL so tracked web operations can be matched to the SDK's
        // pages.
        WebOperationTrackManager.getInstance().setSDKBaseUrl(BaseUrlManager.getInstance().getBaseUrl());
    }

    @Override
    public void onDestroy(Activity activity) {
        // Releases the match-game manager only when the last loaded URL needed it, then clears the
        // flag so a repeated destroy won't release twice.
        if (hasMatchGameBiz) {
            MatchGameManager.getInstance().release(activity.getApplicationContext());
            hasMatchGameBiz = false;
        }
        super.onDestroy(activity);
        // Operations are reported after the parent teardown, so any actions recorded during
        // teardown are included.
        WebOperationTrackManager.getInstance().reportOperations();
    }

    @Override
    public void onBackPressed() {
        // The decision is asynchronous: nothing else happens until the page answers whether it hid
        // a dialog.
        sdkWebView.canHideDialog(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean dialogHidden) {
                if (dialogHidden) {
                    return;
                }
                // History takes priority, so with two pages in history back returns to the first
                // page and leaves the activity open.
                if (sdkWebView != null && sdkWebView.canGoBack()) {
                    sdkWebView.goBack();
                } else if (ActivityUtils.isValidActivity(getActivity())) {
                    // At the first page the activity closes only if the options allow it and the
                    // activity is valid; otherwise back does nothing.
                    if (options.isBackToFinish()) {
                        getActivity().finish();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every click is tracked before it is dispatched, including logo taps that do not reach
        // five.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(ivBack)) {//点击返回键
            onBackPressed();
        } else if (v.equals(ivClose)) {//点击关闭按钮
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (v.equals(ivLogo)) {//点击logo图标
            //处理logo点击的次数
            logoClickCount++;
            // For example, taps one to four only count, the fifth starts the upload and resets the
            // count, and the sixth counts as one.
            if (logoClickCount == 5) {
                salvageLog();
                logoClickCount = 0;
            }
        }

    }

}
