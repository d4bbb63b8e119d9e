/*
 * Builds and shows a notice dialog that the user cannot cancel, from a DialogParams bundle of
 * title, content and two button settings. The constructor inflates the layout, looks up views by
 * resource name, caps the content height and applies whichever parts of the bundle are present.
 * The button params are kept in fields so that a later click can look up the action to run. A
 * click is first reported to RiverDataMonitor. It then dismisses the dialog and runs the button's
 * action: open a link in a web view or a browser, through the optional OpenLinkAction hook when
 * one is set, or exit the process after a delay.
 */
package com.lanrato.riversdk.core.customdialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.customdialog.model.BtnParams;
import com.lanrato.riversdk.core.customdialog.model.ContentParams;
import com.lanrato.riversdk.core.customdialog.model.DialogParams;
import com.lanrato.riversdk.core.customdialog.model.TitleParams;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;

/**
 * 公告弹窗
 */
public class CustomDialog extends BaseDialog implements View.OnClickListener {

    public static final String TAG = "CustomDialog";

    private Activity activity;

    private View view;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView btnConfirm;
    private TextView btnCancel;
    private RelativeLayout rlContentContainer;
    private ImageView ivContentBg;
    private ImageView ivTitleBg;

    /**
     * Kept after construction because onClick reads them at click time. Either stays null when the
     * bundle or that button's params are absent.
     */
    private BtnParams confirmParams;
    private BtnParams cancelParams;

    /**
     * Null unless setOpenLinkAction is called; then link actions fall back to WebViewUtil.
     */
    private OpenLinkAction openLinkAction;

    public CustomDialog(Activity activity, DialogParams dialogParams) {
        super(activity);
        this.activity = activity;
        setBackgroundAlpha(0.4f);
        initView(activity, dialogParams);
    }

    private void initView(Activity activity, DialogParams dialogParams) {
        setContentView(view = LayoutInflater.from(activity)
                .inflate(ResourceUtils.getLayoutId(activity,"r1_sdk_custom_dialog_layout"), null));

        // Back presses and outside touches do not close the dialog, so it closes only through a
        // button, all of which dismiss it.
        setCancelable(false);

        tvTitle = view.findViewById(ResourceUtils.getResourceId(activity,"tv_title"));
        tvContent = view.findViewById(ResourceUtils.getResourceId(activity,"tv_content"));
        btnConfirm = view.findViewById(ResourceUtils.getResourceId(activity,"btn_confirm"));
        btnCancel = view.findViewById(ResourceUtils.getResourceId(activity,"btn_cancel"));
        rlContentContainer = view.findViewById(ResourceUtils.getResourceId(activity,"rl_content_container"));
        ivTitleBg = view.findViewById(ResourceUtils.getResourceId(activity,"iv_title_bg"));
        ivContentBg = view.findViewById(ResourceUtils.getResourceId(activity,"iv_content_bg"));

        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // The scrolling movement method lets text taller than the cap below scroll inside the
        // TextView, with the scrollbar kept visible.
        tvContent.setMovementMethod(new ScrollingMovementMethod());
        tvContent.setScrollbarFadingEnabled(false);

        int height;
        // In portrait the cap uses the device height, otherwise the device width. For example, a
        // value of 1920 caps the content at 960, and longer text scrolls.
        if(DisPlayUtil.isScreenPortrait(activity)) {
            height = DisPlayUtil.getDeviceHeight(activity);
        }else{
            height = DisPlayUtil.getDeviceWidth(activity);
        }

        tvContent.setMaxHeight(height/2);
        // 文案不足两行时居中显示
        tvContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed on the first call so the centering check runs once. Returning true lets
                // that frame draw.
                tvContent.getViewTreeObserver().removeOnPreDrawListener(this);
                // The line count is known only after layout, which is why this check waits for the
                // pre-draw pass. One-line text is centered; longer text keeps the layout's
                // gravity.
                if(tvContent.getLineCount()<2) {
                    tvContent.setGravity(Gravity.CENTER);
                }
                return true;
            }
        });
        // With null params every view keeps its layout defaults, and both buttons just dismiss on
        // click.
        if(dialogParams != null) {
            // Color.parseColor throws IllegalArgumentException on a malformed color string. The
            // catch skips the remaining setters, so later parts stay at their defaults while
            // earlier ones are already applied.
            try{
                TitleParams titleParams = dialogParams.getTitleParams();
                ContentParams contentParams = dialogParams.getContentParams();
                confirmParams = dialogParams.getConfirmBtnParams();
                cancelParams = dialogParams.getCancelBtnParams();

                if(titleParams != null) {
                    setTitle(titleParams);
                }

                if(contentParams != null) {
                    setContent(contentParams);
                }

                if(confirmParams != null) {
                    setConfirmBtn(confirmParams);
                }

                if(cancelParams != null) {
                    setCancelBtn(cancelParams);
                }

            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置打开链接的处理方式
     */
    public CustomDialog setOpenLinkAction(OpenLinkAction openLinkAction) {
        // Returns this so it can be chained after the constructor. It must be set before a click,
        // since executeAction reads the field only then.
        this.openLinkAction = openLinkAction;
        return this;
    }

    /**
     * 设置标题
     */
    private void setTitle(TitleParams titleParams) {
        tvTitle.setText(titleParams.getText());
        if(!TextUtils.isEmpty(titleParams.getTextColor())) {
            tvTitle.setTextColor(Color.parseColor(titleParams.getTextColor()));
        }

        // Background priority is image URL, then color, then drawable. With a URL the root and
        // title are made transparent so the image view behind shows, and a failed load shows the
        // resource color instead.
        if(!TextUtils.isEmpty(titleParams.getBgUrl())) {
            view.setBackgroundColor(Color.TRANSPARENT);
            tvTitle.setBackgroundColor(Color.TRANSPARENT);
            int defaultColor = ResourceUtils.getColor(activity, "r1_custom_dialog_color");
            Glide.with(activity).load(titleParams.getBgUrl())
                    .apply(new RequestOptions().error(defaultColor))
                    .into(ivTitleBg);

        }else if (!TextUtils.isEmpty(titleParams.getBgColor())) {
            tvTitle.setBackgroundColor(Color.parseColor(titleParams.getBgColor()));
        }else if(titleParams.getBgDrawable() != null) {
            tvTitle.setBackground(titleParams.getBgDrawable());
        }
    }

    /**
     * 设置文案
     */
    private void setContent(final ContentParams contentParams) {
        tvContent.setText(contentParams.getText());
        if(!TextUtils.isEmpty(contentParams.getTextColor())) {
            tvContent.setTextColor(Color.parseColor(contentParams.getTextColor()));
        }
        if(!TextUtils.isEmpty(contentParams.getBgUrl())) {
            // The container has no size until layout, so sizing is posted to run afterwards. The
            // image view is stretched to the container's measured size before Glide loads into it
            // with a center crop.
            ivContentBg.post(new Runnable(){
                @Override
                public void run() {
                    RelativeLayout.LayoutParams ivContentBgLayoutParams = (RelativeLayout.LayoutParams) ivContentBg.getLayoutParams();
                    ivContentBgLayoutParams.width = rlContentContainer.getWidth();
                    ivContentBgLayoutParams.height = rlContentContainer.getHeight();
                    ivContentBg.setLayoutParams(ivContentBgLayoutParams);
                    RequestOptions options = new RequestOptions()
                            .error(new ColorDrawable(Color.WHITE))
                            .centerCrop();
                    Glide.with(activity).load(contentParams.getBgUrl())
                            .apply(options).into(ivContentBg);
                }
            });
        }else if (!TextUtils.isEmpty(contentParams.getBgColor())) {
            rlContentContainer.setBackgroundColor(Color.parseColor(contentParams.getBgColor()));
        }else if(contentParams.getBgDrawable() != null) {
            rlContentContainer.setBackground(contentParams.getBgDrawable());
        }else{
            rlContentContainer.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * 设置确认按钮
     */
    private void setConfirmBtn(BtnParams btnParams) {
        btnConfirm.setText(btnParams.getText());
        if(!TextUtils.isEmpty(btnParams.getTextColor())) {
            btnConfirm.setTextColor(Color.parseColor(btnParams.getTextColor()));
        }

        // Same URL, color, drawable priority as the title. Here the image goes into the button's
        // background, with the confirm color resource shown if the load fails.
        if(!TextUtils.isEmpty(btnParams.getBgUrl())) {
            int defaultColor = ResourceUtils.getColor(activity, "r1_custom_dialog_confirm_color");
            Glide.with(activity).load(btnParams.getBgUrl())
                    .apply(new RequestOptions().error(defaultColor))
                    .into(new BackgroundViewTarget(btnConfirm));
        }else if (!TextUtils.isEmpty(btnParams.getBgColor())) {
            btnConfirm.setBackgroundColor(Color.parseColor(btnParams.getBgColor()));
        }else if(btnParams.getBgDrawable() != null) {
            btnConfirm.setBackground(btnParams.getBgDrawable());
        }
    }

    /**
     * 设置取消按钮
     */
    private void setCancelBtn(BtnParams btnParams) {
        // The cancel button is made visible only here, when the bundle supplies cancel params.
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setText(btnParams.getText());
        if(!TextUtils.isEmpty(btnParams.getTextColor())) {
            btnCancel.setTextColor(Color.parseColor(btnParams.getTextColor()));
        }
        if(!TextUtils.isEmpty(btnParams.getBgUrl())) {
            int defaultColor = ResourceUtils.getColor(activity, "r1_custom_dialog_color");
            Glide.with(activity).load(btnParams.getBgUrl())
                    .apply(new RequestOptions().error(defaultColor))
                    .into(new BackgroundViewTarget(btnCancel));
        }else if (!TextUtils.isEmpty(btnParams.getBgColor())) {
            btnCancel.setBackgroundColor(Color.parseColor(btnParams.getBgColor()));
        }else if(btnParams.getBgDrawable() != null) {
            btnCancel.setBackground(btnParams.getBgDrawable());
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View view) {
        // Every click is reported to RiverDataMonitor before any action runs, including clicks
        // whose action only closes the dialog.
        RiverDataMonitor.getInstance().trackViewClick(this, view);
        if(view.equals(btnConfirm)) {
            executeAction(activity, confirmParams);
        }else if (view.equals(btnCancel)) {
            executeAction(activity, cancelParams);
        }
    }

    /**
     * 执行事件
     */
    private void executeAction(Activity activity, BtnParams btnParams) {
        String action = btnParams == null ? null : btnParams.getAction();
        String link = btnParams == null ? null : btnParams.getLink();
        // Dismissed before the action check, so a button without params, or with a null, unknown
        // or close action, just closes the dialog.
        dismiss();
        if (action == null) {
            return ;
        }

        // The string switch is case-sensitive, so "OpenWebview" or "EXIT" falls to default and
        // only the dismiss above takes effect.
        switch (action) {
            case "openWebview":
                // A set hook replaces the built-in web view; false tells it to stay in-app,
                // matching the browser branch's true.
                if(openLinkAction != null) {
                    openLinkAction.openLink(activity, link, false);
                }else{
                    WebViewUtil.openInWebView(activity, link);
                }
                break;
            case "openBrowser":
                if(openLinkAction != null) {
                    openLinkAction.openLink(activity, link, true);
                }else{
                    WebViewUtil.openInBrowser(activity, link);
                }
                break;
            case "exit":
                // Runs off the calling thread, waits one second and then ends the process.
                // System.exit sits in finally, so the process exits even if the sleep is
                // interrupted.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            System.exit(0);
                        }
                    }
                });
                break;
            case "close":
            default:
                break;
        }
    }

    /**
     * Receives the activity, the button's link and whether the link should open outside the app:
     * true for the browser action, false for the web view action.
     */
    public interface OpenLinkAction {
        void openLink(Activity activity, String url, boolean isNewWindow);
    }

}
