/*
 * Returns ANDROID_ID unless LoginHelper asks for a random UUID or ANDROID_ID is empty. In those
 * cases it returns a UUID that is generated once and saved under "random_uuid" with PrefsUtil, so
 * later calls can reuse it.
 */
package module.com.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

import module.com.config.LoginHelper;
import module.com.prefs.PrefsUtil;

public class DeviceUtil {

    /**
     * 设备ID: ANDROID_ID; 设置了随机UUID或取不到ANDROID_ID时, 用保存的随机UUID
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!LoginHelper.getInstance().getIsRandomUUID() && !TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        String uuid = PrefsUtil.getString(context, "random_uuid");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            PrefsUtil.putString(context, "random_uuid", uuid);
        }
        return uuid;
    }

    /**
     * 设备名称
     */
    public static String getDeviceName() {
        // Build.MODEL is the hardware model, not a name the user chose.
        return Build.MODEL;
    }
}
