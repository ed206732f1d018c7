/*
 * Wraps an account server's HTTP endpoints for an Android game client: device initialization,
 * guest, password, phone-code and Facebook logins, registration, phone binding, password reset,
 * SMS code requests and a purchase callback. init stores the game, channel and activity context,
 * asks for storage permission and calls initAccount, which posts device details and keeps the
 * returned session and product object. Most public entry points first check m_session; while it is
 * empty they run initAccount and only on its success call their _step2 method. That method builds
 * the request map, usually including the channel value, and calls HttpRequester.connect. Results
 * come back asynchronously through LoginCallback or ResultCallback, and four login flows share one
 * counter that limits init retries.
 */
package module.com.config;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

import module.com.callback.ResultCallback;
import module.com.callback.LoginCallback;
import module.com.prefs.PrefsUtil;
import module.com.device.DeviceUtil;
import module.com.http.HttpRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The init response handler and most request builders read and write state through getInstance()
 * rather than this, so init has to be called on the instance that getInstance() returns for the
 * stored session and the sent channel to match.
 */
public class LoginHelper {
    /**
     * Sent as channel_id by initAccount only; it is separate from vestId, which goes out as the
     * string channel field.
     */
    private int appChannel;
    /**
     * Set by init and used for the permission check, package lookup, device id and preferences.
     * getVersionCode dereferences it directly, so calling it before init throws a
     * NullPointerException.
     */
    private Activity curActivity;

    private String vestId = "";// 渠道ID
    private String name = "";

    /**
     * Empty means no init response has been stored yet, or clearAccountInfo has run. The gated
     * entry points treat an empty value as the signal to run initAccount first. Its value is only
     * stored here and exposed through getMSession.
     */
    private String m_session = "";//临时存储服务器给防后台参数
    private String sdkurl = "";//解包的sdk路径
    /**
     * These profile fields are only blanked and written to preferences by clearAccountInfo in this
     * class.
     */
    private String openid = "";
    private String accessToken = "";
    private String unionid = "";
    private String headimgurl = "";
    private String sex="";
    /**
     * Holds data.product from the latest init response that contained it.
     */
    private JSONObject product;
    /**
     * Sent as game_id by initAccount and phone_login_step2.
     */
    private int gameId;

    /**
     * Created lazily by getInstance. The init callback writes the session and product through it.
     */
    public static LoginHelper helper = null;
    /**
     * Shared by login_tourist, login_account, login_newtourist and login_facebook, and reset to 0
     * by their step2 methods. A failure at count 4 ends the retries, so each run of init failures
     * makes at most five requests.
     */
    private int timeoutNum=0;//超时的重连

    /**
     * login_account copies its latest arguments here. Its init retry path reads these fields
     * instead of its own parameters, so a newer login_account call made before the retry replaces
     * what the retry sends.
     */
    private LoginCallback loginAccountListener;
    /**
     * Only stored and returned by its setter and getter in this class.
     */
    private boolean isRandomUUID=false;
    private String tmp_phonenumber = "";
    private String tmp_password = "";

    public LoginHelper() {

    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards. The
     * public constructor can still create separate instances that do not share this state.
     */
    public static LoginHelper getInstance() {
        if (helper == null) {
            helper = new LoginHelper();
        }
        return helper;
    }


    /**
     * The fields are assigned before applyPermission and initAccount because both read
     * curActivity, and initAccount also sends gameId and appChannel. The permission prompt is not
     * awaited, so the init request starts whether or not the user has answered it.
     */
    public synchronized void init(final int gameId, final int appChannel, final Activity activity, final String vestId, final ResultCallback listener) {

        this.vestId = vestId;
        this.gameId = gameId;
        this.appChannel = appChannel;
        this.curActivity = activity;
        applyPermission();
        initAccount(listener);

    }

    private void applyPermission() {

        // Both storage permissions are requested together, but only write access is checked to
        // decide whether to ask.
        String[] PERMISSIONS_STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        int permission = 0;
        // The runtime check runs only when SDK_INT is greater than LOLLIPOP (21), so from API 22
        // up. On API 21 and below, nothing is requested.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            permission = ActivityCompat.checkSelfPermission(curActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // Request code 1 tags this request in the activity's onRequestPermissionsResult; this
            // class does not read the answer.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        curActivity,
                        PERMISSIONS_STORAGE,
                        1
                );
            }
        }

    }

    public int getAppChannel() {
        return this.appChannel;
    }

    public Activity getCurrentActivity() {
        return this.curActivity;
    }



    public String getVestId() {
        return this.vestId;
    }

    public String getMSession(){
        return this.m_session;
    }
    public void setMSession(String msession){
        this.m_session = msession;
    }
    public void setProduct(JSONObject pt){
        this.product = pt;
    }


    public void setSdkUrl(String url) {
        sdkurl = url;
    }

    public String getSdkurl() {
        return sdkurl;
    }

    /**
     * Reads the installed package's versionCode. On any lookup failure it prints the stack trace
     * and returns 0, which initAccount and login_newtourist_step2 then send as version "0".
     */
    public int getVersionCode() {
        PackageManager packageManager = curActivity.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(curActivity.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * Sends the app version, a fixed platform value of 1, the device id and name, channel_id,
     * game_id and the channel string to application/init. On a normal success it stores
     * data.session and data.product through the singleton before forwarding the raw body, so the
     * listener's onSuccess already sees the new session.
     */
    public void initAccount(final ResultCallback listener){
        Map<String, String> param = new HashMap<>();
        param.put("version", getVersionCode() + "");
        param.put("platform", 1 + "");
        param.put("device_code", DeviceUtil.getDeviceId(curActivity));
        param.put("device_name", DeviceUtil.getDeviceName());
        param.put("channel_id", appChannel + "");
        param.put("game_id", gameId + "");
        param.put("channel", LoginHelper.getInstance().getVestId());
        HttpRequester.connect("application/init?", param, new ResultCallback() {
            @Override
            public void onFailed(String msg) {
                if (listener != null){
                    listener.onFailed(msg);

                }
            }

            @Override
            public void onSuccess(String msg) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    // The session is stored before product is read. A body that has a session but
                    // no product therefore still sets m_session. If data or session is absent, the
                    // JSONException branch below forwards the body as a success with m_session
                    // unchanged.
                    JSONObject data = jsonObject.getJSONObject("data");
                    String session = data.getString("session");
                    LoginHelper.getInstance().setMSession(session);
                    LoginHelper.getInstance().setProduct(data.getJSONObject("product"));

                } catch (JSONException e) {
                    if (listener != null){
                        listener.onSuccess(msg);
                    }
                    return;
                }catch (Throwable throwable){
                    if (listener != null){
                        listener.onSuccess(msg);
                    }
                    throw throwable;
                }
                if (listener == null){
                    return;
                }
                listener.onSuccess(msg);
            }
        });

    }

    /**
     * Blanks the in-memory profile fields and the session first, then writes those now-empty
     * values to preferences through the singleton; when this is the singleton, each of the four
     * keys is set to an empty string. Clearing m_session makes the next gated call run initAccount
     * again.
     */
    public void clearAccountInfo(){
        openid = "";
        accessToken = "";
        unionid = "";
        headimgurl = "";
        sex = "";
        m_session = "";
        PrefsUtil.putString(getCurrentActivity(), "unionid", LoginHelper.getInstance().unionid);
        PrefsUtil.putString(getCurrentActivity(), "openid", LoginHelper.getInstance().openid);
        PrefsUtil.putString(getCurrentActivity(), "sex", LoginHelper.getInstance().sex);
        PrefsUtil.putString(getCurrentActivity(), "headimgurl", LoginHelper.getInstance().headimgurl);

        // The stored phone credentials under the keys phonenumber and pwd are blanked as well.
        PrefsUtil.putString(curActivity, "phonenumber", "");
        PrefsUtil.putString(curActivity, "pwd", "");

    }

    /**
     * 游客登录
     */
    public void login_tourist(LoginCallback listener){
        // With no session, init runs first; with a session, the guest request goes out straight
        // away.
        if(m_session.equals("")){
            //当没有获取回来需要从新初始化获取
            initAccount(new ResultCallback() {
                @Override
                public void onFailed(String msg) {
                    // Retry rule on the shared counter. Failures seen at counts 0, 1, 2 and 3 each
                    // add one and call login_tourist again. The failure seen at 4 resets the
                    // counter to 0 and reports onLoginFailed with an empty message.
                    if(timeoutNum>3){
                        timeoutNum=0;
                        listener.onLoginFailed("");
                    }else{
                        timeoutNum++;
                        login_tourist(listener);
                    }
                }

                @Override
                public void onSuccess(String msg) {
                    login_tourist_step2(listener);
                }
            });

        }else{
            login_tourist_step2(listener);
        }
    }

    /**
     * Resetting timeoutNum lets the next flow that needs init start counting from zero. Only the
     * channel is sent. The parsed body goes to onLoginSuccess as is, and any result code inside it
     * is left for the listener to read.
     */
    public void login_tourist_step2(LoginCallback listener) {
        timeoutNum=0;
        final Map<String, String> params = new HashMap<>();

        params.put("channel", LoginHelper.getInstance().getVestId());

        HttpRequester.connect("account/guestLogin?", params, new ResultCallback() {
            @Override
            public void onFailed(String msg) {
                if (listener != null) {
                    listener.onLoginFailed(msg);
                }
            }

            @Override
            public void onSuccess(String msg) {
                if (listener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        if (listener != null) {
                            listener.onLoginSuccess(jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * 账号登录
     */
    public void login_account(final String phonenumber, final String password, final LoginCallback listener) {
        // These copies are what the retry path below passes back into login_account.
        this.tmp_phonenumber = phonenumber;
        this.tmp_password = password;
        this.loginAccountListener = listener;
        // An empty phone number or password fails at once with an empty message and sends no
        // request. A null argument throws a NullPointerException here because equals is called on
        // it.
        if(phonenumber.equals("") || password.equals("")){
            listener.onLoginFailed("");
            return;
        }
        if(m_session.equals("")){
            //当没有获取回来需要从新初始化获取
            initAccount(new ResultCallback() {
                @Override
                public void onFailed(String msg) {
                    // Same five-attempt limit as login_tourist, on the same shared counter.
                    if(timeoutNum>3){
                        timeoutNum=0;
                        listener.onLoginFailed("");
                    }else{
                        timeoutNum++;
                        login_account(tmp_phonenumber,tmp_password, loginAccountListener);
                    }
                }

                @Override
                public void onSuccess(String msg) {
                    // The success path uses the captured parameters, while the retry path above
                    // uses the stored fields.
                    login_account_step2(phonenumber, password, listener);
                }
            });
        }else{
            login_account_step2(phonenumber, password, listener);
        }
    }

    public void login_account_step2(String phonenumber, String password, final LoginCallback listener) {

        timeoutNum=0;
        // Inputs are checked again, including for null, because this step2 method is public and
        // can be called without the entry point. A failed check reports "0" rather than the empty
        // message the entry point uses.
        if (phonenumber != null && !phonenumber.equals("") && password != null && !password.equals("")) {

            final Map<String, String> params = new HashMap<>();

            params.put("phonenumber", phonenumber);
            params.put("password", password);
            params.put("channel", LoginHelper.getInstance().getVestId());

            HttpRequester.connect("account/login?", params, new ResultCallback() {
                @Override
                public void onFailed(String msg) {
                    // The server or transport message is passed through unchanged as the login
                    // failure.
                    listener.onLoginFailed(msg);

                }

                @Override
                public void onSuccess(String msg) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        if (listener != null) {
                            listener.onLoginSuccess(jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            listener.onLoginFailed("0");
        }
    }



    public void phone_login(final String phonenumber, final String password,final String otp, final LoginCallback listener) {

        // Only the phone number is required here; password and otp are passed through without
        // checks.
        if(phonenumber.equals("")){
            listener.onLoginFailed("");
            return;
        }

        // Unlike the guest and account flows, a single init failure reports onLoginFailed with an
        // empty message and does not retry.
        if(m_session.equals("")){
            //当没有获取回来需要从新初始化获取
            initAccount(new ResultCallback() {
                @Override
                public void onFailed(String msg) {

                    listener.onLoginFailed("");

                }

                @Override
                public void onSuccess(String msg) {
                    phone_login_step2(phonenumber, password,otp, listener);
                }
            });
        }else{
            phone_login_step2(phonenumber, password,otp, listener);
        }
    }

    /**
     * Sends game_id, the device id and the device name along with the credentials, so curActivity
     * must already be set by init. An empty password or otp is sent as given.
     */
    public void phone_login_step2(String phonenumber, String password, String otp, final LoginCallback listener) {

        if (phonenumber != null && !phonenumber.equals("")) {

            final Map<String, String> params = new HashMap<>();

            params.put("phonenumber", phonenumber);
            params.put("password", password);
            params.put("otp", otp);
            params.put("game_id", gameId + "");
            params.put("device_code", DeviceUtil.getDeviceId(curActivity));
            params.put("device_name", DeviceUtil.getDeviceName());
            params.put("channel", LoginHelper.getInstance().getVestId());



            HttpRequester.connect("account/PhoneLogin?", params, new ResultCallback() {
                @Override
                public void onFailed(String msg) {
                    listener.onLoginFailed(msg);

                }

                @Override
                public void onSuccess(String msg) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        if (listener != null) {
                            listener.onLoginSuccess(jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            listener.onLoginFailed("0");
        }
    }



    /**
     * 账号注册
     */
    public void register_account(final String phonenumber,final String code, final String password,final String affiliate, final LoginCallback listener) {
        // Phone number, code and password must all be non-empty. Affiliate is not checked and is
        // later sent as sup_id.
        if(phonenumber.equals("") || code.equals("") || password.equals("")){
            listener.onLoginFailed("");
            return;
        }
        // A failed init is reported once with an empty message and is not retried.
        if(m_session.equals("")){
            //当没有获取回来需要从新初始化获取
            initAccount(new ResultCallback() {
                @Override
                public void onFailed(String msg) {

                    listener.onLoginFailed("");

                }

                @Override
                public void onSuccess(String msg) {
                    register_account_step2(phonenumber,code, password, affiliate,listener);
                }
            });
        }else{
            register_account_step2(phonenumber,code, password,affiliate, listener);
        }
    }

    /**
     * Affiliate goes out as sup_id even when it is empty; the success body reaches onLoginSuccess
     * without any code check.
     */
    public void register_account_step2(String phonenumber, String code, String password,String affiliate,final LoginCallback listener) {

        if (phonenumber != null && !phonenumber.equals("") && password != null && !password.equals("") && code != null && !code.equals("")) {

            final Map<String, String> params = new HashMap<>();

            params.put("phonenumber", phonenumber);
            params.put("password", password);
            params.put("code", code);
            params.put("sup_id", affiliate);
            params.put("channel", LoginHelper.getInstance().getVestId());

            HttpRequester.connect("account/register?", params, new ResultCallback() {
                @Override
                public void onFailed(String msg) {
                    listener.onLoginFailed(msg);

                }

                @Override
                public void onSuccess(String msg) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        if (listener != null) {
                            listener.onLoginSuccess(jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            listener.onLoginFailed("0");
        }
    }

    /**
     * 游客登录
     */
    public void login_newtourist(LoginCallback listener){
        // Same gating and five-attempt retry as login_tourist, on the same counter, but it
        // finishes in login_newtourist_step2 and a different endpoint.
        if(m_session.equals("")){
            //当没有获取回来需要从新初始化获取
            initAccount(new ResultCallback() {
                @Override
                public void onFailed(String msg) {
                    if(timeoutNum>3){
                        timeoutNum=0;
                        listener.onLoginFailed("");
                    }else{
                        timeoutNum++;
                        login_newtourist(listener);
                    }
                }

                @Override
                public void onSuccess(String msg) {
                    login_newtourist_step2(listener);
                }
            });

        }else{
            login_newtourist_step2(listener);
        }
    }

    /**
     * Sends device_code and version in addition to the channel that login_tourist_step2 sends.
     * Like the other step2 methods, it resets the shared retry counter.
     */
    public void login_newtourist_step2(LoginCallback listener) {
        timeoutNum=0;
        final Map<String, String> params = new HashMap<>();

        params.put("channel", LoginHelper.getInstance().getVestId());
        params.put("device_code", DeviceUtil.getDeviceId(curActivity));
        params.put("version", getVersionCode() + "");

        HttpRequester.connect("account/GuestLogin20?", params, new ResultCallback() {
            @Override
            public void onFailed(String msg) {
                if (listener != null) {
                    listener.onLoginFailed(msg);
                }
            }

            @Override
            public void onSuccess(String msg) {
                if (listener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        if (listener != null) {
                            listener.onLoginSuccess(jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }


    /**
     * 游客绑定手机号
     */
    public void new_bind_mobile(final String phonenumber,final String code, final String password,final String affiliate, final LoginCallback listener) {
        // Same input checks and request fields as register_account, but posted to account/Bind. A
        // failed init is not retried.
        if(phonenumber.equals("") || code.equals("") || password.equals("")){
            listener.onLoginFailed("");
            return;
        }
        if(m_session.equals("")){
            //当没有获取回来需要从新初始化获取
            initAccount(new ResultCallback() {
                @Override
                public void onFailed(String msg) {

                    listener.onLoginFailed("");

                }

                @Override
                public void onSuccess(String msg) {
                    new_bind_mobil2(phonenumber,code, password, affiliate,listener);
                }
            });
        }else{
            new_bind_mobil2(phonenumber,code, password,affiliate, listener);
        }
    }

    /**
     * Repeats the non-empty and non-null checks so it can be called directly; a failed check
     * reports "0".
     */
    public void new_bind_mobil2(String phonenumber, String code, String password,String affiliate,final LoginCallback listener) {

        if (phonenumber != null && !phonenumber.equals("") && password != null && !password.equals("") && code != null && !code.equals("")) {

            final Map<String, String> params = new HashMap<>();

            params.put("phonenumber", phonenumber);
            params.put("password", password);
            params.put("code", code);
            params.put("sup_id", affiliate);
            params.put("channel", LoginHelper.getInstance().getVestId());

            HttpRequester.connect("account/Bind?", params, new ResultCallback() {
                @Override
                public void onFailed(String msg) {
                    listener.onLoginFailed(msg);

                }

                @Override
                public void onSuccess(String msg) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        if (listener != null) {
                            listener.onLoginSuccess(jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            listener.onLoginFailed("0");
        }
    }


    /**
     * FB登录
     */
    public void login_facebook(final String id, final String email, final LoginCallback listener) {
        // Shares the five-attempt init retry on timeoutNum. Neither argument is checked, so an
        // empty id or email goes to the server as given.
        if(m_session.equals("")){
            //当没有获取回来需要从新初始化获取
            initAccount(new ResultCallback() {
                @Override
                public void onFailed(String msg) {
                    if(timeoutNum>3){
                        timeoutNum=0;
                        listener.onLoginFailed("");
                    }else{
                        timeoutNum++;
                        login_facebook(id, email, listener);
                    }
                }

                @Override
                public void onSuccess(String msg) {
                    login_facebook_step2(id, email, listener);
                }
            });

        }else{
            login_facebook_step2(id, email, listener);
        }
    }

    /**
     * Resets the shared counter and sends the channel, the combined id, the email and the device
     * id.
     */
    public void login_facebook_step2(String id, String email, LoginCallback listener) {

        timeoutNum=0;

        final Map<String, String> params = new HashMap<>();

        params.put("channel", LoginHelper.getInstance().getVestId());
        // The id sent is the given id with vestId appended; for example, id "123" and vestId "45"
        // give "12345". A null id becomes the text "null" followed by vestId.
        params.put("id", id + LoginHelper.getInstance().getVestId());
        params.put("email", email);
        params.put("device_code", DeviceUtil.getDeviceId(curActivity));

        HttpRequester.connect("account/FbLogin?", params, new ResultCallback() {
            @Override
            public void onFailed(String msg) {
                if (listener != null) {
                    listener.onLoginFailed(msg);
                }
            }

            @Override
            public void onSuccess(String msg) {
                if (listener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        if (listener != null) {
                            listener.onLoginSuccess(jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }


    /**
     * 发送绑定手机验证码
     * @param phonenumber
     * @param listener
     */
    public void sendBindCode(final String phonenumber,final ResultCallback listener) {

        // Sends only the phone number, with no session check and no channel, and forwards the raw
        // body on success.
        final Map<String, String> param = new HashMap<>();
        param.put("phonenumber", phonenumber);
        HttpRequester.connect("user/sendBindCode?", param, new ResultCallback() {
            @Override
            public void onFailed(String msg) {

                listener.onFailed(msg);

            }

            @Override
            public void onSuccess(String msg) {

                if (listener == null) {
                    return;
                }
                listener.onSuccess(msg);
            }
        });


    }



    /**
     * 绑定手机号
     * @param phonenumber
     * @param code
     * @param password
     * @param listener
     */
    public void bindPhone(final String phonenumber,final String code,final String password, final ResultCallback listener) {

        // Same pattern as sendBindCode: no session gate, no channel, and the raw response is
        // forwarded unparsed.
        final Map<String, String> param = new HashMap<>();
        param.put("phonenumber", phonenumber);
        param.put("code", code);
        param.put("password", password);
        HttpRequester.connect("user/bindPhonenumber?", param, new ResultCallback() {
            @Override
            public void onFailed(String msg) {

                listener.onFailed(msg);

            }

            @Override
            public void onSuccess(String msg) {

                if (listener == null) {
                    return;
                }
                listener.onSuccess(msg);
            }
        });


    }

    /**
     * 修改密码
     * @param number
     * @param code
     * @param password
     * @param vestid
     * @param listener
     */
    public void resetPassword(final String number, final String code, final String password,final String vestid, final ResultCallback listener) {
        // The channel sent comes from the vestid argument rather than the stored vestId. A failed
        // init becomes onFailed with an empty message and is not retried.
        if(m_session.equals("")){
            //当没有获取回来需要从新初始化获取
            initAccount(new ResultCallback() {
                @Override
                public void onFailed(String msg) {
                    listener.onFailed("");
                }

                @Override
                public void onSuccess(String msg) {
                    resetPassword_step2(number,code, password,vestid,listener);
                }
            });

        }else{
            resetPassword_step2(number,code, password,vestid,listener);
        }
    }

    public void resetPassword_step2(final String number, final String code, final String password,final String vestid, final ResultCallback listener) {
        final Map<String, String> param = new HashMap<>();
        param.put("phonenumber", number);
        param.put("code", code);
        param.put("password", password);
        param.put("channel", vestid);
        HttpRequester.connect("account/setPassword?", param, new ResultCallback() {
            @Override
            public void onFailed(String msg) {
                listener.onFailed(msg);

            }

            // A nonzero code in the body becomes onFailed carrying the body's message. Code 0
            // tries to save the credentials and then reports the raw body as a success.
            @Override
            public void onSuccess(String msg) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    int code = jsonObject.getInt("code");
                    if(code != 0){
                        if(listener!=null) {
                            listener.onFailed(jsonObject.getString("message"));
                        }
                        return;
                    }else{
                        try{
                            // The log line reads user_id and gold before anything is saved. If
                            // data lacks either value, the three preference writes are skipped,
                            // the exception is dropped, and the listener still gets onSuccess.
                            JSONObject data = jsonObject.getJSONObject("data");//重新设置密码之后保存用户信息
                            Log.i("返回的内容",data.getInt("user_id") + "-" + data.getInt("gold")+"-" +1);
                            // The account and password are saved, with accounttype set to
                            // "account".
                            PrefsUtil.putString(getCurrentActivity(), "account", number);
                            PrefsUtil.putString(getCurrentActivity(), "password", password);
                            PrefsUtil.putString(getCurrentActivity(), "accounttype", "account");
                        }catch (Exception e){

                        }
                    }
                    if (listener == null) {
                       return;
                    }
                    listener.onSuccess(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 忘记密码验证码
     * @param phonenumber
     * @param listener
     */
    public void setPasswordCode(final String phonenumber, final ResultCallback listener) {
        // Gated on the session like the login flows; a single init failure becomes onFailed with
        // an empty message.
        if(m_session.equals("")){
            //当没有获取回来需要从新初始化获取
            initAccount(new ResultCallback() {
                @Override
                public void onFailed(String msg) {
                    listener.onFailed("");
                }

                @Override
                public void onSuccess(String msg) {
                    setPasswordCode_step2(phonenumber,listener);
                }
            });

        }else{
            setPasswordCode_step2(phonenumber,listener);
        }

    }

    /**
     * Sends the phone number and the stored channel and forwards the raw body without reading it.
     */
    public void setPasswordCode_step2(String phonenumber, final ResultCallback listener) {

        final Map<String, String> param = new HashMap<>();
        param.put("phonenumber", phonenumber);
        param.put("channel", LoginHelper.getInstance().getVestId());
        HttpRequester.connect("account/sendSetPasswordCode?", param, new ResultCallback() {
            @Override
            public void onFailed(String msg) {

                listener.onFailed(msg);

            }

            @Override
            public void onSuccess(String msg) {

                if (listener == null) {
                    return;
                }
                listener.onSuccess(msg);
            }
        });

    }

    /**
     * 获注册短信验证码
     * @param phonenumber
     * @param listener
     */
    public void GetRegisterCode(final String phonenumber, final ResultCallback listener) {
        // Same gate and single-failure handling as setPasswordCode, ending in the register code
        // request.
        if(m_session.equals("")){
            //当没有获取回来需要从新初始化获取
            initAccount(new ResultCallback() {
                @Override
                public void onFailed(String msg) {
                    listener.onFailed("");
                }

                @Override
                public void onSuccess(String msg) {
                    GetRegisterCode_step2(phonenumber, listener);
                }
            });

        }else{
            GetRegisterCode_step2(phonenumber, listener);
        }
    }

    /**
     * Forwards the raw response; any result code in it is left for the listener.
     */
    public void GetRegisterCode_step2(String phonenumber, final ResultCallback listener) {
        final Map<String, String> param = new HashMap<>();
        param.put("phonenumber", phonenumber);
        param.put("channel", LoginHelper.getInstance().getVestId());
        HttpRequester.connect("account/SendRegisterCode?", param, new ResultCallback() {
            @Override
            public void onFailed(String msg) {

                listener.onFailed(msg);

            }

            @Override
            public void onSuccess(String msg) {

                if (listener == null) {
                    return;
                }
                listener.onSuccess(msg);
            }
        });


    }

    /**
     * 获取手机登录短信验证码
     * @param phonenumber
     * @param listener
     */
    public void GetPhoneLoginCode(final String phonenumber, final ResultCallback listener) {

        // Same gate as the other code requests; there is no retry on init failure.
        if(m_session.equals("")){
            //当没有获取回来需要从新初始化获取
            initAccount(new ResultCallback() {
                @Override
                public void onFailed(String msg) {
                    listener.onFailed("");
                }

                @Override
                public void onSuccess(String msg) {
                    GetPhoneLoginCode_step2(phonenumber, listener);
                }
            });

        }else{
            GetPhoneLoginCode_step2(phonenumber, listener);
        }
    }

    /**
     * Sends the phone number and the stored channel to account/SendOtp and forwards the raw body.
     */
    public void GetPhoneLoginCode_step2(String phonenumber, final ResultCallback listener) {

        final Map<String, String> param = new HashMap<>();
        param.put("phonenumber", phonenumber);
        param.put("channel", LoginHelper.getInstance().getVestId());
        HttpRequester.connect("account/SendOtp?", param, new ResultCallback() {
            @Override
            public void onFailed(String msg) {

                listener.onFailed(msg);

            }

            @Override
            public void onSuccess(String msg) {

                if (listener == null) {
                    return;
                }
                listener.onSuccess(msg);
            }
        });


    }

    /**
     * 检查手机号码验证码接口
     * @param phonenumber
     * @param code
     * @param listener
     */
    public void CheckPhoneLogin(final String phonenumber,final String code, final ResultCallback listener) {
        // Session-gated like the other code requests; a single init failure becomes onFailed with
        // an empty message.
        if(m_session.equals("")){
            //当没有获取回来需要从新初始化获取
            initAccount(new ResultCallback() {
                @Override
                public void onFailed(String msg) {
                    listener.onFailed("");
                }

                @Override
                public void onSuccess(String msg) {
                    CheckPhoneLogin_step2(phonenumber, code, listener);
                }
            });

        }else{
            CheckPhoneLogin_step2(phonenumber,code, listener);
        }

    }

    /**
     * Sends the phone number, the verification code and the stored channel.
     */
    public void CheckPhoneLogin_step2(String phonenumber, String code, final ResultCallback listener) {

        final Map<String, String> param = new HashMap<>();
        param.put("phonenumber", phonenumber);
        param.put("code", code);
        param.put("channel", LoginHelper.getInstance().getVestId());
        HttpRequester.connect("account/varphone?", param, new ResultCallback() {
            @Override
            public void onFailed(String msg) {

                listener.onFailed(msg);

            }

            @Override
            public void onSuccess(String msg) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    // This int is the result code read from the body and hides the code parameter
                    // inside this callback. 0 leads to onSuccess with the raw body; any other
                    // value becomes onFailed with the body's message.
                    int code = jsonObject.getInt("code");
                    if(code != 0){
                        if(listener!=null) {
                            listener.onFailed(jsonObject.getString("message"));
                        }
                    }else{
                        if (listener == null) {
                            return;
                        }
                        listener.onSuccess(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //google支付后台回调
    public void GPCallBack(String url,String orderId,String purchaseToken,String productId,String packageName,final ResultCallback listener) {
        // Goes straight to setGPCallBack_step2 with no session check; url is the full endpoint
        // path chosen by the caller.
        setGPCallBack_step2(url,orderId,purchaseToken,productId,packageName,listener);
    }

    public void setGPCallBack_step2(String url,String orderId,String purchaseToken,String productId,String packageName,final ResultCallback listener) {

        // Only the four purchase fields are sent, with no channel or device data, and the raw
        // response is forwarded on success.
        final Map<String, String> param = new HashMap<>();
        param.put("orderId", orderId);
        param.put("purchaseToken", purchaseToken);
        param.put("productId", productId);
        param.put("packageName", packageName);
        HttpRequester.connect(url, param,new ResultCallback() {
            @Override
            public void onFailed(String msg) {

                listener.onFailed(msg);

            }

            @Override
            public void onSuccess(String msg) {

                if (listener == null) {
                    return;
                }
                listener.onSuccess(msg);
            }
        });


    }

    /**
     * Stored only; no other method in this class reads it.
     */
    public void setIsRandomUUID(boolean isRandomUUID) {
        this.isRandomUUID = isRandomUUID;
    }

    public boolean getIsRandomUUID(){
        return isRandomUUID;
    }

}
