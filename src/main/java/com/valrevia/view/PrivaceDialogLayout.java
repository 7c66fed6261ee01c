/*
 * Builds a code-only privacy consent dialog body as a vertical LinearLayout sized from the
 * available window. The constructor computes the pixel size allW by allH from orientation, then
 * create() derives every section height from it and stacks a title, a content box and a row of two
 * buttons. The content box holds a ScrollView with the consent text and two permission rows, plus
 * a hidden WebView. Tapping either bracketed link swaps in the WebView, hides the left button and
 * retitles the right one. reLoad() swaps back.
 */
package com.valrevia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valrevia.R;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.utils.ResourceUtil;

/**
 *PrivaceDialogLayout.java
 *用于QuickGame的隐私弹窗的样式文件。
 */
public class PrivaceDialogLayout extends LinearLayout {
    /**
     * Used for every resource lookup. The link clicks and getMyLayoutParams also cast it to
     * Activity, so those paths need an Activity context.
     */
    private final Context context;
    /**
     * These public view fields are assigned only inside create(). The constructor calls create(),
     * so they are non-null once construction returns.
     */
    public TextView titleTextView;
    public TextView hintTextView;
    public Button leftButton;
    public Button rightButton;
    public LinearLayout contentLinearLayout;

    /**
     * Holds the storage-space permission row. reLoad() does not touch its visibility.
     */
    public LinearLayout permissionRead;

    /**
     * Holds the device-information permission row. reLoad() sets it back to VISIBLE.
     */
    public LinearLayout permissionPhone;

    /**
     * webView and scrollView are siblings in the same fixed-height box, and the link and reLoad
     * code keep exactly one of them visible.
     */
    public WebView webView;
    public ScrollView scrollView;

    /**
     * Dialog size in pixels. It is written by the constructor and again by getMyLayoutParams, and
     * create() reads it to size its sections and buttons.
     */
    public int allW;
    public int allH;

    /**
     * IDs given to the two buttons through setId, so a shared click listener can tell them apart
     * with getId().
     */
    public static final int left_btn = 10002;
    public static final int right_btn = 10003;

    public PrivaceDialogLayout(Context context) {
        super(context);
        this.context = context;

        setOrientation(VERTICAL);
        // WRAP_CONTENT and MATCH_PARENT are negative, so dip2px returns them unchanged and they
        // survive the dp conversion in createLayoutParams.
        setLayoutParams(createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundDrawable(getMyBackground());

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // Uses the smallest of the display metrics, the display size and the visible frame, so the
        // percentages below apply to space the dialog can actually occupy.
        Point winSize = getAvailableWindowSize(context, dm);
        int width = winSize.x;
        int height = winSize.y;

        int orientation = this.getResources().getConfiguration().orientation;
        // Example: a 1080x2000 portrait window gives allW 972, allH
        // 1000. In landscape at height 1000 and density 3, allH = min(850, 1000-144) = 850.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.allW = ((int) (width * 0.9D));
            this.allH = ((int) (height * 0.5D));
        } else {
            this.allW = ((int) (width * 0.6D));
            this.allH = Math.min((int) (height * 0.85D), height - dip2px(48));
        }

        // This must run after allW and allH are set, because every height and button width inside
        // create() is derived from them.
        create();
    }

    private void create() {
        Resources res = context.getResources();

        // Example with allH 1000 and density 3: sp36H = max(132, 140) = 140, btnH = max(162, 160)
        // = 162, and webH = max(360, 1000-140-162) = 698. The dp floors keep small windows usable,
        // so the three parts can add up to more than allH.
        int sp36H = Math.max(dip2px(44), (int) (allH * 0.14F));
        int btnH = Math.max(dip2px(54), (int) (allH * 0.16F));
        int webH = Math.max(dip2px(120), allH - sp36H - btnH);
        // Clamps the visible button height to between 36 and 44 dp and leaves room inside btnH.
        // With btnH 162 at density 3 the result is max(108, min(132, 162-42)) = 120 px.
        int btnRealH = Math.max(dip2px(36), Math.min(dip2px(44), btnH - dip2px(14)));

        titleTextView = new TextView(context);
        // The height subtracts the 4 dp top margin, so title plus margin take up exactly sp36H.
        titleTextView.setLayoutParams(createLayoutParamsWithPix(
                ViewGroup.LayoutParams.MATCH_PARENT,
                sp36H - dip2px(4),
                0, 4, 0, 0));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setText("用户协议和隐私政策");
        titleTextView.setTextColor(Color.parseColor("#303030"));
        // setTextSize without a unit treats the number as sp.
        titleTextView.setTextSize(ResourceUtil.getDimens(context,"sp_22"));
        titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
        // The bold look comes from the DEFAULT_BOLD typeface, and fake bold is switched off so the
        // two do not stack.
        titleTextView.getPaint().setFakeBoldText(false);
        addView(titleTextView);

        LinearLayout scrollBox = new LinearLayout(context);
        scrollBox.setOrientation(LinearLayout.VERTICAL);
        // Fixed at webH so switching between the scrolled text and the WebView does not change the
        // dialog height.
        scrollBox.setLayoutParams(createLayoutParamsWithPix(
                ViewGroup.LayoutParams.MATCH_PARENT,
                webH));
        addView(scrollBox);

        scrollView = new ScrollView(context);
        scrollView.setLayoutParams(createLayoutParamsWithPix(
                ViewGroup.LayoutParams.MATCH_PARENT,
                webH));
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollBox.addView(scrollView);

        // Uses WRAP_CONTENT height so the ScrollView can scroll once the text and rows grow taller
        // than webH.
        contentLinearLayout = new LinearLayout(context);
        contentLinearLayout.setOrientation(LinearLayout.VERTICAL);
        contentLinearLayout.setLayoutParams(createLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.addView(contentLinearLayout);

        webView=new WebView(context);
        webView.setLayoutParams(createLayoutParamsWithPix(
                ViewGroup.LayoutParams.MATCH_PARENT,
                webH,
                20, 0,
                20, 0));
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Appends a fixed suffix to the platform's default user agent instead of replacing it.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + "QuickSDKAndroid");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        // Each navigation request is logged and then loaded into this same WebView.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("quickgame", "QG_Privace: ");
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        scrollBox.addView(webView);
        // Stays hidden until a link span is tapped.
        webView.setVisibility(View.GONE);

        //提示
        hintTextView = new TextView(context);
        
        // The span offsets below are character indices into this exact text, counting the three
        // leading spaces. Any edit before or inside the bracketed titles shifts them.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                "   亲爱的玩家，我们非常重视您的个人信息和隐私保护," +
                        "在您进入游戏前，请您务必谨慎阅读【用户协议】和【隐私政策】," +
                        "并请点击“同意”开始使用我们的服务,我们将严格按照您同意的各项条款使用您的个人信息," +
                        "以便为您提供更好的服务。\n\n权限使用目的说明");

        // Reacts only when the QG_USER_URL metadata is non-empty. It posts the load and the view
        // swap to the UI thread through the Activity.
        ClickableSpan agreeUser = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (!QGSdkUtils.getMetaData(context, "QG_USER_URL").equals("")) {
                    Log.d("quickgame", "QG_USER_URL: " + QGSdkUtils.getMetaData(context, "QG_USER_URL"));
                    try {
                        ((Activity) context).runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.loadUrl(QGSdkUtils.getMetaData(context, "QG_USER_URL"));
                                        webView.setVisibility(View.VISIBLE);
                                        scrollView.setVisibility(View.GONE);
                                        leftButton.setVisibility(View.GONE);
                                    }
                                }
                        );
                    } catch (Exception e) {
                        Log.e("quickgame", "ClickableSpan ex: ");
                    }
                    // This runs outside the try, so the right button is retitled even if the swap
                    // failed. reLoad() restores its text.
                    rightButton.setText("返回");
                }
            }

        };
        // Behaves like the user-agreement span but reads the QG_PRIVACY_URL metadata key.
        ClickableSpan agreePrivacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (!QGSdkUtils.getMetaData(context, "QG_PRIVACY_URL").equals("")) {
                    Log.d("quickgame", "QG_PRIVACY_URL: " + QGSdkUtils.getMetaData(context, "QG_PRIVACY_URL"));
                    try {
                        ((Activity) context).runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.loadUrl(QGSdkUtils.getMetaData(context, "QG_PRIVACY_URL"));
                                        webView.setVisibility(View.VISIBLE);
                                        scrollView.setVisibility(View.GONE);
                                        leftButton.setVisibility(View.GONE);
                                    }
                                }
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("quickgame", "ClickableSpan2 ex: ");
                    }
                    rightButton.setText("返回");
                }
            }

        };
        // Indices 43 to 49 (end exclusive) cover 【用户协议】 including its brackets, and 50 to 56 cover
        // 【隐私政策】. The 和 at index 49 stays unlinked.
        spannableStringBuilder.setSpan(agreeUser, 43, 49, 0);
        spannableStringBuilder.setSpan(agreePrivacy, 50, 56, 0);
        //setSpan,第二个参数代表起始位置，第三个参数代表终止位置，第四个参数用于设置组件作用在 Spanned 中的哪个周围文字上
        spannableStringBuilder.setSpan(new NoUnderlineSpan(), 43, 49, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new NoUnderlineSpan(), 50, 56, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF774e")), 43, 49, 0);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF774e")), 50, 56, 0);


        Log.d("nutgame", "textSize: "+res.getDimensionPixelSize(R.dimen.sp_16));
        // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpans.
        hintTextView.setMovementMethod(LinkMovementMethod.getInstance());
        hintTextView.setTextColor(Color.parseColor("#000000"));
        // The dimension is already in pixels, so COMPLEX_UNIT_PX stops it from being scaled a
        // second time.
        hintTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.sp_16));
        hintTextView.setText(spannableStringBuilder);
        contentLinearLayout.addView(hintTextView);

        //设备信息权限
        permissionPhone = new LinearLayout(context);
        permissionPhone.setOrientation(HORIZONTAL);
        permissionPhone.setLayoutParams(createLayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
                20, 10,
                20, 0));
        ImageView icon_phone = new ImageView(context);
        icon_phone.setLayoutParams(createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // The drawable is resolved by name at runtime, so renaming the resource is not caught at
        // compile time. getIdentifier returns 0 when no such drawable exists.
        icon_phone.setImageResource(context.getResources().getIdentifier("permission_icon_phone", "drawable", context.getPackageName()));
        LinearLayout phoneContentLinearLayout = new LinearLayout(context);
        phoneContentLinearLayout.setOrientation(LinearLayout.VERTICAL);
        phoneContentLinearLayout.setLayoutParams(createLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView phoneTitleTextView = new TextView(context);
        phoneTitleTextView.setLayoutParams(createLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,10,10,0,0));
        phoneTitleTextView.setText("设备信息");
        phoneTitleTextView.setTextSize(18);
        phoneTitleTextView.setTextColor(Color.parseColor("#000000"));
        phoneTitleTextView.getPaint().setFakeBoldText(true);
        TextView phoneHintTextView = new TextView(context);
        phoneHintTextView.setLayoutParams(createLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,10,5,0,0));
        phoneHintTextView.setText("读取唯一设备标识符,保障账号使用安全");
        phoneContentLinearLayout.addView(phoneTitleTextView);
        phoneContentLinearLayout.addView(phoneHintTextView);
        permissionPhone.addView(icon_phone);
        permissionPhone.addView(phoneContentLinearLayout);
        contentLinearLayout.addView(permissionPhone);

        //存储空间权限
        permissionRead = new LinearLayout(context);
        permissionRead.setOrientation(HORIZONTAL);
        permissionRead.setLayoutParams(createLayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
                20, 15,
                20, 0));
        ImageView icon_read = new ImageView(context);
        icon_read.setLayoutParams(createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        icon_read.setImageResource(context.getResources().getIdentifier("permission_icon_read", "drawable", context.getPackageName()));
        LinearLayout readContentLinearLayout = new LinearLayout(context);
        readContentLinearLayout.setOrientation(LinearLayout.VERTICAL);
        readContentLinearLayout.setLayoutParams(createLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView readTitleTextView = new TextView(context);
        readTitleTextView.setLayoutParams(createLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,10,10,0,0));
        readTitleTextView.setText("存储空间");
        readTitleTextView.setTextSize(18);
        readTitleTextView.setTextColor(Color.parseColor("#000000"));
        readTitleTextView.getPaint().setFakeBoldText(true);
        TextView readHintTextView = new TextView(context);
        readHintTextView.setLayoutParams(createLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,10,5,0,0));
        readHintTextView.setText("实现应用程序相关文件的缓存与取用");
        readContentLinearLayout.addView(readTitleTextView);
        readContentLinearLayout.addView(readHintTextView);
        permissionRead.addView(icon_read);
        permissionRead.addView(readContentLinearLayout);
        contentLinearLayout.addView(permissionRead);


        //左边按钮
        leftButton = new Button(context);
        leftButton.setId(left_btn);
        // Each button is 36% of allW, for example 349 px when allW is 972. The left one adds a 20
        // dp right margin as the gap.
        LayoutParams leftButtonLayoutParams = createLayoutParamsWithPix((int) (allW * 0.36), btnRealH,
                0, 0,
                20, 0);
        leftButton.setLayoutParams(leftButtonLayoutParams);
        // Padding is cleared so the label fits inside the clamped btnRealH height.
        leftButton.setPadding(0,0,0,0);
        leftButton.setText("不同意");
        leftButton.setTextColor(Color.parseColor("#cecfcf"));
        leftButton.setTextSize(14);
        // A state-list background: grey fill when pressed, white with a grey stroke when disabled.
        leftButton.setBackgroundDrawable(getLeftBackground());

        //右边按钮
        rightButton = new Button(context);
        rightButton.setId(right_btn);
        LayoutParams rightButtonLayoutParams = createLayoutParamsWithPix((int) (allW * 0.36), btnRealH,
                0, 0,
                0, 0);
        rightButton.setLayoutParams(rightButtonLayoutParams);
        rightButton.setText("同意");
        rightButton.setPadding(0,0,0,0);
        rightButton.setTextColor(Color.parseColor("#FFFFFF"));
        rightButton.setTextSize(14);
        rightButton.setBackgroundDrawable(getRightBackground());

        //底部按钮布局
        LinearLayout buttonLinearLayout = new LinearLayout(context);
        buttonLinearLayout.setLayoutParams(createLayoutParamsWithPix(
                ViewGroup.LayoutParams.MATCH_PARENT,
                btnH,
                20, 0,
                20, 0));
        buttonLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLinearLayout.setGravity(Gravity.CENTER);
        buttonLinearLayout.addView(leftButton);
        buttonLinearLayout.addView(rightButton);

        // The final child order is title, content box, button row, which matches the height budget
        // computed at the top.
        this.addView(buttonLinearLayout);
    }

    //去掉隐私条例下划线
    static class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }

    /*
    * 以下是暴露的修改文字接口
    * */
    public void setTitle(String title){
        // This and the next three setters only change the text. They do not touch the visibility
        // state that the links and reLoad manage.
        titleTextView.setText(title);
    }
    public void setHint(String hint){
        // A plain String replaces the spanned text, so the two clickable links and their colors
        // are gone after this call.
        hintTextView.setText(hint);
    }
    public void setLeftButton(String left){
        leftButton.setText(left);
    }
    public void setRightButton(String right){
        rightButton.setText(right);
    }


    //返回两个按钮
    public Button getLeftButton(){
        return leftButton;
    }
    public Button getRightButton(){
        return rightButton;
    }

    //返回界面初始面的方法
    public void reLoad(){
        // Restores the initial view after a link page was opened: the left button, the device row
        // and the scrolled text return, the WebView hides, and the right button is relabeled.
        leftButton.setVisibility(View.VISIBLE);
        permissionPhone.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        webView.loadUrl("");
        webView.setVisibility(View.GONE);
        rightButton.setText("同意");
    }

    /**
     * Recomputes allW and allH with the same rule as the constructor and returns pixel layout
     * params of that size for a parent container. Views already built by create() keep their
     * earlier sizes.
     */
    public LayoutParams getMyLayoutParams() {
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        Point winSize = getAvailableWindowSize(context, dm);
        int width = winSize.x;
        int height = winSize.y;

        // Casts the context, so this throws ClassCastException unless the layout was built with an
        // Activity.
        int orientation = ((Activity) context).getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.allW = ((int) (width * 0.9D));
            this.allH = ((int) (height * 0.5D));
        } else {
            this.allW = ((int) (width * 0.6D));
            this.allH = Math.min((int) (height * 0.85D), height - dip2px(48));
        }

        return createLayoutParamsWithPix(this.allW, this.allH);
    }

    /**
     * At density 3 the 23 dp radius is 69 px, which rounds the corners of a button up to about 138
     * px tall.
     */
    public Drawable getLeftBackground() {
        int rdius = dip2px(23f);
        int sColorInt = Color.parseColor("#969696");
        int nColorInt = Color.parseColor("#ffffff");

        GradientDrawable pressedGd = new GradientDrawable();
        pressedGd.setColor(sColorInt);
        pressedGd.setCornerRadius(rdius);

        GradientDrawable disabledGd = new GradientDrawable();
        disabledGd.setColor(nColorInt);
        disabledGd.setCornerRadius(rdius);
        disabledGd.setStroke(1,Color.parseColor("#969696"));


        StateListDrawable stateListDrawable = new StateListDrawable();
        // States are matched in the order they were added, so a pressed view takes the grey
        // drawable before the disabled check is reached.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedGd);
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disabledGd);

        return stateListDrawable;

    }

    /**
     * Both states use the same orange fill, so pressing and disabling look alike on this button.
     */
    public Drawable getRightBackground() {
        int rdius = dip2px(23f);
        int sColorInt = Color.parseColor("#ff774e");
        int nColorInt = Color.parseColor("#ff774e");

        GradientDrawable pressedGd = new GradientDrawable();
        pressedGd.setColor(sColorInt);
        pressedGd.setCornerRadius(rdius);

        GradientDrawable disabledGd = new GradientDrawable();
        disabledGd.setColor(nColorInt);
        disabledGd.setCornerRadius(rdius);

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedGd);
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disabledGd);

        return stateListDrawable;

    }


    /**
     * Converts dp to pixels with round-half-up. For example, 23 dp at density 3 gives (int)(69 +
     * 0.5) = 69.
     */
    public int dip2px(float dpVale) {
        // Zero and negative inputs are returned unchanged. This lets the MATCH_PARENT (-1) and
        // WRAP_CONTENT (-2) constants pass through the dp-based builders.
        if (dpVale <= 0) {
            return (int) dpVale;
        }

        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpVale * scale + 0.5F);
    }

    /**
     * Shorthand for the six-argument dp version with zero margins.
     */
    public LayoutParams createLayoutParams(int width, int height) {
        return createLayoutParams(width, height, 0, 0, 0, 0);
    }

    /**
     * Shorthand for the six-argument pixel version with zero margins.
     */
    public LayoutParams createLayoutParamsWithPix(int widthPix, int heightPix) {
        return createLayoutParamsWithPix(widthPix, heightPix, 0, 0, 0, 0);
    }

    public LayoutParams createLayoutParams(int width, int height, int leftMarginDp, int topMarginDp, int rightMarginDp, int bottomMarginDp) {
        // Width and height are taken in dp here, unlike the WithPix variant, and the layout
        // constants pass through because they are negative.
        LayoutParams layoutParams = new LayoutParams(dip2px(width), dip2px(height));
        layoutParams.setMargins(dip2px(leftMarginDp), dip2px(topMarginDp), dip2px(rightMarginDp), dip2px(bottomMarginDp));
        // Centers the child within its parent LinearLayout on the cross axis.
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    public LayoutParams createLayoutParamsWithPix(int widthPix, int heightPix, int leftMarginDp, int topMarginDp, int rightMarginDp, int bottomMarginDp) {
        // Width and height are used as raw pixels, while the margins are still converted from dp.
        LayoutParams layoutParams = new LayoutParams(widthPix, heightPix);
        layoutParams.setMargins(dip2px(leftMarginDp), dip2px(topMarginDp), dip2px(rightMarginDp), dip2px(bottomMarginDp));
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    /**
     * Starts from the display metrics and, for an Activity, narrows each axis to the smaller of
     * that, the display size and the visible frame. A non-Activity context gets the metrics
     * unchanged.
     */
    @SuppressLint("NewApi")
    private Point getAvailableWindowSize(Context context, DisplayMetrics dm) {
        Point size = new Point(dm.widthPixels, dm.heightPixels);
        if (context instanceof Activity) {
            Activity act = (Activity) context;
            Point realSize = new Point();
            act.getWindowManager().getDefaultDisplay().getSize(realSize);
            // Non-positive results are ignored so they can never shrink the size to zero.
            if (realSize.x > 0 && realSize.y > 0) {
                size.x = Math.min(size.x, realSize.x);
                size.y = Math.min(size.y, realSize.y);
            }
            Rect rect = new Rect();
            // The visible display frame leaves out screen areas covered by system decorations such
            // as the status bar.
            act.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            if (rect.width() > 0 && rect.height() > 0) {
                size.x = Math.min(size.x, rect.width());
                size.y = Math.min(size.y, rect.height());
            }
        }
        return size;
    }

    /**
     * 获取窗口的背景
     */
    public Drawable getMyBackground() {
        // At density 3 this gives a 2 px border (1.8 + 0.5 truncated) and 15 px corners around a
        // white fill.
        int stroke_width = dip2px(0.6f);
        int rdius = dip2px(5f);
        int sColorInt = Color.parseColor("#D4D4D4");
        int nColorInt = Color.parseColor("#FFFFFF");

        GradientDrawable backgroundGd = new GradientDrawable();
        backgroundGd.setColor(nColorInt);
        backgroundGd.setCornerRadius(rdius);
        backgroundGd.setStroke(stroke_width,sColorInt);

        return backgroundGd;
    }


}
