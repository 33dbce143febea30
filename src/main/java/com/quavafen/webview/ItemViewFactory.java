/*
 * Builds one item view from a JSON description. Type 1 gives an image icon loaded from src, type 2
 * gives a text label showing src, and any other type returns null, as does a null context. Both
 * types show a badge when one is given. The JSON is stored as the view's tag so code holding the
 * view can read the item back with getTag.
 */
package com.quavafen.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardetor.xiongxionghua.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quavafen.image.TintBitmapDisplayer;

import org.json.JSONObject;

public class ItemViewFactory {

    /**
     * itemJson must not be null when context is non-null. Missing fields fall back to defaults (0
     * for type, an empty string for src and badge), so a missing type yields null.
     */
    public static View createItemView(Context context, JSONObject itemJson) {
        View itemView = null;
        if (context != null) {
            int itemType = itemJson.optInt("type");
            final String src = itemJson.optString("src");
            String badge = itemJson.optString("badge");
            // tintable defaults to false and chooses TintBitmapDisplayer over the plain displayer
            // for the icon.
            final boolean tintable = itemJson.optBoolean("tintable", false);
            if (itemType == 1) {
                itemView = LayoutInflater.from(context).inflate(R.layout.bl, null);
                if (!TextUtils.isEmpty(badge)) {
                    // Badge "0" shows only a dot; any other non-empty text, such as "3", appears
                    // as a number in the counter view.
                    if ("0".equals(badge)) {
                        ImageView point = (ImageView) itemView.findViewById(R.id.red_point);
                        point.setVisibility(View.VISIBLE);
                    } else {
                        TextView point = (TextView) itemView.findViewById(R.id.red_point_number);
                        point.setText(badge);
                        point.setVisibility(View.VISIBLE);
                    }
                }
                final ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
                // Images are cached in memory and on disk and are not scaled by the loader; the
                // width is set after loading instead.
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.NONE).displayer(tintable ? new TintBitmapDisplayer() : new SimpleBitmapDisplayer()).build();
                ImageLoader.getInstance().displayImage(src, icon, options,
                        new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if (loadedImage != null) {
                                    ViewGroup.LayoutParams lp = icon.getLayoutParams();
                                    if (lp != null && loadedImage.getHeight() > 0) {
                                        // Keeps the layout height and sets the width by aspect
                                        // ratio: a 48 px high slot with a 200x100 bitmap gets
                                        // 48*200/100 = 96 px. Multiplying first keeps integer
                                        // division from losing the ratio, and a zero bitmap height
                                        // is skipped above.
                                        lp.width = lp.height * loadedImage.getWidth() / loadedImage.getHeight();
                                        icon.requestLayout();
                                    }
                                }
                            }

                        });
                // Items fill the parent's height and take their content's width.
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else if (itemType == 2) {
                itemView = LayoutInflater.from(context).inflate(R.layout.bm, null);
                if (!TextUtils.isEmpty(badge)) {
                    if ("0".equals(badge)) {
                        ImageView point = (ImageView) itemView.findViewById(R.id.red_point);
                        point.setVisibility(View.VISIBLE);
                    } else {
                        TextView point = (TextView) itemView.findViewById(R.id.red_point_number);
                        point.setText(badge);
                        point.setVisibility(View.VISIBLE);
                    }
                }
                TextView title = (TextView) itemView.findViewById(R.id.text);
                // For type 2 the src field holds the label text rather than an address.
                title.setText(src);
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (itemView != null) {
                // The tag is set only when a view was created.
                itemView.setTag(itemJson);
            }
        }
        return itemView;
    }

}
