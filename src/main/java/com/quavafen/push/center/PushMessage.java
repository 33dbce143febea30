/*
 * Row view for the message centre that stores its ViewHolder on itself, so a recycled row can be
 * rebound without looking up its children again; holder is null until setHolder is called.
 */
package com.quavafen.push.center;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 消息中心的一行（R.layout.c0 的根视图），持有自己的 ViewHolder 以便复用。
 */
public class PushMessage extends RelativeLayout {
    private ViewHolder holder;

    public PushMessage(Context context) {
        super(context);
    }

    public PushMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewHolder getHolder() {
        return holder;
    }

    public void setHolder(ViewHolder holder) {
        this.holder = holder;
    }

    public static class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView content;
        public TextView time;
        public CheckBox checkBox;

        /**
         * Clears what the previous message left on a recycled row. The checkbox listener is
         * dropped before it is unchecked, so no listener hears it.
         */
        public void reset() {
            if (icon != null) {
                icon.setImageDrawable(null);
            }
            if (title != null) {
                title.setText(null);
            }
            if (content != null) {
                content.setText(null);
            }
            if (time != null) {
                time.setText(null);
            }
            if (checkBox != null) {
                // Clearing the listener first matters: otherwise unchecking a row recycled from a
                // checked message would run the activity's listener and uncheck that old
                // MessageInfo.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(false);
                // With no tag, the activity's listener ignores this box until a new message is
                // bound.
                checkBox.setTag(null);
            }
        }
    }
}
