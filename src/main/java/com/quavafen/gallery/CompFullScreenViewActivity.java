/*
 * Shows a swipeable full-screen gallery of image paths passed in the launching Intent, either as a
 * string list or as a JSON array string. The activity reads its options from extras, builds a
 * GalleryAdapter with the paths, the online flag and the gallery type, and wires the delete and
 * save buttons to the adapter's current page. Deleted paths collect in the adapter and go back to
 * the caller as the activity result when the user presses up or back, through finishWithDeletions.
 * Saving reloads the current image through the shared ImageLoader, copies its disk-cache file into
 * the picture directory and has the media scanner index it, with progress and toast feedback along
 * the way.
 */
package com.quavafen.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.gardetor.xiongxionghua.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.common.config.Constants;
import com.quavafen.util.file.FileUtils;
import com.quavafen.view.component.CompActionBar;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Shows pictures in full screen.
 */
public class CompFullScreenViewActivity extends BaseDialogActivity {

    /**
     * Gallery type values; the chosen one is read from typeKey, defaults to TYPE_FIRST, is passed
     * to the adapter and is echoed back in the result Intent.
     */
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;

    /** key for position that a picture will show in. */
    public static final String positionKey = "position";
    /**key for icon path that will be shown */
    public static final String iconPathKey = "iconPath";
    /**key for icon paths given as a JSON array*/
    public static final String iconPathArrayKey = "iconPath_jsonarray";

    /**key that hide/show delete button*/
    public static final String hideDelButtonKey = "hide_del_button";
    /**key that hide show save button*/
    public static final String showSaveButtonKey = "show_save_button";

    /**key to id pictures are getting from internet*/
    public static final String onlineKey = "online";

    /**key for type of gallery*/
    public static final String typeKey = "type";

    private CompActionBar actionBar;

    private GalleryAdapter adapter;
    private GalleryViewPager pager;

    /**
     * show style type
     * */
    private int galleryType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The type must be read before initViews, which hands galleryType to the adapter.
        initIntentData();

        setContentView(R.layout.ae);

        initViews();
    }

    private void initIntentData() {
        this.galleryType = getIntent().getIntExtra(typeKey, TYPE_FIRST);
    }

    private void initViews() {
        actionBar = (CompActionBar) findViewById(R.id.action_bar);
        // Up in the action bar returns the deletions as the result instead of finishing plainly.
        actionBar.setUpToHomeClickOnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.finishWithDeletions();
            }
        });
        actionBar.setMenuItemDrawable(0);

        // Defaults cover the case with no Intent: first page, delete button hidden, online loading
        // and no paths.
        int position = 0;
        boolean hideDelButton = true;
        final boolean online;
        ArrayList<String> iconPaths;

        final Intent intent = getIntent();
        if(intent != null){
            // Missing extras fall back to online loading, the first page and a hidden delete
            // button.
            online = intent.getBooleanExtra(onlineKey, true);
            position = intent.getIntExtra(positionKey, 0);
            hideDelButton = intent.getBooleanExtra(hideDelButtonKey, true);
            iconPaths = loadIconPaths();
        } else {
            online = true;
            iconPaths = null;
        }

        pager = (GalleryViewPager)findViewById(R.id.fullscreen_pager);
        adapter = new GalleryAdapter(CompFullScreenViewActivity.this, iconPaths);
        adapter.setOnline(online);
        adapter.setType(galleryType);
        pager.setAdapter(adapter);
        // The requested page is bounds-checked, so an out-of-range position leaves the pager on
        // page 0; for example, position 5 with 3 paths is ignored.
        if (iconPaths != null && position < iconPaths.size()) pager.setCurrentItem(position);

        final Button delButton = (Button) findViewById(R.id.fullscreen_pic_delete_button);
        if(hideDelButton){
            delButton.setVisibility(View.GONE);
        }
        // The listener is attached even when the button is hidden; a GONE button receives no taps.
        delButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                adapter.deleteCurrent();
            }
        });

        setupSaveButton();
    }

    /**
     * The string-list extra wins; the JSON array is consulted only when that list is absent.
     */
    private ArrayList<String> loadIconPaths(){
        //get images chosen
        final Intent intent = getIntent();
        if(intent == null){
            return null;
        }

        ArrayList<String> iconPaths = intent.getStringArrayListExtra(iconPathKey);
        if(iconPaths != null){
            return iconPaths;
        }

        //jsonarray
        try{
            // If parsing throws, the exception is logged and iconPaths stays null, which gives the
            // adapter no pages.
            JSONArray array = new JSONArray(getIntent().getStringExtra(iconPathArrayKey));
            if(array != null){
                iconPaths = new ArrayList<String>();
                final int len = array.length();
                for(int i = 0; i < len; ++i){
                    // optString converts each element to a string and gives an empty string where
                    // there is no value, so a non-string entry does not abort the list.
                    iconPaths.add(array.optString(i));
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        return iconPaths;
    }

    private void setupSaveButton() {
        Intent intent = getIntent();
        // The save button stays hidden unless the caller sets showSaveButtonKey to true.
        if(intent != null && intent.getBooleanExtra(showSaveButtonKey, false)){
            final Button saveButton = (Button) findViewById(R.id.fullscreen_pic_save_button);
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(adapter != null){
                        // There is nothing to save when no page is current or the path is blank.
                        final String picPath = adapter.getCurrentPath();
                        if(picPath == null || TextUtils.isEmpty(picPath.trim())){
                            return;
                        }

                        // onLoadingFailed and onLoadingCancelled both hide progress and show the
                        // R.string.bm toast.
                        ImageLoader.getInstance().loadImage(picPath, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                showProgress();
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                hideProgress();
                                saveButton.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(CompFullScreenViewActivity.this.getApplicationContext(), R.string.bm, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                hideProgress();
                                // The saved copy keeps the cache file's own name, so the
                                // destination is PICTURE_DIR, a separator and that name.
                                File cachedFile = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(picPath, ImageLoader.getInstance().getDiskCache());
                                if(cachedFile != null && cachedFile.exists()){
                                    final String cachedName = cachedFile.getName();
                                    final String destPath = Constants.PICTURE_DIR + File.separator + cachedName;
                                    FileUtils.copyFile(cachedFile.getAbsolutePath(), destPath);
                                    // Progress shows again while the media scanner indexes the
                                    // copied file.
                                    showProgress();
                                    MediaScannerConnection.scanFile(CompFullScreenViewActivity.this.getApplicationContext(),
                                            new String[]{destPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                                @Override
                                                public void onScanCompleted(String path, Uri uri) {
                                                    hideProgress();
                                                    // Toasts are posted through the button so that they
                                                    // run on its UI thread, whichever thread calls the
                                                    // listener.
                                                    saveButton.post(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            // The bn string is a format whose single argument is
                                                            // the saved destination path.
                                                            String text = String.format(getString(R.string.bn), destPath);
                                                            Toast.makeText(CompFullScreenViewActivity.this.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            });
                                } else {
                                    // Without a cache file there is nothing to copy, so the same
                                    // failure toast as a load error appears.
                                    saveButton.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            Toast.makeText(CompFullScreenViewActivity.this.getApplicationContext(), R.string.bm, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                hideProgress();
                                saveButton.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(CompFullScreenViewActivity.this.getApplicationContext(), R.string.bm, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back also returns the deletion list as the result rather than finishing with no data.
        adapter.finishWithDeletions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item with a title closes the screen without the deletion result.
        if(item != null && item.getTitle() != null){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
