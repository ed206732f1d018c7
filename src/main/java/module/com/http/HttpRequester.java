/*
 * Sends HTTP requests on a new background thread and hands the response body, or an empty failure
 * message, to a ResultCallback. The map-based connect first builds a query string with
 * getUrlToken, which adds the login session and a _sign value. It then attaches that string either
 * to the SDK base URL or to a full URL. The path-only connect fetches a ready-made URL. Both join
 * the body's lines without separators and call the callback from the worker thread, not the
 * caller's.
 */
package module.com.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import module.com.callback.ResultCallback;
import module.com.config.LoginHelper;

public class HttpRequester {

    /**
     * Builds the request URL and starts the request. As a side effect of getUrlToken, the map
     * passed in gains a _session entry.
     */
    public static void connect(String apiPath, final Map<String, String> map,
                               final ResultCallback listener) {
        String token = getUrlToken(map);
        String m_url = LoginHelper.getInstance().getSdkurl() + "api/" + apiPath + token;
        String isGet = "";
        // A path starting with http is used as a complete URL: the token goes after '?' and the
        // request is a GET. Otherwise the path is placed under the base URL's api/ folder and sent
        // as a POST, with the parameters only in the URL.
        if (apiPath.startsWith("http")) {
            m_url = apiPath + "?" + token;
            isGet = "1";
        }
        // Copied into final locals so the anonymous Runnable can capture them.
        final String url = m_url;
        final String isget = isGet;
        new Thread(new Runnable() {
            private HttpURLConnection connection;
            private BufferedReader bufferedReader;

            public void run() {
                try {

                    URL urls = new URL(url);
                    // 获得连接

                    connection = (HttpURLConnection) urls.openConnection();
                    if (isget.equals("1")) {
                        connection.setRequestMethod("GET");
                    } else
                        connection.setRequestMethod("POST");
                    // 设置超时时间
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    InputStream in = connection.getInputStream();
                    bufferedReader = new BufferedReader(new InputStreamReader(
                            in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // Lines are appended without their line breaks, so a multi-line body arrives
                    // as one line.
                    while ((line = bufferedReader.readLine()) != null) {
                        response.append(line);
                    }

                    listener.onSuccess(response.toString());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    listener.onFailed("");
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    listener.onFailed("");
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onFailed("");
                } finally {
                    // Runs whether the request succeeded or failed. Each resource is null-checked
                    // because an early failure may leave it unset.
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }


    // key=value&...&_session=value&_sign=signature
    private static String getUrlToken(Map<String, String> map) {
        // Keys are copied before _session is added, so parameters follow the map's iteration order
        // with _session always last. The same list goes to the signer, so the signature sees that
        // order.
        ArrayList<String> list = new ArrayList<String>();
        for (String key : map.keySet()) {
            list.add(key);
        }
        String mSession = LoginHelper.getInstance().getMSession();


        list.add("_session");

        // Writes the session into the caller's map so the value loop and the signer can read it
        // like any other parameter.
        map.put("_session", mSession);

        StringBuffer content = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {

            try {

                content.append(list.get(i));
                content.append("=");

                // Each value is URL-encoded as UTF-8 and followed by '&', so the string ends ready
                // for the _sign pair. For example, {a=x y} with session s gives a=x+y&_session=s&
                // before _sign is appended.
                content.append(URLEncoder.encode(map.get(list.get(i)), "UTF-8"));
                content.append("&");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        String temp = content.toString() + "_sign=" + SignTokenBuilder.getTestToken(list, map);
        return temp;

    }


    /**
     * Fetches the given URL with the default GET and a 15-second connect timeout. No read timeout
     * is set, and a null listener is tolerated.
     */
    public static void connect(final String u_path, final ResultCallback listener) {

        new Thread() {

            public void run() {
                Log.i("url=", "" + u_path);

                HttpURLConnection conn = null;
                InputStream is = null;
                try {

                    URL url = new URL(u_path);
                    conn = (HttpURLConnection) url.openConnection();

                    conn.setConnectTimeout(15 * 1000);

                    is = conn.getInputStream();
                    conn.connect();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(is));
                    StringBuilder builder = new StringBuilder();
                    // A status of 400 or above is reported as a failure without reading the body.
                    if (conn.getResponseCode() >= 400) {
                        if (listener != null)
                            listener.onFailed("");
                    } else {
                        try {
                            String line;
                            while ((line = reader.readLine()) != null) {
                                builder.append(line);
                            }
                        } catch (IOException e) {
                            // A read error mid-body is only logged, and whatever was read so far
                            // still goes to onSuccess.
                            e.printStackTrace();
                        } finally {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }

                        if (listener != null)
                            listener.onSuccess(builder.toString());
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    if (listener != null)
                        listener.onFailed("");
                } catch (IOException e) {
                    e.printStackTrace();
                    if (listener != null)
                        listener.onFailed("");
                } finally {
                    // Disconnects in all cases. The stream itself is closed only on the success
                    // branch.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }


            }
        }.start();


    }


}
