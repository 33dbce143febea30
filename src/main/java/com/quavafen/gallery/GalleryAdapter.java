/*
 * Supplies one image view per path to the gallery pager and records which page is primary, so
 * delete and save act on the page on screen. Online paths go through the shared ImageLoader with
 * memory and disk caching and a 300 ms fade-in. Offline paths are decoded from files at half size
 * in ARGB_4444 and rotated by the degree ImagePathUtils reads from the file. A deletion removes
 * the path from the live list, appends it to a separate list and rebuilds every page;
 * finishWithDeletions returns that list to the calling screen.
 */
package com.quavafen.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardetor.xiongxionghua.R;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.util.image.ImagePathUtils;

import java.util.ArrayList;

/**
 * The Class GalleryAdapter is adapter for view pager in full screen mode.
 */
public class GalleryAdapter extends PagerAdapter {

    /*
    * Context
    */
    private Activity activity;

    /**The image path*/
    private ArrayList<String> iconPaths;
    /**
     * Paths removed by deleteCurrent, in deletion order, returned under "deleteIconPaths".
     */
    private ArrayList<String> deletedPaths;

    private LayoutInflater inflater;

    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;

    /**
     * Stays -1 until the pager first reports a primary item.
     */
    private int position = -1;

    private int galleryType;

    private boolean online;

    /**
     * Instantiates a new gallery adapter.
     */
    public GalleryAdapter(Activity activity, ArrayList<String> iconPaths) {
        this.activity = activity;
        this.iconPaths = iconPaths;

        this.deletedPaths = new ArrayList<String>();

        inflater = (LayoutInflater) this.activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        this.displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .cacheOnDisk(true).build();

        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // No paths (no extra, or an unreadable JSON array) show no pages.
        return this.iconPaths == null ? 0 : this.iconPaths.size();
    }

    /**
     * Returning POSITION_NONE makes notifyDataSetChanged recreate every page, which a removal
     * needs because later paths shift down one index.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * The result carries the deleted paths and the gallery type back to the caller before the
     * activity closes; it is RESULT_OK even when nothing was deleted.
     */
    public void finishWithDeletions() {
        final Intent intent = new Intent();
        intent.putExtra("deleteIconPaths", this.deletedPaths);
        intent.putExtra(CompFullScreenViewActivity.typeKey, galleryType);
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }

    public void deleteCurrent() {
        Log.e("test","cur to delete is "+this.position);
        // Removing shifts later paths down, so the next page takes this index; deleting index 1 of
        // [a, b, c] leaves [a, c] with c now at index 1.
        final String delPath = this.iconPaths.remove(this.position);
        this.deletedPaths.add(delPath);
        // When the last path is removed, the screen closes with the result at once.
        if(this.iconPaths.size()==0){
            finishWithDeletions();
        }
        notifyDataSetChanged();
    }

    public String getCurrentPath(){
        // Null when there are no paths, no page is on screen yet or the position is past the end.
        if(this.iconPaths == null || this.position < 0 || this.position >= this.iconPaths.size()){
            return null;
        }
        return this.iconPaths.get(this.position);
    }

    private void loadImage(CompFullScreenTouchImageView imgDisplay, int index) {
        if(this.online){
            imageLoader.displayImage(this.iconPaths.get(index), imgDisplay, displayOptions);
        } else{
            BitmapFactory.Options options = new BitmapFactory.Options();
            final String path = this.iconPaths.get(index);
        try {
            // 此项参数会降低质量，请注意
            options.inSampleSize = 2;
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;

            Bitmap bm = BitmapFactory.decodeFile(path, options);
            // If the first decode reports a non-positive width, it is retried with the same
            // options.
            if (bm.getWidth() <= 0) {
                options.inSampleSize = 2;
                options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                bm = BitmapFactory.decodeFile(path, options);
            }
            // A nonzero degree rotates the bitmap before display; zero shows it as decoded.
            int degree = ImagePathUtils.readPictureDegree(path);
            if (degree == 0) {
                imgDisplay.setImageBitmap(bm);
            } else {
                imgDisplay.setImageBitmap(ImagePathUtils.rotateBitmap(degree, bm));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Records the page the pager treats as current, which deleteCurrent and getCurrentPath
        // read.
        this.position = position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CompFullScreenTouchImageView imgDisplay;
        imgDisplay = (CompFullScreenTouchImageView) inflater.inflate(R.layout.af, container, false);
        loadImage(imgDisplay, position);
        // The inflated view is both added to the container and returned as the page key, which
        // isViewFromObject compares by identity.
        container.addView(imgDisplay, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        return imgDisplay;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * @param type
     * set show style type
     */
    public void setType(int type) {
        galleryType = type;
    }
}
