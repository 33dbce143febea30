package com.quavafen.imagechoose;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;

import com.quavafen.res.AppUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 选取图片：相册、拍照、裁剪、多选
 */
public class ImageChooseUtils {

    /**
     * 从相册选一张图片，结果的data.getData()是图片的Uri
     *
     * @return 是否打开了相册
     */
    public static boolean pickImage(Activity activity, int requestCode) {
        if (activity == null) {
            return false;
        }
        // setDataAndType keeps the collection Uri while adding the MIME type; setType alone would
        // clear the data.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return AppUtils.startActivityForResultSafely(activity, intent, requestCode);
    }

    /**
     * 拍照，照片保存到imagePath
     *
     * @return 是否打开了相机
     */
    public static boolean takePhoto(Activity activity, int requestCode, String imagePath) {
        if (activity == null || imagePath == null) {
            return false;
        }
        File file = new File(imagePath);
        File dir = file.getParentFile();
        // The camera app writes the file itself, so its directory must exist beforehand; a failed
        // mkdirs ends the call with false.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        allowFileUri();
        return AppUtils.startActivityForResultSafely(activity, intent, requestCode);
    }

    /**
     * 裁剪图片，结果保存到outputPath
     *
     * @return 是否打开了裁剪
     */
    public static boolean startCrop(Activity activity, int requestCode, Uri source, int outputX, int outputY,
                                    String outputPath) {
        if (activity == null || source == null || outputPath == null) {
            return false;
        }
        File output = new File(outputPath);
        File dir = output.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", outputX);
        intent.putExtra("aspectY", outputY);
        // The aspect ratio equals the output size, so 300 by 200 asks for a 3:2 crop scaled to
        // exactly 300x200 pixels; return-data false sends the image to the output file instead of
        // the result Intent.
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        allowFileUri();
        return AppUtils.startActivityForResultSafely(activity, intent, requestCode);
    }

    /**
     * 多选图片，最多maxCount张（含已选的），结果回到请求码103：
     * key_select_image_paths（全部已选路径）、key_edit_type
     */
    public static boolean chooseImages(Activity activity, ArrayList<String> selectedPaths, int maxCount,
                                       int editType) {
        if (activity == null) {
            return false;
        }
        Intent intent = new Intent(activity, ImageChooseActivity.class);
        intent.putStringArrayListExtra(ImageChooseActivity.KEY_SELECT_IMAGE_PATHS,
                selectedPaths == null ? new ArrayList<String>() : selectedPaths);
        intent.putExtra(ImageChooseActivity.KEY_MAX_COUNT, maxCount);
        intent.putExtra(ImageChooseActivity.KEY_EDIT_TYPE, editType);
        // The request code is fixed at 103, so callers must handle ImageChooseActivity's result
        // under 103.
        return AppUtils.startActivityForResultSafely(activity, intent, 103);
    }

    /**
     * 新图片文件名
     */
    public static String createImageFileName() {
        // Names depend on the millisecond clock alone, so two calls in the same millisecond give
        // the same name; ImageChooseActivity adds a numeric prefix in that case.
        return "IMG_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * 相机、裁剪应用写入的是file://路径，Android 7.0以上需放开file Uri检查
     */
    private static void allowFileUri() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }
}
