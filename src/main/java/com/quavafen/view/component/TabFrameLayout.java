/*
 * FrameLayout that swaps two child icons with its selected state: the view with id icon shows when
 * unselected, and icon_af shows when selected.
 */
package com.quavafen.view.component;

import android.content.Context;
import com.gardetor.xiongxionghua.R;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 选中时显示选中图标，隐藏普通图标
 */
public class TabFrameLayout extends FrameLayout {

    public TabFrameLayout(Context context) {
        super(context);
    }

    public TabFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Both icons are looked up on every call, and either may be absent. INVISIBLE keeps the hidden
     * icon's space, so the layout does not shift.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        View icon = findViewById(R.id.icon);
        View iconFocused = findViewById(com.gardetor.xiongxionghua.R.id.icon_af);
        if (icon != null)
            icon.setVisibility(selected?View.INVISIBLE:View.VISIBLE);
        if (iconFocused != null)
            iconFocused.setVisibility(selected?View.VISIBLE:View.INVISIBLE);
    }

}
