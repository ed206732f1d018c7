/*
 * Copies the image chosen in a picker to a fixed file in the engine's writable path and hands that
 * path to Lua as OnImagePickerCallBack. init() must be called with an activity before a result
 * arrives, because the activity's content resolver opens the picked content.
 */
package com.config.lb;

import android.app.Activity;
import android.content.Intent;

import com.app.AppActivity;

import org.cocos2dx.lib.Cocos2dxHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePicker {
    /**
     * Results with any other request code are ignored, so the picker must be launched with this
     * code.
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 102;
    private static final String IMAGE_NAME = "picked_image.png";
    private static ImagePicker instance = null;
    private Activity activity;

    public static ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    /**
     * 选中的图片复制到引擎可写目录, 回调给 Lua; 不是图片选择的结果不处理
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // The fixed name means each pick overwrites the previous file.
        String path = Cocos2dxHelper.getCocos2dxWritablePath() + "/" + IMAGE_NAME;
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // When the copy fails, Lua gets no callback.
            return;
        }
        AppActivity.callLuaGlobalFunctionWithStringGP("OnImagePickerCallBack", path);
    }
}
