/*
 * Picker activity. onCreate launches a GET_CONTENT image chooser once. onActivityResult gathers
 * the chosen URIs, copies up to maxNum of them into cache/photo_picker through copy, and finishes
 * with the file paths or with a cancel. maxNum is the only state. It is read from the launching
 * intent on every creation, so it survives recreation, but the chooser is started only on a fresh
 * start.
 */
package com.valrevia.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.valrevia.toast.Toaster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 选图：用系统相册选最多 maxNum 张图片，复制到应用缓存目录后把文件路径放在
 * "photo_picker_photo_url"（ArrayList&lt;String&gt;）里返回 RESULT_OK；取消或失败时 RESULT_CANCELED、不带数据。
 */
public class PhotoPickerActivity extends Activity {
    private static final String TAG = "quickgame.PhotoPicker";
    private static final int REQUEST_PICK = 1;
    private int maxNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // maxNum is never below 1; an intent value of 0 or -3 is raised to 1.
        maxNum = Math.max(1, getIntent().getIntExtra("maxNum", 1));
        // On recreation the chooser is already open and its result will still arrive here, so
        // launching it again would open a second chooser.
        if (savedInstanceState != null) {
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        // Multi-select is requested only when more than one image is allowed. The chooser may
        // return more than maxNum, so the copy loop enforces the cap.
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxNum > 1);
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            Toaster.showShort("未找到相册应用");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<Uri> uris = new ArrayList<Uri>();
        if (resultCode == RESULT_OK && data != null) {
            // Several picks arrive as ClipData and a single pick arrives as getData. ClipData is
            // used when it is present.
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    uris.add(data.getClipData().getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        ArrayList<String> paths = new ArrayList<String>();
        File dir = new File(getCacheDir(), "photo_picker");
        dir.mkdirs();
        // The loop stops after maxNum successful copies, not after maxNum URIs tried. For example,
        // with maxNum 2 and picks A, B and C where B fails, A and C are kept.
        for (int i = 0; i < uris.size() && paths.size() < maxNum; i++) {
            // The millisecond time plus the loop index keeps names distinct within one batch, even
            // when the clock reading does not change.
            File file = new File(dir, System.currentTimeMillis() + "_" + i + ".img");
            if (copy(uris.get(i), file)) {
                paths.add(file.getAbsolutePath());
            }
        }
        // If nothing was copied, whether from a cancel, an empty pick or every copy failing, the
        // result is RESULT_CANCELED with no data.
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putStringArrayListExtra("photo_picker_photo_url", paths);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    /**
     * Streams the content URI into file. It returns false when the resolver gives no stream or
     * when any read or write throws.
     */
    private boolean copy(Uri uri, File file) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return false;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // Using > 0 instead of != -1 also ends the copy on a zero-length read.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "copy image failed: " + uri, e);
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }
}
