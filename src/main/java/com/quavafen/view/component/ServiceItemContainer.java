/*
 * Arranges up to maxCount children in a grid of perLineCount columns, with every cell the same
 * size. onMeasure forces each child to the column width and asks for lineCount times the first
 * child's height. onLayout then splits the real bounds into equal cells after side padding, top
 * and bottom padding and spacing. lineCount is derived from the counts the first time measure or
 * layout runs, unless setLine set it first.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.gardetor.xiongxionghua.AppStyleables;
import com.gardetor.xiongxionghua.R;
import com.quavafen.util.display.DensityUtils;

public class ServiceItemContainer extends ViewGroup {

    private int maxCount = 5; // 总共显示几个棋子
    private int perLineCount = 5; // 每行显示几个
    private int itemSpacingHorizontal; // Item间的水平间距
    private int itemSpacingVertical; // Item间的垂直间距
    /**
     * Space above the first row and below the last, applied only in onLayout.
     */
    private int topBottomPadding;
    /**
     * Left and right space; it defaults to 3 dp in the code constructor and to the horizontal
     * spacing in the XML constructor.
     */
    private int sidePadding;
    /**
     * 0 means the row count is still to be derived; once set it is not recomputed when the counts
     * change.
     */
    private int lineCount; // 行数

    public ServiceItemContainer(Context context) {
        super(context);
        itemSpacingHorizontal = getResources().getDimensionPixelSize(R.dimen.e4);
        itemSpacingVertical = getResources().getDimensionPixelSize(R.dimen.e5);
        topBottomPadding = getResources().getDimensionPixelSize(R.dimen.e6);
        sidePadding = DensityUtils.dpToPx(3.0F);
        
    }

    public ServiceItemContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index: count, per-line count, top/bottom padding, horizontal
        // spacing, vertical spacing and side padding, each falling back to the field default or a
        // dimension resource.
        TypedArray a = context.obtainStyledAttributes(attrs, AppStyleables.ServiceItemContainer);
        maxCount = a.getInt(0, maxCount);
        perLineCount = a.getInt(1, perLineCount);
        itemSpacingHorizontal = a.getDimensionPixelOffset(3, getResources().getDimensionPixelSize(R.dimen.e4));
        itemSpacingVertical = a.getDimensionPixelOffset(4, getResources().getDimensionPixelSize(R.dimen.e5));
        topBottomPadding = a.getDimensionPixelOffset(2, getResources().getDimensionPixelSize(R.dimen.e6));
        sidePadding = a.getDimensionPixelOffset(5, itemSpacingHorizontal);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(getChildCount()>0) {
            if (lineCount == 0) {
                // Rounds up: maxCount 8 with 5 per line gives 7 / 5 + 1 = 2 rows, and maxCount 5
                // gives 1.
                lineCount = ((maxCount - 1) / perLineCount) + 1;
            }
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            // Width left after spacing and side padding, split evenly: 1080 px, 5 columns, spacing
            // 20 and side padding 30 give (1080 - 80 - 60) / 5 = 188.
            int itemWidth = (widthSize - (perLineCount - 1)
                    * itemSpacingHorizontal-sidePadding*2) / perLineCount;
            int widthMeasureSpecNew = MeasureSpec.makeMeasureSpec(itemWidth,
                    MeasureSpec.EXACTLY);

            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                // Height comes from each child's own layout height against the parent spec.
                int heightMeasureSpecNew = getChildMeasureSpec(
                        heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
                        lp.height);
                view.measure(widthMeasureSpecNew, heightMeasureSpecNew);
            }
            // The height asked for is lineCount times the first child's height, with no spacing or
            // padding added; onLayout divides whatever height it is given.
            int itemLen = lineCount
                    * getChildAt(0).getMeasuredHeight();
            heightMeasureSpec = resolveSizeAndState(itemLen, heightMeasureSpec,
                    0);
            setMeasuredDimension(widthSize, heightMeasureSpec);
        }else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int width = r - l;
        if (lineCount == 0) {
            lineCount = ((maxCount - 1) / perLineCount) + 1;
        }
        int itemWidth = (width - itemSpacingHorizontal * (perLineCount - 1)-sidePadding*2)
                / perLineCount;
        // A height of 400 with 2 rows, vertical spacing 20 and padding 10 gives (400 - 20 - 20) /
        // 2 = 180 per cell.
        int itemHeight = (b - t - (lineCount - 1) * itemSpacingVertical-topBottomPadding*2)
                / lineCount;
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() != GONE) {
                // Row-major placement: child 7 with 5 per line lands in row 1, column 2, at x =
                // 2·188 + 2·20 + 30 = 446. A GONE child keeps its cell, so later children do not
                // move up.
                int line = i / perLineCount;
                int column = i % perLineCount;
                int x = column * itemWidth + column * itemSpacingHorizontal+sidePadding;
                int y = line * itemHeight + line * itemSpacingVertical+topBottomPadding;
                int right = x + itemWidth;
                int bottom = y + itemHeight;
                view.layout(x, y, right, bottom);
            }
        }
    }

    @Override
    public void addView(View child) {
        // Once maxCount children are present, this addView overload rejects another child.
        if (getChildCount() == maxCount) {
            throw new IllegalStateException("ServiceItemContainer can only hava"
                    + maxCount + "child");
        }
        super.addView(child);
    }

    /**
     * <p>
     * [Description:] <code>ServiceItemContainer.setSpacing</code> helps to 单独设置水平和垂直间隔
     * </p>
     */
    public void setSpacing(int horizontal, int vertical) {
        // Also sets the side padding to the horizontal spacing. Nothing is relaid out here; the
        // values apply at the next measure and layout.
        this.itemSpacingHorizontal = horizontal;
        this.sidePadding = horizontal;
        this.itemSpacingVertical = vertical;
    }
    
    /**
     *
     * <p>[Description:] <code>ServiceItemContainer.setTopBottomPadding</code> helps to 设置上下的间隔</p>
     */
    public void setTopBottomPadding(int padding) {
        this.topBottomPadding = padding;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getPerLineCount() {
        return perLineCount;
    }

    /**
     * Gives a single row of count items.
     */
    public void setSingleLineCount(int count) {
        // Sets both counts, giving one row only if lineCount is still 0 or already 1.
        this.perLineCount = count;
        this.maxCount=count;
    }

    /**
     *
     * <p>[Description:] <code>ServiceItemContainer.setSidePadding</code> helps to 设置左右padding</p>
     */
    public void setSidePadding(int padding) {
        this.sidePadding = padding;
    }

    /**
     *
     * <p>[Description:] <code>ServiceItemContainer.setLine</code> helps to 设置此容器几行</p>
     */
    public void setLine(int lineCount) {
        // Overrides the derived row count; passing 0 lets it be derived again at the next measure.
        this.lineCount = lineCount;
    }

    /**
     *
     * <p>[Description:] <code>ServiceItemContainer.setGridCounts</code> helps to 设置最大个数和每行最多几个</p>
     */
    public void setGridCounts(int maxCount, int perLineCount) {
        // lineCount is not reset, so a row count already derived keeps its old value.
        this.maxCount = maxCount;
        this.perLineCount=perLineCount;
    }
}
