/*
 * Builds an action bar for web pages. The constructor inflates the child views, then applies
 * styled attributes for the title, icons and background. At runtime, callers restyle the bar
 * mostly through the applyMode variants. These take a mode number and color strings, which are hex
 * colors or, for the background, an image URL. The web view variants also take a JSON string that
 * can swap the up-to-home icon and load a script URL in the page. The icon tint spreads to the
 * close icon and to tagged menu items, a bottom divider is drawn whenever showDivider is set, and
 * a progress bar fades in and out.
 */
package com.quavafen.view.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardetor.xiongxionghua.AppStyleables;
import com.gardetor.xiongxionghua.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.image.BitmapLoadListener;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.res.ImageTintUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActionBar extends DoubleClickView {

    /**
     * Shows the title as an image when setTitle receives a URL; titleView holds plain-text titles.
     */
    private ImageView titleImage;
    private ImageView upToHomeIcon;
    private ImageView closeIcon;
    private TextView titleView;
    private ImageView menuItemIcon;

    /**
     * Paints the bottom divider line; its stroke width and color are fixed in the constructor.
     */
    private Paint dividerPaint = new Paint();
    /**
     * Read on every child draw. The constructor replaces this default using a color resource, and
     * setNeedDivider or a parsed background color change it later.
     */
    private boolean showDivider = true;

    /**
     * Last mode passed to an applyMode variant. Only 0 counts as default, so with this starting
     * value isDefaultMode is false until a caller passes 0.
     */
    private int mode = 1;

    /**
     * Holds menu views added by callers; its direct children are what applyTintToMenuItems walks.
     */
    private LinearLayout menuContainer;

    /**
     * findViewById returns null when the layout has no view with that id, which is why the
     * progress methods check this field.
     */
    private ProgressBar progressBar;

    public WebActionBar(Context context) {
        this(context, null);
    }

    public WebActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.a);
    }

    public WebActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The divider starts on only when this color resource is exactly opaque white
        // (0xFFFFFFFF); any other value, even a near-white one, starts it off.
        showDivider = context.getResources().getColor(R.color.g) == Color.WHITE;
        // The stroke width also sets where drawChild places the line, half a stroke above the
        // bottom edge.
        dividerPaint.setStrokeWidth(DensityUtils.dpToPx(0.34F));
        dividerPaint.setColor(getResources().getColor(R.color.am));
        // Inflation must run first, because applyStyleAttributes writes into titleView and the
        // icons, which stay null until findViewById fills them.
        inflateViews(context);
        applyStyleAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Reads the title, icons and background from XML attributes first, then from the theme
     * attribute passed in, then from the fallback style, as obtainStyledAttributes resolves them.
     */
    private void applyStyleAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppStyleables.CompActionBar, defStyleAttr,
                R.style.eq);
        // indices: 0 title, 1 up-to-home icon, 2 menu item, 3 background
        Drawable backgroundDrawable = typedArray.getDrawable(3);
        String title = typedArray.getString(0);
        // A null background drawable clears any background. The icons below differ: they keep
        // their layout images when no attribute is given.
        setBackgroundDrawable(backgroundDrawable);
        titleView.setText(title);
        Drawable upToHomeIconDrawable = typedArray.getDrawable(1);
        if (upToHomeIconDrawable != null) {
            upToHomeIcon.setImageDrawable(upToHomeIconDrawable);
        }
        Drawable menuItemDrawable = typedArray.getDrawable(2);
        if (menuItemDrawable != null) {
            menuItemIcon.setImageDrawable(menuItemDrawable);
        }
        // Recycling returns the TypedArray to the shared pool, so it must not be read after this.
        typedArray.recycle();
    }

    private void inflateViews(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflates with this view as parent and attaches the result, so the layout's views become
        // children of the bar and findViewById below can reach them.
        mInflater.inflate(R.layout.ca, this);

        titleImage = (ImageView) findViewById(R.id.actionbar_title_img);
        upToHomeIcon = (ImageView) findViewById(R.id.actionbar_up_to_home);
        closeIcon = (ImageView) findViewById(R.id.actionbar_close);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        menuItemIcon = (ImageView) findViewById(R.id.actionbar_menu_item);
        menuContainer = (LinearLayout) findViewById(R.id.actionbar_menu_container);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    /**
     * Shows the up-to-home icon with a freshly decoded bitmap on each call, or removes it from
     * layout with GONE; hiding keeps whatever image it had.
     */
    public void setIconOpen(boolean isOpen){
        if(isOpen){
            upToHomeIcon.setVisibility(VISIBLE);
            upToHomeIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.fh));
        }else{
            upToHomeIcon.setVisibility(GONE);
        }
    }

    /**
     * Only the right padding is set; left, top and bottom are forced to 0, which drops any padding
     * the layout gave.
     */
    public void setTitleTextViewPadding(int paddingRight){
        titleView.setPadding(0, 0, paddingRight, 0);
    }

    public boolean isDefaultMode() {
        return mode == 0;
    }

    /**
     * Stores the mode first, so isDefaultMode reflects it even for numbers with no case. Modes 0
     * and 1 take the same steps: show the bar, then set background, icon tint and title color from
     * strings. Mode 2 drops the background and hides the title. Mode 3 hides the whole bar. Mode 4
     * restyles icons and title but keeps the current background. Empty or unparsable strings leave
     * that part unchanged, and a number outside 0 to 4 changes no view.
     */
    public void applyMode(int mode, String iconColor, final String textColor, final String backgroundColor) {
        this.mode = mode;
        switch (mode) {
            case 0:
                setVisibility(VISIBLE);
                setBackgroundFromString(backgroundColor);
                setTintFromString(iconColor);
                // setTitleColor also makes the title visible again, undoing an earlier mode 2 even
                // when textColor is empty.
                setTitleColor(textColor);
                break;
            case 1:
                setVisibility(VISIBLE);
                setBackgroundFromString(backgroundColor);
                setTintFromString(iconColor);
                setTitleColor(textColor);
                break;
            case 2:
                setVisibility(VISIBLE);
                setBackgroundDrawable(null);
                setTintFromString(iconColor);
                titleView.setVisibility(GONE);
                break;
            case 3:
                setVisibility(GONE);
                break;
            case 4:
                setVisibility(VISIBLE);
                setTintFromString(iconColor);
                setTitleColor(textColor);
                break;
        }
    }

    /**
     * Takes the same mode steps as applyMode. In modes 0 to 2 it also applies the JSON title-image
     * config, which can replace the up-to-home icon and load a script URL into the given web view;
     * modes 3 and 4 skip it.
     */
    public void applyModeWithWebView(int mode, String iconColor, final String textColor, final String backgroundColor, String titleImg, WebView webView) {
        this.mode = mode;
        switch (mode) {
            case 0:
                setVisibility(VISIBLE);
                setBackgroundFromString(backgroundColor);
                setTintFromString(iconColor);
                setTitleColor(textColor);
                loadTitleIconAndCallback(titleImg, webView);
                break;
            case 1:
                setVisibility(VISIBLE);
                setBackgroundFromString(backgroundColor);
                setTintFromString(iconColor);
                setTitleColor(textColor);
                loadTitleIconAndCallback(titleImg, webView);
                break;
            case 2:
                setVisibility(VISIBLE);
                setBackgroundDrawable(null);
                setTintFromString(iconColor);
                titleView.setVisibility(GONE);
                loadTitleIconAndCallback(titleImg, webView);
                break;
            case 3:
                setVisibility(GONE);
                break;
            case 4:
                setVisibility(VISIBLE);
                setTintFromString(iconColor);
                setTitleColor(textColor);
                break;
        }
    }

    /**
     * Twin of applyModeWithWebView for a WebView class that is separate from
     * android.webkit.WebView, so it needs its own loader method.
     */
    public void applyModeWithTbsWebView(int mode, String iconColor, final String textColor, final String backgroundColor, String titleImg, com.tencent.smtt.sdk.WebView webView) {
        this.mode = mode;
        switch (mode) {
            case 0:
                setVisibility(VISIBLE);
                setBackgroundFromString(backgroundColor);
                setTintFromString(iconColor);
                setTitleColor(textColor);
                loadTitleIconAndCallbackTbs(titleImg, webView);
                break;
            case 1:
                setVisibility(VISIBLE);
                setBackgroundFromString(backgroundColor);
                setTintFromString(iconColor);
                setTitleColor(textColor);
                loadTitleIconAndCallbackTbs(titleImg, webView);
                break;
            case 2:
                setVisibility(VISIBLE);
                setBackgroundDrawable(null);
                setTintFromString(iconColor);
                titleView.setVisibility(GONE);
                loadTitleIconAndCallbackTbs(titleImg, webView);
                break;
            case 3:
                setVisibility(GONE);
                break;
            case 4:
                setVisibility(VISIBLE);
                setTintFromString(iconColor);
                setTitleColor(textColor);
                break;
        }
    }

    // titleImg is a JSON config holding "icon_src" and "callback_js"
    private void loadTitleIconAndCallback(String titleImg, WebView webView) {
        // optString returns an empty string for a missing key, so each isEmpty check covers both
        // absent and blank values. For example, {"icon_src":"<url>"} loads only the icon and runs
        // nothing. A malformed string throws before either step, so nothing changes.
        if(!TextUtils.isEmpty(titleImg)){
            try {
                JSONObject object = new JSONObject(titleImg);
                String icon = object.optString("icon_src");
                String callback = object.optString("callback_js");
                if(!TextUtils.isEmpty(icon)){
                    // The image loader fetches asynchronously and puts the result into the
                    // up-to-home icon, replacing the default or styled image.
                    ImageLoader.getInstance().displayImage(icon, upToHomeIcon);
                }
                if(!TextUtils.isEmpty(callback) && null != webView){
                    // The callback string goes to loadUrl unchanged, so it must already be a
                    // loadable or javascript: URL. It runs only when a web view was passed in.
                    webView.loadUrl(callback);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Same parsing and steps as loadTitleIconAndCallback, for the other web view class.
     */
    private void loadTitleIconAndCallbackTbs(String titleImg, com.tencent.smtt.sdk.WebView webView) {
        if(!TextUtils.isEmpty(titleImg)){
            try {
                JSONObject object = new JSONObject(titleImg);
                String icon = object.optString("icon_src");
                String callback = object.optString("callback_js");
                if(!TextUtils.isEmpty(icon)){
                    ImageLoader.getInstance().displayImage(icon, upToHomeIcon);
                }
                if(!TextUtils.isEmpty(callback) && null != webView){
                    webView.loadUrl(callback);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Resets to a plain text title. Both icons are removed and the title and background get fixed
     * colors. Both dividers go off: the drawn line via setNeedDivider and the layout's own divider
     * view.
     */
    public void applyPlainTitleStyle() {
        closeIcon.setVisibility(GONE);
        upToHomeIcon.setVisibility(GONE);
        titleView.setVisibility(VISIBLE);
        titleView.setTextColor(getResources().getColor(R.color.c2));
        setBackgroundResource(R.color.c3);
        setNeedDivider(false);
        findViewById(R.id.divider).setVisibility(GONE);
    }

    /**
     * Keeps the up-to-home icon's visibility but replaces its image. The drawn divider follows
     * needDivider, while the layout's divider view is always hidden.
     */
    public void setUserInfoTitleStyle(boolean needDivider) {
        closeIcon.setVisibility(GONE);
        titleView.setVisibility(VISIBLE);
        titleView.setTextColor(getResources().getColor(R.color.c2));
        upToHomeIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.fh));
        setBackgroundResource(R.color.c6);
        setNeedDivider(needDivider);
        findViewById(R.id.divider).setVisibility(GONE);
    }

    /**
     * Makes the title visible first, so even an empty or invalid string brings back a title hidden
     * by mode 2. Color.parseColor throws IllegalArgumentException on bad input; that is swallowed
     * and the old color stays.
     */
    public void setTitleColor(String color) {
        titleView.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(color)) {
            try {
                int colorValue = Color.parseColor(color);
                titleView.setTextColor(colorValue);
            } catch (IllegalArgumentException e) {

            }
        }
    }

    /**
     * Only a string that Color.parseColor accepts, such as "#333333", reaches setTintColor;
     * anything else leaves every tint as it was.
     */
    private void setTintFromString(String color) {
        if (!TextUtils.isEmpty(color)) {
            try {
                int colorValue = Color.parseColor(color);
                setTintColor(colorValue);
            } catch (IllegalArgumentException e) {

            }
        }
    }

    // accepts either a "#rrggbb" color or an image url
    private void setBackgroundFromString(String color) {
        // Strings starting with "#" are parsed as colors, and the divider turns on only for exact
        // white: "#FFFFFF" gives Color.WHITE and a divider, "#F5F5F5" gives none. Strings starting
        // with "http" are loaded as an image through BitmapLoadListener with the divider off. Any
        // other prefix, or bad hex, changes neither the background nor the divider.
        if (!TextUtils.isEmpty(color)) {
            if (color.startsWith("#")) {
                try {
                    int colorValue = Color.parseColor(color);
                    setBackgroundColor(colorValue);
                    setNeedDivider(colorValue == Color.WHITE);
                } catch (IllegalArgumentException e) {

                }
            } else if (color.startsWith("http")) {
                ImageLoader.getInstance().loadImage(color, new BitmapLoadListener(this));
                setNeedDivider(false);
            }
        }
    }

    /**
     * Passes the value straight through; its range is the progress bar's own maximum.
     */
    public void setProgressBar(int currentProgress){
        if(progressBar != null){
            progressBar.setProgress(currentProgress);
        }
    }

    public void showProgressBar(){
        if(progressBar != null){
            progressBar.setVisibility(View.VISIBLE);
            // Sets the bar visible first so the fade from the alpha a previous hide left can be
            // seen. setListener replaces the listener on the view's single animator, so this end
            // callback keeps the bar visible.
            progressBar.animate().alpha(1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void hideProgressBar(){
        if(progressBar != null){
            // Jumps to full progress before fading, so the bar reads as complete while it
            // disappears; GONE is set only once the fade ends.
            progressBar.setProgress(100);
            progressBar.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Tints only the icons and menu items present now; menu items added after this call stay
     * untinted until the next call.
     */
    public void setTintColor(@ColorInt int tintColor) {
        ImageTintUtils.tint(upToHomeIcon, tintColor);
        ImageTintUtils.tint(closeIcon, tintColor);
        applyTintToMenuItems(tintColor);
    }

    /**
     * invalidate forces a redraw, so drawChild uses the new flag on the next frame.
     */
    public void setNeedDivider(boolean needDivider) {
        showDivider = needDivider;
        invalidate();
    }

    public void setUpToHomeClickOnListener(OnClickListener listener) {
        upToHomeIcon.setOnClickListener(listener);
    }

    public void setCloseOnClickListener(OnClickListener listener) {
        closeIcon.setOnClickListener(listener);
    }

    public void setCloseEnable(boolean closeEnable) {
        closeIcon.setVisibility(closeEnable ? VISIBLE : GONE);
    }

    /**
     * Null or empty titles are ignored and the current text stays. A title containing "http"
     * anywhere, such as an https URL, is loaded as an image into titleImage and the text is left
     * alone. Anything else becomes the title text.
     */
    public void setTitle(String title) {
        if (title != null && !TextUtils.isEmpty(title)) {
            if(title.contains("http") || title.contains("https")){
                ImageLoader.getInstance().displayImage(title, titleImage);
            } else {
                titleView.setText(title);
            }
        }
    }

    /**
     * Resource id 0 clears the image and hides the icon; any other id shows it.
     */
    public void setMenuItemDrawable(int drawableId) {
        menuItemIcon.setImageResource(drawableId);
        menuItemIcon.setVisibility(View.VISIBLE);
        if (drawableId == 0) {
            menuItemIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Added views get tinted on later setTintColor calls unless their tag is a JSON object with
     * "tintable" set to false.
     */
    public void addMenuItem(View menuView) {
        menuContainer.addView(menuView);
    }

    public void clearMenuItems() {
        menuContainer.removeAllViews();
    }

    public void hideBar() {
        setVisibility(GONE);
    }

    /**
     * Walks only the direct children of menuContainer. For each tintable one, an ImageView with id
     * icon gets the tint and a TextView with id text gets it as text color. A child lacking either
     * view just skips that part.
     */
    private void applyTintToMenuItems(@ColorInt int tintColor) {
        int itemCount = menuContainer.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            View item = menuContainer.getChildAt(i);
            if (isTintableTag(item.getTag())) {
                View iconView = item.findViewById(R.id.icon);
                if (iconView instanceof ImageView) {
                    ImageTintUtils.tint((ImageView) iconView, tintColor);
                }
                View textView = item.findViewById(R.id.text);
                if (textView instanceof TextView) {
                    ((TextView) textView).setTextColor(tintColor);
                }
            }
        }
    }

    // menu items are tintable unless their JSON tag says "tintable": false
    private boolean isTintableTag(Object tag) {
        // A null or non-JSON tag keeps the default true; {"tintable":false} yields false, and a
        // JSON tag without the key yields true.
        boolean tintable = true;
        if (tag instanceof JSONObject) {
            JSONObject tagJson = (JSONObject) tag;
            tintable = tagJson.optBoolean("tintable", true);
        }
        return tintable;
    }

    /**
     * drawChild runs once per child being drawn, so the line is drawn before each child and lies
     * beneath all of them. It is centered half a stroke above the bottom so the whole stroke stays
     * inside the view: with a 1 px stroke on a 100 px tall bar, the line runs at y 99.5 and covers
     * the last pixel row.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (showDivider) {
            canvas.drawLine(0, getHeight() - dividerPaint.getStrokeWidth() / 2f,
                    getWidth(), getHeight() - dividerPaint.getStrokeWidth() / 2f,
                    dividerPaint);
        }
        return super.drawChild(canvas, child, drawingTime);
    }
}
