/*
 * Builds a privacy consent dialog on top of BaseDialog.Builder. The constructor inflates the
 * layout by resource name and wraps it in a PrivacyDialogContainer. It then restyles margins,
 * sizes and text, and fills the content TextView with spanned text whose two clickable ranges open
 * NoticeActivity. Button taps arrive in onClick, which either dismisses and reports cancel, or
 * reports confirm and flips the agree button's label while switching between the web view and the
 * scroll view. The caller must supply an OnClick through setOnClickListener(OnClick) before either
 * button is tapped. Static helpers report orientation and build the rounded state backgrounds for
 * both buttons.
 */
package com.valrevia.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valrevia.activity.NoticeActivity;
import com.valrevia.dialog.BaseDialog;
import com.valrevia.dialog.aop.SingleClick;
import com.valrevia.utils.DensityUtil;
import com.valrevia.utils.QGSdkUtils;

public final class PrivaceDialog_New {

    /**
     * Holds the two button views, the web view and scroll view pair that onClick switches between,
     * and the listener; every view field is resolved once in the constructor.
     */
    public static final class Builder
            extends BaseDialog.Builder<Builder> {

        private final TextView mTvAgreen;
        private final TextView mTvUnAgreen;

        public Builder(Context context) {
            super(context);


            // A throwaway FrameLayout is passed as parent so the inflater can resolve the root's
            // layout attributes, while attachToRoot false keeps the root detached so it can be
            // added to the container below.
            View contentView = LayoutInflater.from(context).inflate(QGSdkUtils.getResId(context, "R.layout.nut_privace_dialog_new"), new FrameLayout(context), false);
            // 用居中容器包裹内容，按屏幕方向限制面板尺寸
            if (!(contentView instanceof PrivacyDialogContainer)) {
                PrivacyDialogContainer container = new PrivacyDialogContainer(context);
                container.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // From here on contentView is the wrapper, so the dialog receives the container as
                // its content and the inflated layout sits inside it.
                contentView = container;
            }
            setContentView(contentView);
            setAnimStyle(BaseDialog.ANIM_BOTTOM);
            setCancelable(false);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();

            // Each view is looked up by a resource name that QGSdkUtils.getResId resolves at
            // runtime; the casts assume the layout declares each id with exactly that view type.
            mTvAgreen = (TextView) findViewById(QGSdkUtils.getResId(context, "R.id.tv_agreen"));

            nut_rl_privance_dialog = (RelativeLayout) findViewById(QGSdkUtils.getResId(context, "R.id.nut_rl_privance_dialog"));
            nut_tv_agreen_title = (TextView) findViewById(QGSdkUtils.getResId(context, "R.id.nut_tv_agreen_title"));
            mTvUnAgreen = (TextView) findViewById(QGSdkUtils.getResId(context, "R.id.tv_unagreen"));
            TextView tvContent = (TextView) findViewById(QGSdkUtils.getResId(context, "R.id.tv_1"));
            webView = (WebView) findViewById(QGSdkUtils.getResId(context, "R.id.web_view"));
            scrollView = (ScrollView) findViewById(QGSdkUtils.getResId(context, "R.id.scroll_view"));
            TextView tvDeviceInfo = (TextView) findViewById(QGSdkUtils.getResId(context, "R.id.nut_tv_device_info"));
            TextView tvDeviceInfoDesc = (TextView) findViewById(QGSdkUtils.getResId(context, "R.id.nut_tv_device_info_desc"));

            TextView tvStorageSpace = (TextView) findViewById(QGSdkUtils.getResId(context, "R.id.nut_tv_storage_space"));
            TextView tvStorageSpaceDesc = (TextView) findViewById(QGSdkUtils.getResId(context, "R.id.nut_tv_storage_space_desc"));
            RelativeLayout rlStorageInfo = (RelativeLayout) findViewById(QGSdkUtils.getResId(context, "R.id.nut_rl_storage_info"));
            RelativeLayout rlDeviceInfo = (RelativeLayout) findViewById(QGSdkUtils.getResId(context, "R.id.nut_rl_device_info"));
            LinearLayout nut_ll_main = (LinearLayout) findViewById(QGSdkUtils.getResId(context, "R.id.nut_ll_main"));
            LinearLayout ll_bottom_button = (LinearLayout) findViewById(QGSdkUtils.getResId(context, "R.id.ll_bottom_button"));
            // The dialog starts on the scroll view text with the web view hidden; the "返回" branch
            // of onClick restores this same arrangement.
            webView.setVisibility(View.GONE);
            webView.setBackgroundColor(Color.WHITE);
            scrollView.setVisibility(View.VISIBLE);
            scrollView.setBackgroundColor(Color.WHITE);
            nut_ll_main.setBackgroundColor(Color.WHITE);
            tvContent.setTextColor(Color.parseColor("#333333"));
            // 设置选中效果
            mTvUnAgreen.setBackgroundDrawable(getLeftBackground(context));
            mTvAgreen.setBackgroundDrawable(getRightBackground(context));

            ImageView iv_phone = (ImageView) findViewById(QGSdkUtils.getResId(context, "R.id.iv_phone"));
            ImageView iv_storage = (ImageView) findViewById(QGSdkUtils.getResId(context, "R.id.iv_storage"));
            // These params are edited in place without setLayoutParams; the views have not been
            // laid out yet, so the first measure pass reads the new values. The casts require
            // rlDeviceInfo's parent to be a LinearLayout and scrollView's parent a RelativeLayout.
            LinearLayout.LayoutParams infoRowParams = (LinearLayout.LayoutParams) rlDeviceInfo.getLayoutParams();
            RelativeLayout.LayoutParams scrollViewLayoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            scrollViewLayoutParams.bottomMargin = 0;
            infoRowParams.topMargin = DensityUtil.dip2px(context,10f);
            infoRowParams = (LinearLayout.LayoutParams) rlStorageInfo.getLayoutParams();
            infoRowParams.topMargin = DensityUtil.dip2px(context,15f);
            infoRowParams.bottomMargin = DensityUtil.dip2px(context,15f);
            android.view.ViewGroup.LayoutParams storageIconParams = iv_storage.getLayoutParams();
            storageIconParams.width = DensityUtil.dip2px(context,45f);
            storageIconParams.height = DensityUtil.dip2px(context,45f);
            RelativeLayout.LayoutParams phoneIconParams = (RelativeLayout.LayoutParams) iv_phone.getLayoutParams();
            phoneIconParams.width = DensityUtil.dip2px(context,45f);
            phoneIconParams.height = DensityUtil.dip2px(context,45f);
            // This cast requires nut_ll_main's parent in the layout to be a FrameLayout, or it
            // throws ClassCastException.
            FrameLayout.LayoutParams flLayoutParams = (FrameLayout.LayoutParams) nut_ll_main.getLayoutParams();
            // 设置外边距
            flLayoutParams.leftMargin = DensityUtil.dip2px(context,15f);
            flLayoutParams.rightMargin = DensityUtil.dip2px(context,15f);
            flLayoutParams.topMargin = DensityUtil.dip2px(context,10f);
            nut_ll_main.setLayoutParams(flLayoutParams);
            Log.d("nutgame","density:" + dm.density);

            // The window fills the screen so that PrivacyDialogContainer receives the full screen
            // size in its measure specs and can center and cap the panel itself.
            setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            setHeight(WindowManager.LayoutParams.MATCH_PARENT);


            // Both buttons get a 20dp left margin and only the agree button a right margin, giving
            // 20dp on both outer sides and 20dp between the buttons.
            LinearLayout.LayoutParams unAgreeParams = (LinearLayout.LayoutParams) mTvUnAgreen.getLayoutParams();
            LinearLayout.LayoutParams agreeParams = (LinearLayout.LayoutParams) mTvAgreen.getLayoutParams();
            unAgreeParams.height = DensityUtil.dip2px(context,40f);
            unAgreeParams.leftMargin = DensityUtil.dip2px(context,20f);

            agreeParams.height = DensityUtil.dip2px(context,40f);
            agreeParams.leftMargin = DensityUtil.dip2px(context,20f);
            agreeParams.rightMargin = DensityUtil.dip2px(context,20f);


            RelativeLayout.LayoutParams bottomInsideRP = (RelativeLayout.LayoutParams) ll_bottom_button.getLayoutParams();
            bottomInsideRP.height = DensityUtil.dip2px(context,60f);
            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) nut_tv_agreen_title.getLayoutParams();
            titleParams.topMargin = DensityUtil.dip2px(context,13f);
            // setTextSize(float) takes scaled pixels, so these sizes follow the user's font scale.
            nut_tv_agreen_title.setTextSize(15);
            tvDeviceInfo.setTextSize(13);
            tvStorageSpace.setTextSize(13);
            tvDeviceInfoDesc.setTextSize(12);
            tvStorageSpaceDesc.setTextSize(12);
            mTvAgreen.setTextSize(13);
            mTvUnAgreen.setTextSize(13);

            // Four spaces drawn in a transparent color act as a first-line indent for each
            // paragraph.
            SpannableString headerSpan = new SpannableString("    ");

            headerSpan.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, headerSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableStringBuilder headerNotSpan = new SpannableStringBuilder();
            headerNotSpan.append(headerSpan);
            headerNotSpan.append("\u4eb2\u7231\u7684\u73a9\u5bb6\uff0c\u6211\u4eec\u975e\u5e38\u91cd\u89c6\u60a8\u7684\u4e2a\u4eba\u4fe1\u606f\u548c\u9690\u79c1\u4fdd\u62a4,\u5728\u60a8\u8fdb\u5165\u6e38\u620f\u524d\uff0c\u8bf7\u60a8\u52a1\u5fc5\u8c28\u614e\u9605\u8bfb\u3010\u7528\u6237\u534f\u8bae\u3011\u548c\u3010\u9690\u79c1\u653f\u7b56\u3011,\u5e76\u8bf7\u70b9\u51fb\u201c\u540c\u610f\u201d\u5f00\u59cb\u4f7f\u7528\u6211\u4eec\u7684\u670d\u52a1,\u6211\u4eec\u5c06\u4e25\u683c\u6309\u7167\u60a8\u540c\u610f\u7684\u5404\u9879\u6761\u6b3e\u4f7f\u7528\u60a8\u7684\u4e2a\u4eba\u4fe1\u606f,\u4ee5\u4fbf\u4e3a\u60a8\u63d0\u4f9b\u66f4\u597d\u7684\u670d\u52a1\u3002\n");
            // 处理有关敏感权限说明内容样式
            SpannableStringBuilder builderPermission = new SpannableStringBuilder();
            builderPermission.append(headerSpan);
            builderPermission.append("\u5728\u60a8\u4f7f\u7528\u6e38\u620f\u670d\u52a1\u7684\u8fc7\u7a0b\u4e2d\uff0c\u6211\u4eec\u53ef\u80fd\u4f1a\u7533\u8bf7\u3010\u5b58\u50a8(\u76f8\u518c)\u6743\u9650\u7528\u4e8e\u4e0b\u8f7d\u7f13\u5b58\u76f8\u5173\u6587\u4ef6\u3002\u5982\u60a8\u5e0c\u671b\u901a\u8fc7\u8bed\u97f3\u3001\u89c6\u9891\u4e0e\u5176\u4ed6\u6e38\u620f\u73a9\u5bb6\u4e92\u52a8\u3001\u6211\u4eec\u53ef\u80fd\u7533\u8bf7\u60a8\u7684\u7535\u8bdd\u3001\u9ea6\u514b\u98ce\u3001\u6444\u50cf\u5934\u3001\u5730\u7406\u4f4d\u7f6e\u6743\u9650\u3011\u4e3a\u60a8\u5b9e\u73b0\u76f8\u5173\u529f\u80fd\u3002\n\u4e0a\u8ff0\u6743\u9650\u5747\u4e0d\u4f1a\u9ed8\u8ba4\u6216\u5f3a\u5236\u5f00\u542f\u6536\u96c6\u4fe1\u606f\u3002\n\u6743\u9650\u4f7f\u7528\u76ee\u7684\u8bf4\u660e");
            // Range 0 to headerSpan.length() (0 to 4) covers the indent at the start of this
            // builder before it is appended to headerNotSpan.
            builderPermission.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, headerSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            headerNotSpan.append(builderPermission);

            // Default text color for the whole text; it is added before the orange spans below so
            // those take precedence on their ranges.
            headerNotSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, headerNotSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Launches NoticeActivity through the constructor's context; its "from" extra differs
            // from the second span's.
            ClickableSpan clickYHXY = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    // 跳转用户协议
                    Intent intent = new Intent();
                    intent.putExtra("from", "REGIST_D");
                    intent.setClass(context, NoticeActivity.class);
                    context.startActivity(intent);
                }
            };

            // Same as the first span except for the "from" extra, which is the only thing that
            // separates the two targets.
            ClickableSpan clickYSZC = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    // 跳转 隐私政策
                    Intent intent = new Intent();
                    intent.putExtra("from", "REGIST_P_D");
                    intent.setClass(context, NoticeActivity.class);
                    context.startActivity(intent);
                }
            };


            // The offsets are fixed positions in the assembled text and include the four indent
            // characters, so offset 44 is the 41st character of the first escaped paragraph.
            // Editing that paragraph or the indent length shifts these ranges.
            headerNotSpan.setSpan(clickYHXY,44, 50, 0);// 设置点击事件

            headerNotSpan.setSpan(clickYSZC, 51, 57, 0);// 设置点击事件


            // Added after the ClickableSpan on the same range so that it turns off the underline
            // the link would otherwise draw.
            headerNotSpan.setSpan(new NoUnderlineSpan(), 44, 50, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 去除下划线
            headerNotSpan.setSpan(new NoUnderlineSpan(), 51, 57, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 去除下划线

            headerNotSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FF774e")), 44, 50, 0);
            headerNotSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FF774e")), 51, 57, 0);


            // Without LinkMovementMethod the TextView does not route taps to the ClickableSpans.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());

            tvContent.setTextSize(12);
            // Adds dip2px(5) pixels to each line and also scales the line height by 1.1.
            tvContent.setLineSpacing(DensityUtil.dip2px(context,5),1.1f);// 行间距

            // setStyledText writes its own text into tvContent, but the next setText replaces it,
            // so headerNotSpan is the text that remains.
            setStyledText(tvContent);
            tvContent.setText(headerNotSpan);

            // Passes both buttons to the base builder's click registration; onClick below tells
            // them apart by identity.
            setOnClickListener(mTvAgreen, mTvUnAgreen);
        }

        /**
         * Toggled only by onClick; the web view is never made visible anywhere in this code.
         */
        private final WebView webView;
        private final ScrollView scrollView;

        /**
         * Builds a second version of the notice from readable literals, indented with two
         * non-breaking spaces. Each bracketed title carries its own #FFA500 color and click span
         * across its full length, so no fixed offsets are needed.
         */
        public void setStyledText(TextView textView) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append("\u00a0\u00a0");
            // 原始字符串的前半部分
            spannableStringBuilder.append("亲爱的玩家，我们非常重视您的个人信息和隐私保护,在您进入游戏前，请您务必谨慎阅读");

            SpannableString userAgreement = new SpannableString("【用户协议】");
            userAgreement.setSpan(new ForegroundColorSpan(Color.parseColor("#FFA500")), 0, userAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 设置字体点击点击事件
            final ClickableSpan userAgreementClick = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }
            };
            userAgreement.setSpan(userAgreementClick, 0, userAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(userAgreement);
            // 原始字符串中间部分
            spannableStringBuilder.append(" 和 ");
            // 创建第二个 SpannableString 对象
            SpannableString privacyPolicy = new SpannableString("【隐私政策】");

            // 2. 设置字符颜色
            privacyPolicy.setSpan(new ForegroundColorSpan(Color.parseColor("#FFA500")), 0, privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 设置字体点击点击事件
            final ClickableSpan privacyPolicyClick = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }
            };
            privacyPolicy.setSpan(privacyPolicyClick, 0, privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(privacyPolicy);
            // 原始字符串结尾
            spannableStringBuilder.append("，并请点击“同意”开始使用我们的服务,我们将严格按照您同意的各项条款使用您的个人信息,以便为您提供更好的服务。\n");
            spannableStringBuilder.append("\t\t\t在您使用游戏服务的过程中，我们可能会申请【存储(相册)权限用于下载缓存相关文件。" +
                    "如您希望通过语音、视频与其他游戏玩家互动、我们可能申请您的电话、麦克风、摄像头、地理位置权限】为您实现相关功能。\n\n");
            spannableStringBuilder.append("上述权限均不会默认或强制开启收集信息。\n\n");
            spannableStringBuilder.append("权限使用目的说明");
            // The movement method is set here too, so the click spans respond wherever this text
            // is shown.
            textView.setText(spannableStringBuilder);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        /**
         * Stays null until setOnClickListener(OnClick) is called; onClick dereferences it without
         * a check, so either button tap before that throws NullPointerException.
         */
        private OnClick onItemClick;
        private final RelativeLayout nut_rl_privance_dialog;
        private final TextView nut_tv_agreen_title;

        /**
         * Distinct from the setOnClickListener(View...) overload the constructor uses for button
         * registration; this one only stores the callback.
         */
        public void setOnClickListener(OnClick onClickListener) {
            onItemClick = onClickListener;
        }

        @SingleClick
        @Override
        public void onClick(View view) {

            // Dismisses first, then reports the cancel to the listener.
            if (view == mTvUnAgreen) {
                dismiss();
                onItemClick.onCancelClick();
            }

            // The agree button has two labels. On "同意", onConfirmClick("同意") is called and the
            // label becomes "返回". On "返回", the scroll view is shown again, the web view is hidden,
            // the label goes back to "同意", and the disagree button is made visible.
            if (view == mTvAgreen) {
                String btnName = mTvAgreen.getText().toString();
                if (btnName.equals("返回")) {
                    webView.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                } else {
                    onItemClick.onConfirmClick(btnName);
                }
                // The label is read again here, but nothing between the two reads changes it, so
                // the branch matches the one taken above.
                if (mTvAgreen.getText().toString().equals("同意")) {
                    mTvAgreen.setText("返回");
                } else {
                    mTvAgreen.setText("同意");
                    mTvUnAgreen.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * onConfirmClick receives the agree button's label at the moment of the tap, which is "同意"
         * whenever it is called.
         */
        public interface OnClick {

            void onCancelClick();

            void onConfirmClick(String content);
        }

        /**
         * Neither method reads or changes state; both return this so they can sit in a call chain.
         */
        public Builder getRightButton() {
            return this;
        }

        public Builder setUpdateVersion(String version) {
            return this;
        }

        /**
         * Keeps the link color and disables underlining for whatever range it covers; it is added
         * after the ClickableSpan so that its settings apply last.
         */
        static class NoUnderlineSpan extends UnderlineSpan {
            @Override
            public void updateDrawState(TextPaint textPaint) {
                // On the constructor's ranges, the orange ForegroundColorSpan added later replaces
                // this color.
                textPaint.setColor(textPaint.linkColor);
                textPaint.setUnderlineText(false);
            }
        }

    }

    /**
     * 是否是竖屏
     *
     * @return true 竖屏
     */
    public static boolean isPortrait(Context context) {

        // Reads the configuration, not the view size; with ORIENTATION_UNDEFINED both isPortrait
        // and isLandscape return false.
        return context.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 是否是横屏
     *
     * @return true 横屏
     */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation ==   Configuration.ORIENTATION_LANDSCAPE;
    }
    /**
     * Background for the disagree button: a light grey rounded fill for the pressed state and the
     * same fill with a 1-pixel border of the same grey for the disabled state.
     */
    public static Drawable getLeftBackground(Context context) {
        // 设置内部背景颜色
        int   ClipRadius  = DensityUtil.dip2px(context,23f);
        int bgColor = Color.parseColor("#FFF8F8F8");
        int disabledColor = Color.parseColor("#FFF8F8F8");
        // 设置圆角
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(bgColor);
        bgDrawable.setCornerRadius(ClipRadius);
        // 设置不可用状态的颜色
        GradientDrawable disabledDrawable = new GradientDrawable();
        disabledDrawable.setColor(disabledColor);
        disabledDrawable.setCornerRadius(ClipRadius);
        // 设置浅色边框
        disabledDrawable.setStroke(1, Color.parseColor("#FFF8F8F8"));
        // 按状态组合背景
        StateListDrawable stateListDrawable = new StateListDrawable();
        // Only pressed and disabled states have entries. The first matching entry wins, and in any
        // other state no entry matches, so nothing from this drawable is drawn.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, bgDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
        return stateListDrawable;
    }
    /**
     * Same construction as getLeftBackground but with an orange fill for both states and no
     * border.
     */
    public static Drawable getRightBackground(Context context) {
        // 设置内部背景颜色
        int   ClipRadius  = DensityUtil.dip2px(context,23f);
        int bgColor = Color.parseColor("#ff774e");
        int disabledColor = Color.parseColor("#ff774e");
        // 设置圆角
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(bgColor);
        bgDrawable.setCornerRadius(ClipRadius);
        // 设置不可用状态的颜色
        GradientDrawable disabledDrawable = new GradientDrawable();
        disabledDrawable.setColor(disabledColor);
        disabledDrawable.setCornerRadius(ClipRadius);
        // 按状态组合背景
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, bgDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
        return stateListDrawable;
    }

}
