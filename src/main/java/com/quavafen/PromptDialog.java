/*
 * Builds a prompt dialog with a title, text, an image loaded by Glide from a URL, and two buttons
 * for seeing and ignoring. PromptDialogBuilder gathers values through chained setters; create()
 * inflates the layout, fills the parts that were given, stores both buttons on the new dialog and
 * wires each to dismiss and then call its listener. The dialog is returned without being shown.
 */
package com.quavafen;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gardetor.xiongxionghua.R;

public class PromptDialog extends Dialog {

    private Button ignoreButton;
    private Button seeButton;

    public PromptDialog(Context context) {
        super(context);
    }

    public PromptDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class PromptDialogBuilder {
        private Context context;
        private String title;
        private View customView;
        private String content;
        private String extraText;
        private String imageUrl;

        /**
         * Read at click time, so replacing a non-null listener after create() changes what the
         * click calls, while a listener first set after create() is never wired.
         */
        private OnClickListener seeListener;
        private OnClickListener ignoreListener;

        public PromptDialogBuilder(Context context) {
            this.context = context;
        }

        public PromptDialogBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public PromptDialogBuilder setContentRes(int contentRes) {
            this.content = (String) context.getText(contentRes);
            return this;
        }

        public PromptDialogBuilder setTitleRes(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public PromptDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public PromptDialogBuilder setCustomView(View v) {
            customView = v;
            return this;
        }

        public PromptDialogBuilder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public PromptDialogBuilder setExtraText(String extraText) {
            this.extraText = extraText;
            return this;
        }

        /**
         * Set the Dialog button as needed
         *
         * @param listener The callback that will be called when the
         *                 button is clicked
         * @return the builder
         */
        public PromptDialogBuilder setSeeListener(final OnClickListener listener) {
            this.seeListener = listener;
            return this;
        }

        /**
         * Set the Dialog button as needed
         *
         * @param listener The callback that will be called when the
         *                 button is clicked
         * @return the builder
         */
        public PromptDialogBuilder setIgnoreListener(final OnClickListener listener) {
            this.ignoreListener = listener;
            return this;
        }

        public PromptDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final PromptDialog dialog = new PromptDialog(context, R.style.er);
            View layout = inflater.inflate(R.layout.br, null);
            // Attached with full width and wrapped height; setContentView at the end sets the same
            // view again.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The title is applied only when non-empty, while content is applied whenever it is
            // non-null, even if empty.
            if (!TextUtils.isEmpty(title)) {
                TextView titleTv = layout.findViewById(R.id.tv_title);
                titleTv.setText(title);
            }

            if (content != null) {
                TextView tvContent = layout.findViewById(R.id.tv_content);
                tvContent.setText(content);
            }
            ImageView imageView = layout.findViewById(R.id.iv_pic);
            int placeholder = R.drawable.dn;
            // Glide shows the placeholder drawable until the image at imageUrl has loaded, with
            // the request tied to the builder's context.
            Glide.with(context).load(imageUrl).placeholder(placeholder).into(imageView);

            // Kept on this dialog instance, so each dialog has its own pair.
            dialog.ignoreButton = layout.findViewById(R.id.btn_ignore);
            dialog.seeButton = layout.findViewById(R.id.btn_see);

            // With a null listener the button gets no click handler here, so clicking it neither
            // dismisses nor reports.
            if (seeListener != null) {
                dialog.seeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismissal happens before the callback, so the listener gets an already
                        // dismissed dialog along with BUTTON_POSITIVE.
                        dialog.dismiss();
                        seeListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }

            if (ignoreListener != null) {
                dialog.ignoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same order for ignore, reported as BUTTON_NEGATIVE.
                        dialog.dismiss();
                        ignoreListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }

            dialog.setContentView(layout);
            return dialog;
        }
    }
}
