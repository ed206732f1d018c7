/*
 * Stores and reads typed values in a single private SharedPreferences file, which it looks up
 * again on every call instead of caching. String values are reordered by PrefsCipher.encrypt
 * before writing and restored by PrefsCipher.decrypt after reading, so a string written here reads
 * back unchanged. Int, float and boolean values are stored as given. Each write opens its own
 * editor and commits one key. The session helpers use the string path with a fixed key.
 */
package module.com.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存储工具类
 */
public class PrefsUtil {

    private static SharedPreferences getPreferences(Context context) {
        // Every helper uses this one file name, so keys of all types share the same store.
        return context.getSharedPreferences("gsChineseChess", Context.MODE_PRIVATE);
    }

    /**
     * 存String类型值
     */
    public static void putString(Context context, String key, String value) {
        // A null value throws here, because encrypt calls length() on it.
        final String encrypt = PrefsCipher.encrypt(value);//重排字符得到加密串
        final SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(key, encrypt);//加密后存入sp

        // commit writes synchronously before returning, so a later read sees the value.
        editor.commit();
    }

    /**
     * 存int类型值
     */
    public static void putInt(Context context, String key, int value) {
        final SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(key, value);

        editor.commit();
    }

    /**
     * 存Float类型值
     */
    public static void putFloat(Context context, String key, float value) {
        final SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putFloat(key, value);

        editor.commit();
    }


    /**
     * 存Boolean类型值
     */
    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(key, value);

        editor.commit();
    }

    /**
     * 获取String类型值
     */
    public static String getString(Context context, String key) {
        // A missing key gives an empty string, which decrypt returns unchanged.
        return getString(context, key, "");
    }

    /**
     * 获取String类型值
     */
    public static String getString(Context context, String key, String defaultValue){
        final SharedPreferences preferences = getPreferences(context);
        String type = preferences.getString(key, defaultValue);//加密后的值
        // The default also goes through decrypt, so a default of "abcdefg" comes back as
        // "aefgbcd", and a null default throws.
        return PrefsCipher.decrypt(type);
    }

    /**
     * 获取int类型值
     */
    private static int getInt(Context context, String key) {
        // A missing key gives 0.
        return getInt(context, key, 0);
    }

    /**
     * 获取int类型值
     */
    public static int getInt(Context context, String key, int defaultValue) {
        final SharedPreferences preferences = getPreferences(context);
        int type = preferences.getInt(key, defaultValue);
        return type;
    }

    /**
     * 获取Float类型值
     */
    public static float getFloat(Context context, String key, float defaultValue) {
        final SharedPreferences preferences = getPreferences(context);
        float type = preferences.getFloat(key, defaultValue);
        return type;
    }
    /**
     * 获取Float类型值
     */
    public static float getFloat(Context context, String key) {
        return getFloat(context,key, 0);
    }

    /**
     * 获取Boolean类型值
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        final SharedPreferences preferences = getPreferences(context);
        boolean type = preferences.getBoolean(key, defaultValue);
        return type;
    }


    public static String getSession(Context context) {
        return getString(context,"session");
    }

    public static void setSession(Context context, String session) {
        // For example, setSession("abcdefg") stores "aefgbcd", and getSession decodes it back to
        // "abcdefg".
        putString(context,"session",session);
    }
}
