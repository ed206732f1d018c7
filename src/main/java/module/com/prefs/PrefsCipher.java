/*
 * Reorders a string's characters and undoes that reordering; strings shorter than five characters
 * pass through unchanged.
 */
package module.com.prefs;

/**
 * 用户名、token加密
 */
public class PrefsCipher {

    public static String encrypt(String str) {
        int length = str.length();
        String s = str;
        if(length>=5){
            // Moves characters 1 to 3 to the end, e.g. "abcdefg" becomes "aefgbcd".
            s = str.substring(0,1)+str.substring(4,length)+str.substring(1,4);
        }
        return s;
    }

    public static String decrypt(String str) {
        int length = str.length();
        String s = str;
        if(length>=5){
            // Moves the last three back after the first character, e.g. "aefgbcd" gives "abcdefg".
            s = str.substring(0,1)+str.substring(length-3,length)+str.substring(1,length-3);
        }
        return s;
    }
}
