/*
 * Opens a system content picker for images on top of an existing selection and returns the merged
 * list of local file paths. onCreate reads the current paths, the limit and the edit type, then
 * either returns at once when the limit is already met or launches the picker. onActivityResult
 * gathers one or many picked Uris, turns each into a file path through saveToFile, and ends
 * through finishWithPaths. The edit type is handed back unchanged with the paths.
 */
package com.quavafen.imagechoose;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.quavafen.res.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 多选图片：打开系统的图片选择，把选中的图片存成文件，与已选的合并后返回
 * （key_select_image_paths、key_edit_type，与ImageChooseUtils.chooseImages配合）
 */
public class ImageChooseActivity extends Activity {

    public static final String KEY_SELECT_IMAGE_PATHS = "key_select_image_paths";
    public static final String KEY_EDIT_TYPE = "key_edit_type";
    public static final String KEY_MAX_COUNT = "key_max_count";

    private static final int REQUEST_CODE_PICK = 1;

    /**
     * Starts as the caller's selection and only grows; it is the list sent back in the result.
     */
    private ArrayList<String> paths;
    private int maxCount;
    private int editType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = getIntent();
        paths = data.getStringArrayListExtra(KEY_SELECT_IMAGE_PATHS);
        if (paths == null) {
            paths = new ArrayList<String>();
        }
        // A missing limit defaults to 9 and a missing edit type to 0.
        maxCount = data.getIntExtra(KEY_MAX_COUNT, 9);
        editType = data.getIntExtra(KEY_EDIT_TYPE, 0);
        // After recreation the picker launched earlier is still pending, so it is not started
        // again; the fields above are re-read from the intent for its result.
        if (savedInstanceState != null) {
            return;
        }
        // A full selection still ends with RESULT_OK and the unchanged paths, after a toast.
        if (paths.size() >= maxCount) {
            Toast.makeText(getApplicationContext(), "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
            finishWithPaths();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Multiple selection is offered only when more than one slot is left: with a limit of 9
        // and 8 chosen, 1 slot remains and the picker allows a single image.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount - paths.size() > 1);
        // When the picker could not be started, the caller gets RESULT_CANCELED with no data.
        if (!AppUtils.startActivityForResultSafely(this, intent, REQUEST_CODE_PICK)) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_PICK) {
            return;
        }
        // A cancelled pick returns RESULT_CANCELED rather than the unchanged list.
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<Uri>();
        ClipData clipData = data.getClipData();
        // Multi-select results arrive in ClipData, while a single pick may set only getData, so
        // both are checked.
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            // Picks beyond the limit are dropped in the order received; a Uri that cannot be saved
            // is skipped, and a path already present is not added again.
            if (paths.size() >= maxCount) {
                break;
            }
            String path = saveToFile(uri);
            if (path != null && !paths.contains(path)) {
                paths.add(path);
            }
        }
        finishWithPaths();
    }

    private void finishWithPaths() {
        Intent result = new Intent();
        result.putStringArrayListExtra(KEY_SELECT_IMAGE_PATHS, paths);
        result.putExtra(KEY_EDIT_TYPE, editType);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * file:// 直接用其路径，其他（content://）复制到应用的图片目录
     */
    private String saveToFile(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Copies go to the app's external pictures directory, or to an images folder in internal
        // storage when that directory is unavailable.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(getFilesDir(), "images");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, ImageChooseUtils.createImageFileName());
        // A name already taken gets a numeric prefix, 1_, 2_ and so on, until an unused file is
        // found.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, i + "_" + ImageChooseUtils.createImageFileName());
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            // Copies in 8 KB chunks until read reports the end; any exception along the way makes
            // the method return null.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
