// Stands in for the Android support library (v4 PagerAdapter): the page source a ViewPager asks for pages.
package android.support.v4.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * POSITION_UNCHANGED is package-private here but public in the support library.
 */
public abstract class PagerAdapter {
    /** getItemPosition: the page stays where it is. */
    static final int POSITION_UNCHANGED = -1;
    /** getItemPosition: the page is gone; the pager destroys it and asks for the pages again. */
    public static final int POSITION_NONE = -2;

    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    /** Makes the page at position, adds its view to the container and returns the object that stands for it. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /** Removes the page that instantiateItem made for position. */
    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    /** POSITION_UNCHANGED keeps a page where it is, POSITION_NONE has the pager rebuild it. */
    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
