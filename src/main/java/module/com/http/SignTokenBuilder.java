/*
 * Builds a request signature from parameter names and a name-to-value map. The names are sorted
 * ascending and joined as name=URL-encoded-value pairs separated by "&". A fixed key string is
 * appended, and the upper-cased MD5 of that text is returned. getTestToken drives the work and
 * calls getArray for the sorted names, using only its own arguments and not the instance fields.
 */
package module.com.http;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SignTokenBuilder {
    private ArrayList<String> list;
    private Map<String, String> map;

    private static final String ADDCODE = "YOUR_SIGN_KEY";

    public SignTokenBuilder() {
        list = new ArrayList<>();
        map = new HashMap<>();
    }

    private void init() {

        list.add("identifier");
        list.add("device_name");
        list.add("device_code");
        list.add("channel_id");
        list.add("game_id");


        map.put("identifier", "123");
        map.put("device_name", "123");
        map.put("device_code", "123");
        map.put("channel_id", "123");
        map.put("game_id", "123");

    }

    /**
     * Every listed name needs a non-null value in map, because URLEncoder.encode rejects null. For
     * example, names [game_id, channel_id] mapped to "7" and "a b" give "channel_id=a+b&game_id=7"
     * before the key is appended.
     */
    public static String getTestToken(ArrayList<String> list, Map<String, String> map) {
        StringBuffer content = new StringBuffer();
        String[] array = getArray(list);

        for (int i = 0; i < array.length; i++) {
            // Only pairs before the last get a trailing "&". A pair whose encoding fails is
            // skipped.
            if (i < array.length - 1) {


                try {
                    content.append(array[i] + "=" + URLEncoder.encode(map.get(array[i]), "UTF-8") + "&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            } else {


                try {
                    content.append(array[i] + "=" + URLEncoder.encode(map.get(array[i]), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


            }

        }
        // the signing key is appended after the sorted, encoded parameters
        String temp = content.toString() + ADDCODE;
        String md5 = Md5Util.getMD5Encoding(temp).toUpperCase();
        Log.d("InitRequest", md5);
        return md5;
    }

    /**
     * Sorts a copy, so the caller's list keeps its order. String.compareTo is case-sensitive,
     * putting uppercase before lowercase. An empty list returns an empty array, which makes the
     * signature the key alone.
     */
    private static String[] getArray(ArrayList<String> list) {
        int len = list.size();
        String obj[] = new String[len];
        String tmp;
        for (int i = 0; i < list.size(); i++) {
            obj[i] = list.get(i);
            Log.d("InitRequest", obj[i]);
        }

        // bubble sort of the keys in ascending order
        for (int i = 0; i < len - 1; i++) {
            for (int j = 0; j < len - 1 - i; j++) {
                if (obj[j].compareTo(obj[j + 1]) > 0) {
                    tmp = obj[j + 1];
                    obj[j + 1] = obj[j];
                    obj[j] = tmp;

                }
            }

        }
        for (int i = 0; i < len; i++) {
            Log.d("InitRequest", obj[i]);
        }
        return obj;
    }


}
