// Stands in for the Android support library (v7 RecyclerView): lays out every item of the adapter in a scrolling list, in the layout manager's orientation, and rebinds on notifyDataSetChanged.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends FrameLayout {
    public static final int NO_POSITION = -1;

    private Adapter adapter;
    private LayoutManager layoutManager;
    private final List<ViewHolder> holders = new ArrayList<>();
    private FrameLayout scroller;
    private final LinearLayout list;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        list = new LinearLayout(context);
        frame(LinearLayout.VERTICAL);
    }

    /** The items sit in a LinearLayout inside a ScrollView (vertical) or HorizontalScrollView. */
    private void frame(int orientation) {
        if (scroller != null) {
            scroller.removeView(list);
            removeView(scroller);
        }
        boolean vertical = orientation == LinearLayout.VERTICAL;
        if (vertical) {
            ScrollView v = new ScrollView(getContext());
            v.setFillViewport(true);
            scroller = v;
        } else {
            HorizontalScrollView h = new HorizontalScrollView(getContext());
            h.setFillViewport(true);
            scroller = h;
        }
        list.setOrientation(orientation);
        scroller.addView(list, vertical ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        frame(layout != null ? layout.orientation() : LinearLayout.VERTICAL);
        fill();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.views.remove(this);
        this.adapter = adapter;
        holders.clear();
        list.removeAllViews();
        if (adapter != null) adapter.views.add(this);
        fill();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /** Binds every position; a holder made earlier for the same position and view type is bound again. */
    @SuppressWarnings("unchecked")
    void fill() {
        int count = adapter == null ? 0 : adapter.getItemCount();
        boolean reverse = layoutManager != null && layoutManager.reversed();
        List<ViewHolder> old = new ArrayList<>(holders);
        holders.clear();
        list.removeAllViews();
        for (int p = 0; p < count; p++) {
            int type = adapter.getItemViewType(p);
            ViewHolder h = p < old.size() && old.get(p).itemViewType == type ? old.get(p) : null;
            if (h == null) {
                h = adapter.onCreateViewHolder(list, type);
                h.itemViewType = type;
            }
            h.position = p;
            adapter.onBindViewHolder(h, p);
            holders.add(h);
            if (h.itemView.getParent() instanceof ViewGroup) ((ViewGroup) h.itemView.getParent()).removeView(h.itemView);
            if (reverse) list.addView(h.itemView, 0);
            else list.addView(h.itemView);
        }
    }

    public abstract static class LayoutManager {
        int orientation() {
            return LinearLayout.VERTICAL;
        }

        boolean reversed() {
            return false;
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int itemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }

        public final int getLayoutPosition() {
            return position;
        }

        public final int getItemViewType() {
            return itemViewType;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> views = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView v : new ArrayList<>(views)) v.fill();
        }
    }
}
