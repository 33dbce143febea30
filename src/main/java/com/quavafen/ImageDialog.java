/*
 * Builds a rounded dialog with an image, an optional title and text, up to two colored buttons and
 * two close icons. ImageDialogBuilder collects settings through chained setters, and create()
 * inflates the layout, fills or hides each part and returns the dialog without showing it. The two
 * Button fields and the drawable bg are static, so every builder and dialog shares them: each
 * builder constructor replaces bg and each create() replaces all three. The image height is set
 * after layout from the view's width and the ratio passed to setImage.
 */
package com.quavafen;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardetor.xiongxionghua.R;

public class ImageDialog extends Dialog {

    /**
     * Static, reassigned by every create(), so they refer to the buttons of the most recently
     * created dialog.
     */
    private static Button firstButton;
    private static Button secondButton;
    /**
     * Static, replaced by each builder constructor and again in create() when the first button has
     * text.
     */
    private static GradientDrawable bg;

    /**
     * Radius in pixels, used for both button backgrounds.
     */
    private static int cornerRadius = 20;

    public ImageDialog(Context context) {
        super(context);
    }

    public ImageDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class ImageDialogBuilder {
        private Context context;
        private String title;
        private String content;
        private Bitmap image;
        private float ratio;
        private String footer;
        private View customView;
        private int titleGravity;
        /**
         * Colors are ARGB ints; any color never set stays 0, which is fully transparent.
         */
        private int secondButtonTextColor;
        private int firstButtonTextColor;
        private int firstButtonColor;
        private int secondButtonColor;
        private int margin;
        private int elevation;

        private String firstButtonText;
        private String secondButtonText;
        private OnClickListener firstListener;
        private OnClickListener secondListener;
        /**
         * Both close icons stay hidden unless a setter passes another visibility.
         */
        private int bottomCloseVisibility = View.GONE;
        private int topCloseVisibility = View.GONE;
        private String subtitle;

        /**
         * Creates a new shared bg, which create() later uses for the second button.
         */
        public ImageDialogBuilder(Context context) {
            this.context = context;
            bg = new GradientDrawable();
        }

        public ImageDialogBuilder setBottomCloseVisibility(int visibility) {
            this.bottomCloseVisibility = visibility;
            return this;
        }

        public ImageDialogBuilder setTopCloseVisibility(int visibility) {
            this.topCloseVisibility = visibility;
            return this;
        }

        public ImageDialogBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public ImageDialogBuilder setContentRes(int contentRes) {
            // getText returns a CharSequence, and the cast requires it to actually be a String.
            this.content = (String) context.getText(contentRes);
            return this;
        }

        public ImageDialogBuilder setTitleRes(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public ImageDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ImageDialogBuilder setCustomView(View v) {
            customView = v;
            return this;
        }

        /**
         * ratio is width divided by height, read only after layout to size the image view.
         */
        public ImageDialogBuilder setImage(Bitmap image, float ratio) {
            this.image = null;
            this.image = image;
            this.ratio = ratio;
            return this;
        }

        /**
         * Only Gravity.LEFT and Gravity.CENTER are applied; any other value, including the default
         * 0, keeps the layout's gravity.
         */
        public ImageDialogBuilder setTitleGravity(int gravity) {
            this.titleGravity = gravity;
            return this;
        }

        public ImageDialogBuilder setSecondButtonTextColor(int color) {
            this.secondButtonTextColor = color;
            return this;
        }

        public ImageDialogBuilder setFirstButtonTextColor(int color) {
            this.firstButtonTextColor = color;
            return this;
        }

        public ImageDialogBuilder setFirstButtonColor(int color) {
            this.firstButtonColor = color;
            return this;
        }

        public ImageDialogBuilder setSecondButtonColor(int color) {
            this.secondButtonColor = color;
            return this;
        }

        public ImageDialogBuilder setMargin(int margin) {
            this.margin = margin;
            return this;
        }

        public ImageDialogBuilder setElevation(int elevation) {
            this.elevation = elevation;
            return this;
        }

        /**
         * Set the Dialog button as needed
         *
         * @param buttonText The resource id of the text displayed in the button
         * @param listener   The callback that will be called when the
         *                   button is clicked
         * @return the builder
         */
        public ImageDialogBuilder setSecondButton(int buttonText,
                                                  final OnClickListener listener) {
            this.secondButtonText = (String) context.getText(buttonText);
            this.secondListener = listener;
            return this;
        }

        public ImageDialogBuilder setSecondButton(String buttonText,
                                                  final OnClickListener listener) {
            this.secondButtonText = buttonText;
            this.secondListener = listener;
            return this;
        }

        /**
         * Set the Dialog button as needed
         *
         * @param buttonText The resource id of the text displayed in the button
         * @param listener   The callback that will be called when the
         *                   button is clicked
         * @return the builder
         */
        public ImageDialogBuilder setFirstButton(int buttonText,
                                                 final OnClickListener listener) {
            this.firstButtonText = (String) context.getText(buttonText);
            this.firstListener = listener;
            return this;
        }

        public ImageDialogBuilder setFirstButton(String buttonText,
                                                 final OnClickListener listener) {
            this.firstButtonText = buttonText;
            this.firstListener = listener;
            return this;
        }

        /**
         * The click handlers and the image sizing read the builder's fields when they run, so
         * changing the builder after create() can still affect this dialog.
         */
        public ImageDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ImageDialog dialog = new ImageDialog(context, R.style.er);
            View layout = inflater.inflate(R.layout.bq, null);
            // Attached here with full width and wrapped height; setContentView at the end sets the
            // same view again.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // A null or empty title leaves the title view as the layout defines it.
            if (!TextUtils.isEmpty(title)) {
                TextView titleTv = layout.findViewById(R.id.title);
                titleTv.setText(title);
                if (titleGravity == Gravity.LEFT) {
                    titleTv.setGravity(Gravity.LEFT);
                } else if (titleGravity == Gravity.CENTER) {
                    titleTv.setGravity(Gravity.CENTER);
                }
            }

            // Unlike the title, an empty content string is still applied.
            if (content != null) {
                TextView tvContent = layout.findViewById(R.id.tv_content);
                tvContent.setText(content);
            }

            final ImageView imageView = layout.findViewById(R.id.iv_pic);
            // post defers sizing until the view has a measured width, e.g. width 900 px and ratio
            // 1.5 give height 600; with ratio left at 0 the float division is infinite and the int
            // cast yields Integer.MAX_VALUE.
            imageView.post(new Runnable() {

                @Override
                public void run() {
                    int measuredWidth = imageView.getWidth();
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    params.height = (int) (measuredWidth / ratio);
                    params.width = measuredWidth;
                    imageView.setLayoutParams(params);
                }
            });
            // A null image clears the view's bitmap.
            imageView.setImageBitmap(image);

            ImageView ibBottomClose = layout.findViewById(R.id.btn_close_bottom);
            ibBottomClose.setVisibility(bottomCloseVisibility);

            ImageView ibTopClose = layout.findViewById(R.id.btn_close_top);
            ibTopClose.setVisibility(topCloseVisibility);

            // Both close icons only dismiss and call neither button listener.
            ibBottomClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            ibTopClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Stored in the static fields, replacing the references held for any earlier dialog.
            secondButton = layout.findViewById(R.id.btn2);
            firstButton = layout.findViewById(R.id.btn1);

            // Null or empty text hides the button; text with a null listener shows a button that
            // gets no click handler here.
            if (!TextUtils.isEmpty(secondButtonText)) {
                secondButton.setText(secondButtonText);
                secondButton.setTextColor(secondButtonTextColor);
                // This is the bg created in the builder constructor.
                bg.setColor(secondButtonColor);
                bg.setCornerRadius(cornerRadius);
                secondButton.setBackground(bg);
                if (secondListener != null) {
                    secondButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reported as BUTTON_POSITIVE, and the dialog stays open unless the
                            // listener dismisses it.
                            secondListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                secondButton.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(firstButtonText)) {
                firstButton.setText(firstButtonText);
                firstButton.setTextColor(firstButtonTextColor);
                // separate drawable so the second button keeps its own color
                bg = new GradientDrawable();
                bg.setColor(firstButtonColor);
                bg.setCornerRadius(cornerRadius);
                firstButton.setBackground(bg);
                if (firstListener != null) {
                    firstButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reported as BUTTON_NEGATIVE, also without dismissing.
                            firstListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                firstButton.setVisibility(View.GONE);
            }

            dialog.setContentView(layout);
            return dialog;
        }
    }
}
