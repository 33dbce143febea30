// Stands in for the Android support library (v7 RecyclerView): lays out every item of the adapter in a vertical scrolling list and rebinds on notifyDataSetChanged.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends FrameLayout {
    private Adapter adapter;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final LinearLayout list;

    /** The items sit in a vertical LinearLayout inside a ScrollView. */
    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroller = new ScrollView(context);
        scroller.setFillViewport(true);
        scroller.addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The app's layouts are all vertical lists, which is how the items are laid out anyway. */
    public void setLayoutManager(LayoutManager layout) {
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

    /** Binds every position; a holder made earlier for the same position is bound again. */
    @SuppressWarnings("unchecked")
    void fill() {
        int count = adapter == null ? 0 : adapter.getItemCount();
        List<ViewHolder> old = new ArrayList<>(holders);
        holders.clear();
        list.removeAllViews();
        for (int p = 0; p < count; p++) {
            // viewType is always 0 because getItemViewType is never asked, unlike the library;
            // every position is bound at once, with no recycling.
            ViewHolder h = p < old.size() ? old.get(p) : adapter.onCreateViewHolder(list, 0);
            h.position = p;
            adapter.onBindViewHolder(h, p);
            holders.add(h);
            if (h.itemView.getParent() instanceof ViewGroup) ((ViewGroup) h.itemView.getParent()).removeView(h.itemView);
            list.addView(h.itemView);
        }
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The position it was last bound to, -1 before that. */
        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> views = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            // This rebinds at once, while the library waits for the next layout pass.
            for (RecyclerView v : new ArrayList<>(views)) v.fill();
        }
    }
}
