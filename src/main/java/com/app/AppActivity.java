/*
 * Connects a Cocos2d-x Lua game to Android, login, billing, analytics and sharing services. Lua
 * calls the static methods, which mostly pass work to the live instance stored in myActivity.
 * Results go back through callLuaGlobalFunctionWithString, which queues a named Lua global
 * function on the GL thread. onCreate must run first, because it sets myActivity, the billing
 * client, the Facebook logger and the battery receiver that later calls depend on. Account calls
 * hand their requests to LoginHelper and turn its JSON replies into success or failure callbacks,
 * while clipboard access and toasts go through the static mHandler. A purchase runs as a product
 * query, then the billing flow, then consumption, then a server report that retries until it
 * succeeds.
 */
package com.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.ExitApp.ExitApp;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.config.lb.CGroupTool;
import com.config.lb.FindEmulator;
import com.config.lb.GoogleReferrerHelper;
import com.config.lb.ImagePicker;
import com.config.lb.PayResult;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import module.com.callback.LoginCallback;
import module.com.callback.ResultCallback;
import module.com.config.LoginHelper;
import module.com.device.DeviceUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.MyApplication;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most static entry points dereference myActivity, which onCreate sets, so a call before the first
 * onCreate throws NullPointerException. Once a newer instance has been created, calls go to that
 * newest instance.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * These are Message.what codes for mHandler: each static wrapper such as ChangeAccount or
     * copyToClipboard sends one, and handleMessage switches on it. A code with no matching case is
     * silently ignored.
     */
    public static final int INIT_SDK = 1;
    public static final int CHANGE_ACCOUNT = 2;
    public static final int GUEST_LOGIN = 3;
    public static final int ACCOUNT_LOGIN = 4;
    public static final int CHANGE_PASSWORD = 6;
    public static final int COPY_TO_CLIPBOARD = 16;
    public static final int GET_TEXT_TO_CLIPBOARD = 17;
    public static final int IS_EMULATOR = 18;
    /**
     * handleMessage expects msg.obj to be a Map<String, String> for PayResult and casts it without
     * checking the type.
     */
    private static final int SDK_PAY_FLAG = 19;
    /**
     * Holds the instance that every static bridge method acts on. It is written only in onCreate.
     */
    static AppActivity myActivity;
    private static AppEventsLogger fbLogger;
    static String hostIPAdress = "0.0.0.0";
    static String isStart = "";
    /**
     * Holds pending Play orders as server order id mapped to product id. GPay adds entries and
     * handlePurchase removes one after consumption by searching on the value. Because the map is
     * static, entries outlive an activity instance.
     */
    private static Map<String, String> gp_map = new HashMap<String, String>();
    /**
     * Defaults to 1000 until InitSdk or an INIT_SDK message replaces it. onSDKInitialize passes it
     * to LoginHelper.init.
     */
    private int channelId_ = 1000;// 渠道id
    private String vestid_ = "";// 分包标识
    /**
     * Only one URL is kept per instance, so a second GPay before the first purchase finishes
     * replaces the URL used to report both.
     */
    private String gp_url = "";

    static {
        // Loads the native library when the class initializes, before onCreate can call
        // nativeIsLandScape or nativeIsDebug. Without it those calls throw UnsatisfiedLinkError.
        System.loadLibrary("cocos2dlua");
    }
    /**
     * Stays null until facebookLogin takes the permission path. onActivityResult forwards results
     * only when it is set, so the Facebook SDK sees login results only after that.
     */
    private CallbackManager _fbCallback = null;  // Facebook Callback
    /**
     * Built and connected in onCreate. queryPurchases, gooPay and handlePurchase all use this one
     * client.
     */
    private BillingClient billingClient = null;
    /**
     * Receives the outcome of every launchBillingFlow. OK with purchases consumes each one, and a
     * user cancel sends "cancel" to Lua. Any other code is sent as text, so a response code of 7
     * becomes "7". An OK result with a null list fails the first test and reaches the last branch,
     * sending "0".
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
            //内购调用购买接口
            Log.e("onPurchasesUpdated", "onPurchasesUpdated code = " + billingResult.getResponseCode() + " ,  msg = " + billingResult.getDebugMessage() );
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // 取消
                callLuaGlobalFunctionWithString("OnGooPayFailedCallBack", "cancel");
            } else {
                // 其他报错
                callLuaGlobalFunctionWithString("OnGooPayFailedCallBack", billingResult.getResponseCode()+"");
            }
        }
    };
    /**
     * This throttle timestamp is shared by loginByMobile and phoneLogin. A call from either method
     * within 2000 ms of the last accepted one is dropped without any callback.
     */
    static long time_loginByMobile = 0; // 登录时间

    @SuppressLint("HandlerLeak")
    public static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_SDK:
                    // msg.obj must have the form "channel###vest". For "1005###abc", channelId_
                    // becomes 1005 and vestid_ becomes "abc", while "1005" alone leaves vestid_
                    // unchanged. A non-numeric channel throws NumberFormatException on the handler
                    // thread.
                    String channelandvest = (String) msg.obj;
                    String[] result = channelandvest.split("###");
                    myActivity.channelId_ = Integer.parseInt(result[0]);
                    if (1 < result.length) {
                        myActivity.vestid_ = result[1];
                    }
                    myActivity.onSDKInitialize();
                    break;

                case CHANGE_ACCOUNT:
                    // Only clears the stored account data through LoginHelper; Lua gets no
                    // callback here.
                    LoginHelper.getInstance().clearAccountInfo();
                    break;
                case COPY_TO_CLIPBOARD: {
                    String text = (String) msg.obj;
                    // The legacy android.text.ClipboardManager type works here because the
                    // framework's clipboard service class extends it.
                    ClipboardManager cmb = (ClipboardManager) myActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(text);
                    break;
                }
                case GET_TEXT_TO_CLIPBOARD: {
                    ClipboardManager cmb = (ClipboardManager) myActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // With an empty clipboard the handler returns early, so
                    // OnGetTextToClipboardCallBack never fires for that request.
                    if (!cmb.hasText()) {
                        return;
                    }
                    String text = cmb.getText().toString();
                    myActivity.getTextToClipboardAndroid(text);
                    break;
                }
                case GUEST_LOGIN:
                    myActivity.TouristLogin();
                    break;

                case ACCOUNT_LOGIN:
                    myActivity.SDKAccountLogin();
                    break;

                // This code is accepted and consumed with no action.
                case CHANGE_PASSWORD:

                    break;
                case SDK_PAY_FLAG: {
                    // Both branches show the same alert with the raw status text, so only the
                    // comparison with "9000" tells them apart.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showAlert( myActivity, resultStatus);

                    } else {
                        showAlert( myActivity, resultStatus);

                    }
                    break;
                }
                case IS_EMULATOR: {
                    // Shown on the handler thread while isEmulator's background thread waits two
                    // seconds before killing the process.
                    Toast.makeText(myActivity, "Unknown error:"+105, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    };

    /**
     * Implemented in the cocos2dlua library loaded above. nativeIsDebug gates the network check
     * and the IP capture in onCreate.
     */
    private static native boolean nativeIsDebug();

    /**
     * Chooses between sensor landscape and sensor portrait in onCreate. The sensor variants still
     * allow the two opposite rotations of that orientation.
     */
    private static native boolean nativeIsLandScape();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Set before anything else, so that static helpers and handler cases reached during the
        // rest of onCreate see this instance.
        myActivity = this;

        ExitApp.sync(this);

        if (nativeIsLandScape()) {
            // 设置横屏显示
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            // 设置竖屏显示
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // This block runs only in debug builds. Without Wi-Fi or Ethernet a dialog offers OK,
        // which opens Wi-Fi settings, finishes the activity and exits the process, while Cancel
        // leaves the app running. The IP is read whether or not the dialog appears.
        if (nativeIsDebug()) {
            // 测试环境需要连接wifi
            if (!isNetworkConnected()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Warning");
                builder.setMessage("Please open WIFI for debuging...");
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppActivity.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                AppActivity.this.finish();
                                System.exit(0);
                            }
                        });
                builder.setNegativeButton("Cancel", null);
                builder.setCancelable(true);
                builder.show();
            }

            // Runs while the dialog is still showing, so without Wi-Fi the value stored is the
            // address WifiManager reports for no connection.
            hostIPAdress = getHostIpAddress();
        }

        // 电池信息
        registerReceiver(mBatInfoReveiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // 图片选择
        ImagePicker.getInstance().init(myActivity);
        // 内购初始化
        billingClient = BillingClient.newBuilder(myActivity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        //内购初始化监听购买结果
        billingClient.startConnection(new BillingClientStateListener() {
            // Only logs; nothing here restarts the connection.
            @Override
            public void onBillingServiceDisconnected() {
                Log.d("billingResult", "startConnection dis");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK setup is logged; every other response code passes without any action.
                if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){
                    Log.d("billingResult", "startConnection succ");
                }
            }
        });
        // Facebook
        fbLogger = AppEventsLogger.newLogger(myActivity);
        // Auto-init must be enabled before fullyInitialize, so that the SDK starts its automatic
        // event collection along with the full setup.
        FacebookSdk.setAutoInitEnabled(true);
        //完全初始化SDK
        FacebookSdk.fullyInitialize();

        // API 18 gets a single visibility flag value. KitKat and newer get sticky immersive full
        // screen, which hides the status and navigation bars and shows them only briefly after an
        // edge swipe.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.getWindow().getDecorView().setSystemUiVisibility(8);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            this.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
        // Sends app-open with zero revenue, so afTrackEvent passes an empty value map. fbLogger
        // was assigned earlier in onCreate, which facebookTrackEvent needs.
        afTrackEvent("af_app_opened",0);
        facebookTrackEvent("app_opened");
    }
    /**
     * Asks for storage access from Lua's side. Lua hears back at once only when no runtime request
     * is needed.
     */
    public void applyPermission() {
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
//检测是否有写的权限
        if(Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Only WRITE_EXTERNAL_STORAGE is checked, but both storage permissions are requested
            // under request code 1. On API 21 and below, or when the permission is already
            // granted, Lua is told right away.
            if (ActivityCompat.checkSelfPermission(myActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
//没有写的权限，去申请写的权限\会弹出对话框
                ActivityCompat.requestPermissions(myActivity, permissions, 1);
            } else {
                callLuaGlobalFunctionWithString("OnCheckApplyPermissionCallBack", "");
            }
        } else {
            callLuaGlobalFunctionWithString("OnCheckApplyPermissionCallBack", "");
        }
    }
    /**
     * This static bridge lets Lua start the permission check on the stored instance.
     */
    public static void checkApplyPermission() {
        myActivity.applyPermission();
    }
    //这里是处理重新获取权限的地方
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Request code 1 matches applyPermission. Only grantResults[0], the read permission in
        // applyPermission's array, is tested. An empty array, which comes from an interrupted
        // request, counts as a denial.
        switch(requestCode) {
            case 1:
                // Granting does nothing here, and a denial only shows a toast. Neither outcome
                // calls OnCheckApplyPermissionCallBack.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED) ) {
                    //允许
                } else {
                    //拒绝
                    Toast.makeText(myActivity, "Please allow your storage permission", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int request, int resultCode, Intent intent) {
        super.onActivityResult(request, resultCode, intent);
        // Runs for every result whatever the request code, so Lua also receives
        // OnCloseWebviewH5CallBack after image picking or Facebook login. ImagePicker and the
        // Facebook callback then each get the same result to filter themselves.
        closeWebviewH5();
        ImagePicker.getInstance().onActivityResult(request, resultCode, intent);
        // Facebook
        if (myActivity._fbCallback != null) {
            myActivity._fbCallback.onActivityResult(request, resultCode, intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent paramIntent) {
        super.onNewIntent(paramIntent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Kills the whole process, not just this activity, from the UI thread. Android makes no
     * promise that any lifecycle callbacks run after that.
     */
    public void kill_activity() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    /**
     * Returns true only when the active network is Wi-Fi or Ethernet, so mobile data counts as
     * disconnected. A null ConnectivityManager or no active network returns false.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));

        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            List<Integer> networkTypes = new ArrayList<Integer>();

            networkTypes.add(ConnectivityManager.TYPE_WIFI);
            try {
                Class<?> cmClass = ConnectivityManager.class;
                // TYPE_ETHERNET is read by reflection. When the field is absent, the empty catch
                // leaves Wi-Fi as the only accepted type.
                Field ethernetConstant = cmClass.getDeclaredField("TYPE_ETHERNET");

                networkTypes.add(ethernetConstant.getInt(null));
            } catch (NoSuchFieldException nsfe) {
            } catch (IllegalAccessException iae) {
                // A public static constant should always be readable, so an access failure is
                // rethrown unchecked instead of being treated as no network.
                throw new RuntimeException(iae);
            }

            if (networkInfo != null && networkTypes.contains(networkInfo.getType())) {
                return true;
            }
        }

        return false;
    }

    public String getHostIpAddress() {
        WifiManager wifiManager = (WifiManager) myActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();

        // The shift binds tighter than the mask, and masking with 0xff also removes sign bits left
        // by the arithmetic shift when the top byte is 128 or higher.
        String ipString = (ip & 0xff) + "."
                + (ip >> 8 & 0xff) + "."
                + (ip >> 16 & 0xff) + "."
                + (ip >> 24 & 0xff);

        return ipString;
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW. With no matching app, startActivity
     * throws ActivityNotFoundException.
     */
    public static void openURL(String url) {
        myActivity.openURLView(url);
    }

    public void openURLView(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }

    /**
     * Opens the URL in the in-app web view with isClose set to "1", the same as openWebviewH5.
     */
    public static void openAndroidWebView(String uri) {
        myActivity.openXWebviewFull(uri, "1");
    }

    public static void openWebviewH5(String uri) {
        myActivity.openXWebviewFull(uri, "1");
    }

    // 可关闭的WebView
    public static void openWebviewFull(String uri,String isClose) {
        myActivity.openXWebviewFull(uri,isClose);
    }

    /**
     * Starts an explicitly named web view component with url and isClose extras under request code
     * 101. onActivityResult does not check that code.
     */
    public void openXWebviewFull(String uri, String isClose) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.rr.stiff", "com.config.lb.WebViewFull"));
        Bundle bundle = new Bundle();
        bundle.putString("url", uri);
        bundle.putString("isClose",isClose);
        intent.putExtras(bundle);
        startActivityForResult(intent,101);

    }

    public static void openWhatsApp(String msg, String image_url) {
        myActivity.openXWhatsApp(msg,image_url);
    }

    /**
     * Both strings non-empty shares text and image, and an empty message with an image shares the
     * image only. Every other case, including both empty, goes to shareWhatsApp_text, which does
     * nothing for empty text. A null argument throws NullPointerException on equals.
     */
    public void openXWhatsApp(String msg, String image_url) {
        if (!msg.equals("") && !image_url.equals("")) {
            shareWhatsApp_all(msg,image_url);
        } else if (msg.equals("") && !image_url.equals("")) {
            shareWhatsApp_image(image_url);
        } else {
            shareWhatsApp_text(msg);
        }


    }

    /**
     * Called from onActivityResult, so it fires after any activity returns a result, not only the
     * web view.
     */
    public void closeWebviewH5() {
        callLuaGlobalFunctionWithString("OnCloseWebviewH5CallBack","");
    }

    public static String getLocalIpAddress() {
        return hostIPAdress;
    }

    /**
     * Only sets a flag on LoginHelper. How the flag is used is decided inside LoginHelper.
     */
    public static void SetRandomUUID() {
        LoginHelper.getInstance().setIsRandomUUID(true);
    }

    /**
     * Sends the parameter to OnLoginCallBack unchanged, so the caller must already supply the
     * pipe-separated login format.
     */
    public static void sdkFuncFeedLua(String param) {
        callLuaGlobalFunctionWithString("OnLoginCallBack", param);
    }

    /**
     * Returns "" when versionName is null or empty, or when the package lookup throws. In the last
     * case the exception is only logged.
     */
    public String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * This is the direct form of the INIT_SDK message, and it runs onSDKInitialize on the calling
     * thread rather than the handler's. A non-numeric channelId throws NumberFormatException
     * before any state changes.
     */
    public static void InitSdk(String channelId, String vestid) {
        myActivity.channelId_ = Integer.parseInt(channelId);
        myActivity.vestid_ = vestid;
        myActivity.onSDKInitialize();
    }

    public static void BindAccount() {

    }

    /**
     * Queued through mHandler, so the account data is cleared later, on the handler thread.
     */
    public static void ChangeAccount() {
        Message msg = new Message();
        msg.what = CHANGE_ACCOUNT;
        mHandler.sendMessage(msg);
    }

    /**
     * Reply rule shared by every login below: a nonzero code with a message reports that message
     * to OnLoginFailedCallBack. Code 0 builds "user_id|version|channel||0|0|token"; for user "42",
     * version "1.2", channel "7" and token "t" that gives "42|1.2|7||0|0|t".
     */
    public static void GuestLogin() {
        LoginHelper.getInstance().login_tourist(new LoginCallback() {
                    @Override
                    public void onLoginFailed(String err) {
                        callLuaGlobalFunctionWithString("OnLoginFailedCallBack", "");
                    }

                    @Override
                    public void onLoginSuccess(JSONObject obj) {
                        try {
                            // A missing key makes the JSON getters throw JSONException. The
                            // exception is only printed, so Lua gets no callback at all.
                            if( obj.getInt("code") != 0 && obj.getString("message") != null){
                                callLuaGlobalFunctionWithString("OnLoginFailedCallBack", obj.getString("message"));
                            } else if( obj.getInt("code") == 0){
                                JSONObject data = obj.getJSONObject("data");
                                String user_id = data.getString("user_id");
                                String token =  data.getString("token");
                                callLuaGlobalFunctionWithString("OnLoginCallBack", user_id + "|" +  myActivity.getAppVersionName(myActivity) + "|" + LoginHelper.getInstance().getAppChannel() + "||0|0|" + token);
                            } else {
                                callLuaGlobalFunctionWithString("OnLoginFailedCallBack", "Unknown error:"+109);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Queued as ACCOUNT_LOGIN, and the handler then calls SDKAccountLogin on the handler thread.
     */
    public static void AccountLogin() {
        Message msg = new Message();
        msg.what = ACCOUNT_LOGIN;
        mHandler.sendMessage(msg);
    }

    /**
     * The CHANGE_PASSWORD case in handleMessage takes no action, so this only posts a message.
     */
    public static void ChangePassword() {
        Message msg = new Message();
        msg.what = CHANGE_PASSWORD;
        mHandler.sendMessage(msg);
    }
    /**
     * Starts AppActivity again from the current instance with no intent flags. Whether a new
     * instance is created depends on the launch mode declared for the activity.
     */
    public static void GoBackMySelf() {
        Intent intent = new Intent(myActivity, AppActivity.class);
        myActivity.startActivity(intent);
    }

    /**
     * Queued, so the clipboard changes after this method returns, on the handler thread.
     */
    public static void copyToClipboard(String text) {
        Message msg = new Message();
        msg.what = COPY_TO_CLIPBOARD;
        msg.obj = text;
        mHandler.sendMessage(msg);
    }
    /**
     * Forwards the clipboard text to Lua. The GET_TEXT_TO_CLIPBOARD case calls it only when the
     * clipboard has text.
     */
    public void getTextToClipboardAndroid(String text) {
        callLuaGlobalFunctionWithString("OnGetTextToClipboardCallBack", text);
    }
    /**
     * The answer arrives later through OnGetTextToClipboardCallBack, or never when the clipboard
     * is empty.
     */
    public static void getTextToClipboard() {
        Message msg = new Message();
        msg.what = GET_TEXT_TO_CLIPBOARD;
        mHandler.sendMessage(msg);
    }

    public static void Pay(String postData, int sign_chatId) {
    }

    /**
     * Unlike isNetworkConnected, only Wi-Fi counts here and Ethernet returns false. Having no
     * active network also returns false.
     */
    public static boolean isWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) myActivity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * Raw battery level from the last ACTION_BATTERY_CHANGED broadcast. It is static and stays 0
     * until the first broadcast arrives.
     */
    private static int battery_level = 0;

    // 创建广播接受者对象
    private BroadcastReceiver mBatInfoReveiver = new BroadcastReceiver() {
        // 运行在主线程
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // ACTION_BATTERY_CHANGED is sticky, so registering in onCreate delivers the current
            // value at once. The "level" extra is stored without dividing by "scale", so it is a
            // percentage only where scale is 100.
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // 获取当前电量
                battery_level = intent.getIntExtra("level", 0);
            }
        }
    };

    public static void openWx() {
    }

    /**
     * Starts LoginHelper with a fixed first argument of 1001 and the current channel and vest
     * values. Success passes the returned URL to onSDKInitSuccess, and failure sends an empty
     * OnLoginFailedCallBack.
     */
    public void onSDKInitialize() {
        Log.d("onSDKInitialize--------","onSDKInitialize-----------");
        LoginHelper.getInstance().init(1001, myActivity.channelId_, myActivity, myActivity.vestid_, new ResultCallback() {

                    @Override
                    public void onFailed(String err) {
                        callLuaGlobalFunctionWithString("OnLoginFailedCallBack", "");
                    }

                    @Override
                    public void onSuccess(String sdkUrl) {
                        callLuaGlobalFunctionWithString("onSDKInitSuccess", sdkUrl);
                    }
                }
        );
    }

    public void TouristLogin() {
    }

    public void SDKAccountLogin() {
    }

    /**
     * Writes the QR code for url as a PNG named filename in the Cocos2d-x writable directory. Lua
     * then gets the bare filename, not the full path. An encoding error escapes as
     * WriterException.
     */
    public static void saveGenerateQR(String url,String filename) throws WriterException {
        String filePath = Cocos2dxHelper.getCocos2dxWritablePath() + "/" + filename;
        File file = new File(filePath);
        // Any old file of that name is deleted first, so a failed write leaves no stale image
        // behind.
        if (file.exists()) {
            file.delete();
        }
        try {
            Bitmap code =  generateQR(url);
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value 90.
            code.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            // Reached only after flush and close succeed. An I/O failure is printed and Lua is not
            // called.
            callLuaGlobalFunctionWithString("OnGenerateQRCallBack", filename);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes url as a 340 by 340 QR bitmap, with black for set modules and white elsewhere.
     */
    public static Bitmap generateQR(String url) throws com.google.zxing.WriterException {
        QRCodeWriter writer = new QRCodeWriter();
        Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
        // With the UTF-8 hint, non-ASCII characters in url are encoded as UTF-8 bytes rather than
        // in the encoder's default character set.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, 340,340, hints);
        // The pixels are stored row by row, so (x, y) sits at 340 * y + x; for example, x = 5 and
        // y = 2 lands at index 685.
        int[] pixels = new int[340*340];
        for (int y = 0; y < 340; y++) {
            for (int x = 0; x < 340; x++) {
                if (matrix.get(x, y)) {
                    pixels[ 340 * y + x] = 0xff000000;
                } else {
                    pixels[ 340 * y + x] = 0xffffffff;
                }
            }
        }
        // ARGB_8888 keeps the fully opaque alpha channel of the 0xff colors written above.
        Bitmap bitmap = Bitmap.createBitmap(340, 340, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, 340, 0, 0, 340, 340);
        return bitmap;
    }


    /**
     * A transport failure sends "register error". Otherwise the shared code rule applies, with
     * OnRegisterCallBack receiving an empty string on code 0.
     */
    public static void RegisterAccount(String account, String password, String repassword, String invite){
        LoginHelper.getInstance().register_account(account, password, repassword, invite,
                new LoginCallback() {
                    @Override
                    public void onLoginFailed(String err) {
                        callLuaGlobalFunctionWithString("OnRegisterFailedCallBack","register error");
                    }

                    @Override
                    public void onLoginSuccess(JSONObject obj) {
                        try {
                            if( obj.getInt("code") != 0 && obj.getString("message") != null){
                                callLuaGlobalFunctionWithString("OnRegisterFailedCallBack",obj.getString("message"));
                            } else if( obj.getInt("code") == 0){
                                callLuaGlobalFunctionWithString("OnRegisterCallBack","");
                            } else {
                                callLuaGlobalFunctionWithString("OnRegisterFailedCallBack","Unknown error:"+201);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
        );
    }

    /**
     * Only forwards an exit notice to Lua; nothing is shut down here.
     */
    public void onExitSDK(){
        callLuaGlobalFunctionWithString("OnExitSDKCallBack","");
    }


    /**
     * Passes the URL to LoginHelper for its later requests.
     */
    public static void setUrl(String url) {
        LoginHelper.getInstance().setSdkUrl(url);
    }

    //打开浏览器
    public static void openBrowser(String url_data) {
        myActivity.openAndroidUrl(url_data);
    }

    /**
     * The empty-titled chooser makes the system show an app picker every time instead of opening
     * the default handler silently.
     */
    public void openAndroidUrl(String url_data)
    {
        Intent intent;
        intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url_data));
        startActivity(Intent.createChooser(intent, ""));
    }

    public static void intSpsdk() {
    }

    public static String getServerIPAndPort(String DomainName, int Port) {
        return "";
    }

    public static String getClientIP() {
        return "";
    }

    /**
     * Returns the device id computed by DeviceUtil for the stored activity.
     */
    public static String getDeviceId_2() {
        return DeviceUtil.getDeviceId(myActivity);
    }

    /**
     * Behaves the same as the private helper below, but is public so that code outside this class
     * can queue Lua calls too.
     */
    public static void callLuaGlobalFunctionWithStringGP(final String flag, final String param) {
        myActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(flag, param);
            }
        });
    }
    // Call Cocos2d-x Lua
    private static void callLuaGlobalFunctionWithString(final String flag, final String param) {
        // Queues the call on the GL thread, where the Lua state runs. Callbacks therefore arrive
        // after the Java method that triggered them has returned.
        myActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(flag, param);
            }
        });
    }

    //emulator
    public static void checkEmulator(String devnames) {
        // devnames is a comma-separated list that isEmulator splits before passing it to
        // FindEmulator.checkFiles.
        myActivity.isEmulator(devnames);
    }

    private void isEmulator(String names) {
        // "a,b" splits into two entries; an empty string gives one empty entry.
        String[] devnames = names.split(",");
        FindEmulator emulator = new FindEmulator();
        boolean rel = emulator.checkFiles(devnames);
        // On a match, the toast is queued through mHandler first. A background thread then sleeps
        // 2000 ms so the toast can show before kill_activity ends the process.
        if (rel) {
            showDialog();
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        // If the sleep is interrupted the trace is printed, and the process is
                        // still killed straight away.
                        e.printStackTrace();
                    }
                    AppActivity.this.kill_activity();
                }

            }.start();
        }

    }

    /**
     * Posts IS_EMULATOR so the toast is made on the handler's looper thread rather than the
     * caller's.
     */
    private void showDialog() {
        Message msg = new Message();
        msg.what = IS_EMULATOR;
        mHandler.sendMessage(msg);
    }


    /*********** 用户中心 *******************/
    //发送绑定验证码
    public static void sendBindCode(String phone) {
        // Failure forwards LoginHelper's error text to Lua. On success the string argument is
        // ignored and Lua receives an empty string.
        LoginHelper.getInstance().sendBindCode(phone,
                new ResultCallback() {
                    @Override
                    public void onFailed(String err) {
                        callLuaGlobalFunctionWithString("OnSendBindCodeFailed",err);
                    }
                    @Override
                    public void onSuccess(String sdkUrl) {
                        callLuaGlobalFunctionWithString("OnSendBindCodeSuccess","");
                    }
                }
        );
    }
    //绑定账号
    public static void bindAccount(String account, String code, String inviteCode){
        // Failure passes LoginHelper's error text to OnBindAccountFailed, and success sends an
        // empty string to OnBindAccountSuccess. The same two Lua names are used by
        // NewBindMobileNumber.
        LoginHelper.getInstance().bindPhone(account, code, inviteCode,
                new ResultCallback() {
                    @Override
                    public void onFailed(String err) {
                        callLuaGlobalFunctionWithString("OnBindAccountFailed",err);
                    }

                    @Override
                    public void onSuccess(String sdkUrl) {
                        callLuaGlobalFunctionWithString("OnBindAccountSuccess","");
                    }
                }
        );
    }

    // 重置密码
    public static void resetPassword(String accountNumber,String newPassword,String code){
        // Passes the current vestid_ along with the account fields. This is the only user-center
        // call that does so.
        LoginHelper.getInstance().resetPassword(accountNumber, newPassword, code,myActivity.vestid_,
                new ResultCallback() {
                    @Override
                    public void onFailed(String err) {
                        callLuaGlobalFunctionWithString("OnResetPasswordFailed",err);
                    }

                    @Override
                    public void onSuccess(String sdkUrl) {
                        callLuaGlobalFunctionWithString("OnResetPasswordSuccess","");
                    }
                }
        );
    }

    // 重置密码
    public static void setPasswordCode(String accountNumber){
        // The success string is parsed as JSON and then goes through the same code rule as the
        // logins. Malformed JSON is printed and produces no callback.
        LoginHelper.getInstance().setPasswordCode(accountNumber,
                new ResultCallback() {
                    @Override
                    public void onFailed(String err) {
                        callLuaGlobalFunctionWithString("OnSetPasswordCodeFailed",err);
                    }

                    @Override
                    public void onSuccess(String sdkUrl) {
                        try {
                            JSONObject obj =  new JSONObject(sdkUrl);
                            if( obj.getInt("code") != 0 && obj.getString("message") != null){
                                callLuaGlobalFunctionWithString("OnSetPasswordCodeFailed",obj.getString("message"));
                            } else if( obj.getInt("code") == 0){
                                callLuaGlobalFunctionWithString("OnSetPasswordCodeSuccess","");
                            } else {
                                callLuaGlobalFunctionWithString("OnSetPasswordCodeFailed","Unknown error:" + 203);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
        );
    }

    /**
     * Forwards the phone number and password to LoginHelper. Success sends an empty string, and
     * failure sends LoginHelper's error text.
     */
    public static void CheckPhoneLogin(String accountNumber,String newPassword){
        LoginHelper.getInstance().CheckPhoneLogin(accountNumber, newPassword,
                new ResultCallback() {
                    @Override
                    public void onFailed(String err) {
                        callLuaGlobalFunctionWithString("OnCheckPhoneLoginFailed",err);
                    }
                    @Override
                    public void onSuccess(String sdkUrl) {
                        callLuaGlobalFunctionWithString("OnCheckPhoneLoginSuccess","");
                    }
                }
        );
    }

    // 账号登录
    public static void loginByMobile(String phonenumber,String password,String isSave) {
        // For example, an accepted call at 10000 ms blocks a call at 11500 ms, whose gap of 1500
        // is under 2000, while a call at 12100 ms proceeds. Blocked calls return with no Lua
        // callback.
        if (System.currentTimeMillis() - time_loginByMobile < 2000) {
            return;
        }
        time_loginByMobile = System.currentTimeMillis();
        LoginHelper.getInstance().login_account(phonenumber, password,
                new LoginCallback() {
                    @Override
                    public void onLoginFailed(String err) {
                        callLuaGlobalFunctionWithString("OnLoginFailedCallBack", "");
                    }

                    @Override
                    public void onLoginSuccess(JSONObject obj) {
                        try {
                            if( obj.getInt("code") != 0 && obj.getString("message") != null){
                                // Code 309 with a message goes to OnLoginCheckCallBack instead of
                                // the failure callback.
                                if( obj.getInt("code") == 309 ) {
                                    callLuaGlobalFunctionWithString("OnLoginCheckCallBack", obj.getString("message"));
                                } else {
                                    callLuaGlobalFunctionWithString("OnLoginFailedCallBack", obj.getString("message"));
                                }
                            } else if( obj.getInt("code") == 0){
                                JSONObject data = obj.getJSONObject("data");
                                String user_id = data.getString("user_id");
                                // data.type must be present as an int, or JSONException stops the
                                // handler before OnLoginCallBack.
                                int type =  data.getInt("type");
                                String token =  data.getString("token");
                                // Unlike the guest format, the phone number fills the fourth field
                                // and the fifth is 1. Phone "555" with user "42" gives
                                // "42|1.2|7|555|1|0|t".
                                String info = user_id + "|" + myActivity.getAppVersionName(myActivity) + "|" + LoginHelper.getInstance().getAppChannel() + "|" + phonenumber + "|1|0|" + token;
                                // 保留
                                if (isSave.equals("1")) {
                                    // Credentials are saved only when isSave equals "1". A null
                                    // isSave throws NullPointerException here, after the server
                                    // has already accepted the login.
                                    Cocos2dxHelper.setStringForKey("android_phonenumber", phonenumber);
                                    Cocos2dxHelper.setStringForKey("android_password", password);
                                }
                                callLuaGlobalFunctionWithString("OnLoginCallBack", info);
                            } else {
                                callLuaGlobalFunctionWithString("OnLoginFailedCallBack", "Unknown error:"+106);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    // 验证码登录
    public static void phoneLogin(String phonenumber,String code,String is_new) {
        // Shares the same 2000 ms throttle and timestamp as loginByMobile, so each blocks the
        // other.
        if (System.currentTimeMillis() - time_loginByMobile < 2000) {
            return;
        }
        time_loginByMobile = System.currentTimeMillis();
        LoginHelper.getInstance().phone_login(phonenumber, code,is_new,
                new LoginCallback() {
                    @Override
                    public void onLoginFailed(String err) {
                        callLuaGlobalFunctionWithString("OnLoginFailedCallBack", "");
                    }

                    @Override
                    public void onLoginSuccess(JSONObject obj) {
                        try {
                            if( obj.getInt("code") != 0 && obj.getString("message") != null){
                                callLuaGlobalFunctionWithString("OnLoginFailedCallBack", obj.getString("message"));
                            } else if( obj.getInt("code") == 0){
                                JSONObject data = obj.getJSONObject("data");
                                String user_id = data.getString("user_id");
                                int type =  data.getInt("type");
                                String token =  data.getString("token");
                                // The password comes from the server reply. Both values are stored
                                // on every successful login, with no save flag.
                                String password = data.getString("password");
                                String info = user_id + "|" + myActivity.getAppVersionName(myActivity) + "|" + LoginHelper.getInstance().getAppChannel() + "|" + phonenumber + "|1|0|" + token;
                                // 保留
                                Cocos2dxHelper.setStringForKey("android_phonenumber", phonenumber);
                                Cocos2dxHelper.setStringForKey("android_password", password);
                                callLuaGlobalFunctionWithString("OnLoginCallBack", info);
                            } else {
                                callLuaGlobalFunctionWithString("OnLoginFailedCallBack", "Unknown error:"+106);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    //获取手机登陆验证码
    public static void GetPhoneLoginCode(String accountNumber){
        // Reports through the same Lua function names and fallback code 202 as GetRegisterCode, so
        // both requests look the same to Lua.
        LoginHelper.getInstance().GetPhoneLoginCode(accountNumber,
                new ResultCallback() {
                    @Override
                    public void onFailed(String err) {
                        callLuaGlobalFunctionWithString("OnGetRegisterCodeFailed",err);
                    }

                    @Override
                    public void onSuccess(String sdkUrl) {
                        try {
                            JSONObject obj =  new JSONObject(sdkUrl);
                            if( obj.getInt("code") != 0 && obj.getString("message") != null){
                                callLuaGlobalFunctionWithString("OnGetRegisterCodeFailed",obj.getString("message"));
                            } else if( obj.getInt("code") == 0){
                                callLuaGlobalFunctionWithString("OnGetRegisterCodeSuccess","");
                            } else {
                                callLuaGlobalFunctionWithString("OnGetRegisterCodeFailed","Unknown error:"+202);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
        );
    }

    //获取验证码
    public static void GetRegisterCode(String accountNumber){
        // The success string is parsed as JSON and the shared code rule applies, with code 0
        // sending an empty OnGetRegisterCodeSuccess.
        LoginHelper.getInstance().GetRegisterCode(accountNumber,
                new ResultCallback() {
                    @Override
                    public void onFailed(String err) {
                        callLuaGlobalFunctionWithString("OnGetRegisterCodeFailed",err);
                    }

                    @Override
                    public void onSuccess(String sdkUrl) {
                        try {
                            JSONObject obj =  new JSONObject(sdkUrl);
                            if( obj.getInt("code") != 0 && obj.getString("message") != null){
                                callLuaGlobalFunctionWithString("OnGetRegisterCodeFailed",obj.getString("message"));
                            } else if( obj.getInt("code") == 0){
                                callLuaGlobalFunctionWithString("OnGetRegisterCodeSuccess","");
                            } else {
                                callLuaGlobalFunctionWithString("OnGetRegisterCodeFailed","Unknown error:"+202);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    //游客登录
    public static void NewGuestLogin() {
        // Same reply handling and "||0|0|" format as GuestLogin, but through LoginHelper's
        // login_newtourist call.
        LoginHelper.getInstance().login_newtourist(
                new LoginCallback() {
                    @Override
                    public void onLoginFailed(String err) {
                        callLuaGlobalFunctionWithString("OnLoginFailedCallBack", "");
                    }

                    @Override
                    public void onLoginSuccess(JSONObject obj) {
                        try {
                            if( obj.getInt("code") != 0 && obj.getString("message") != null){
                                callLuaGlobalFunctionWithString("OnLoginFailedCallBack", obj.getString("message"));
                            } else if( obj.getInt("code") == 0){
                                JSONObject data = obj.getJSONObject("data");
                                String user_id = data.getString("user_id");
                                String token =  data.getString("token");
                                callLuaGlobalFunctionWithString("OnLoginCallBack", user_id + "|" +  myActivity.getAppVersionName(myActivity) + "|" + LoginHelper.getInstance().getAppChannel() + "||0|0|" + token);
                            } else {
                                callLuaGlobalFunctionWithString("OnLoginFailedCallBack", "Unknown error:"+109);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    //绑定手机号码
    public static void NewBindMobileNumber(String code,String account,String password,String invitationCode){
        // A transport failure sends "bind error". Otherwise the shared code rule applies, using
        // the same Lua names as bindAccount.
        LoginHelper.getInstance().new_bind_mobile(code, account, password, invitationCode,
                new LoginCallback() {
                    @Override
                    public void onLoginFailed(String err) {
                        callLuaGlobalFunctionWithString("OnBindAccountFailed","bind error");
                    }

                    @Override
                    public void onLoginSuccess(JSONObject obj) {
                        try {
                            if( obj.getInt("code") != 0 && obj.getString("message") != null){
                                callLuaGlobalFunctionWithString("OnBindAccountFailed",obj.getString("message"));
                            } else if( obj.getInt("code") == 0){
                                callLuaGlobalFunctionWithString("OnBindAccountSuccess","");
                            } else {
                                callLuaGlobalFunctionWithString("OnBindAccountFailed","Unknown error:"+201);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    //获取电量
    public static int getBatteryLevel(){
        // Returns the raw level from the last broadcast, or 0 if none has arrived yet.
        return battery_level;
    }

    private String mState;
    private String mUid;

    public static void WxName()
    {

    }

    public static void WxIconUrl()
    {

    }

    public static void WxSex(){ }

    /**
     * Shows the message with a single OK button and no dismiss listener.
     */
    private static void showAlert(Context c, String info) {
        showAlert(c, info, null);
    }

    /**
     * Must be called on a thread with a looper, and c must be an activity context for the dialog
     * to attach. mHandler calls it with myActivity.
     */
    private static void showAlert(Context c, String info, DialogInterface.OnDismissListener onDismiss) {
        new AlertDialog.Builder(c)
                .setMessage(info)
                .setPositiveButton("确定", null)
                .setOnDismissListener(onDismiss)
                .show();
    }

    /**
     * Empty or null text does nothing. If the target package is missing, startActivity throws, and
     * the catch reports OnNoInstalledWhatsAppCallBack.
     */
    public void shareWhatsApp_text(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, content);
                intent.setType("text/plain");
                intent.setPackage("com.whatsapp");
                startActivity(intent);
            } catch (Exception e) { //未检测到应用
                //调用回调
                callLuaGlobalFunctionWithString("OnNoInstalledWhatsAppCallBack", "");
            }
        }
    }

    /**
     * Decodes the image, re-encodes it as JPEG at quality 100 and writes it to one fixed temporary
     * file in the app's external files directory. Each share overwrites that file. Any exception
     * along the way, not only a missing app, sends OnNoInstalledWhatsAppCallBack.
     */
    public void shareWhatsApp_image(String filePath) {
        try {
            Bitmap bitmap = getBitmapFromSDCard(filePath);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            File bitmapFile = new File(myActivity.getExternalFilesDir(null) + File.separator + "temporary_file.jpg");
            try {
                // createNewFile returns false when the file already exists, and the stream below
                // then truncates and rewrites it.
                bitmapFile.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(bitmapFile);
                fileOutputStream.write(os.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            }
            Uri contentUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentUri = FileProvider.getUriForFile(myActivity, myActivity.getPackageName() + ".fileprovider", bitmapFile);
            } else {
                contentUri = Uri.fromFile(bitmapFile);
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            if (contentUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                intent.setType("image/*");
            }
            intent.setPackage("com.whatsapp");
            startActivity(intent);
        } catch (Exception e) {
            //调用回调
            callLuaGlobalFunctionWithString("OnNoInstalledWhatsAppCallBack", "");
        }
    }
    /**
     * Works like shareWhatsApp_image but also puts the text in EXTRA_TEXT, so one send carries
     * both. A failure at any step sends OnNoInstalledWhatsAppCallBack.
     */
    public void shareWhatsApp_all(String content, String filePath) {
        try {
            Bitmap bitmap = getBitmapFromSDCard(filePath);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            File bitmapFile = new File(myActivity.getExternalFilesDir(null) + File.separator + "temporary_file.jpg");
            try {
                bitmapFile.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(bitmapFile);
                fileOutputStream.write(os.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            }
            Uri contentUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentUri = FileProvider.getUriForFile(myActivity, myActivity.getPackageName() + ".fileprovider", bitmapFile);
            } else {
                contentUri = Uri.fromFile(bitmapFile);
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            if (contentUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                // Declares both MIME types in one string for the combined share. The text/plain
                // branch below applies only if no URI was produced.
                intent.setType("image/*,text/plain");
            } else {
                intent.setType("text/plain");
            }
            intent.setPackage("com.whatsapp");
            startActivity(intent);
        } catch (Exception e) {
            //调用回调
            callLuaGlobalFunctionWithString("OnNoInstalledWhatsAppCallBack", "");
        }
    }
    /**
     * Returns null when the path does not exist. BitmapFactory.decodeFile itself also returns null
     * for a file it cannot decode.
     */
    private static Bitmap getBitmapFromSDCard(String filePath) {
        File imgFile = new File(filePath);

        if (imgFile.exists()) {
            return BitmapFactory.decodeFile(filePath);
        }
        return null;
    }

    /**
     * Step one of the purchase chain: record the order, keep the report URL, then look up the
     * product. GPay("coins_100", "A17", url) stores {"A17": "coins_100"}. A repeated order id
     * replaces its product.
     */
    public static void GPay(String id,String orderid,String url) {
        gp_map.put(orderid,id);
        myActivity.gp_url = url;
        myActivity.queryPurchases(id);
    }

    //查询商品
    private void queryPurchases(String item) {
        // Queries details for in-app products. The item's own entry decides the outcome; other
        // returned entries are only logged.
        List<String> skuList = new ArrayList<> ();
        skuList.add(item);
        skuList.add("xxxxxx");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("inapp");
        billingClient.querySkuDetailsAsync(
                params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        Log.e("querySkuDetailsAsync", "onSkuDetailsResponse code = " + billingResult.getResponseCode() + " ,  msg = " + billingResult.getDebugMessage() + " , skuDetailsList = " + skuDetailsList);
                        if(skuDetailsList != null && !skuDetailsList.isEmpty()){    // 是否获得商品
                            SkuDetails isExistItemSkuDetails = null;
                            for (SkuDetails skuDetails : skuDetailsList) {
                                // 此处就是获取到的商品信息
                                Log.e("querySkuDetailsAsync", "onSkuDetailsResponse skuDetails = " + skuDetails.toString());
                                // The last matching entry wins. Finding no match, or getting a
                                // null or empty list, sends "no merchandise" to Lua.
                                if (item.equals(skuDetails.getSku())) {
                                    isExistItemSkuDetails = skuDetails;
                                }
                            }
                            if (isExistItemSkuDetails != null) {
                                gooPay(isExistItemSkuDetails);
                            } else {
                                callLuaGlobalFunctionWithString("OnGooPayFailedCallBack", "no merchandise");
                            }

                        } else {
                            callLuaGlobalFunctionWithString("OnGooPayFailedCallBack", "no merchandise");
                        }
                    }
                }
        );
    }

    /**
     * The response code of launchBillingFlow is read but discarded. The user's choice arrives
     * later in purchasesUpdatedListener.
     */
    private void gooPay(SkuDetails skuDetails) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();

        // 调出支付页面
        billingClient.launchBillingFlow(myActivity, flowParams).getResponseCode();
    }

    /**
     * Consumes the purchase so the same product can be bought again. Only after consumption
     * succeeds is the order matched and reported to the server.
     */
    private void handlePurchase(Purchase purchase) {
            // 消耗已购买的商品
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                    Log.e("onConsumeResponse", "onConsumeResponse code = " + billingResult.getResponseCode() + " ,  msg = " + billingResult.getDebugMessage() + " , purchaseToken = " + s);
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // 处理消耗产品成功后的任何额外工作
                        String purchaseToken = purchase.getPurchaseToken();
                        String data = purchase.getSku();
                        String trade_id = "";
                        String package_name = myActivity.getPackageName();
                        // Reverse lookup from product id to order id; the first match ends the
                        // search. HashMap order is unspecified, so with two pending orders for the
                        // same product either one may be chosen.
                        for (String s1: gp_map.keySet()){
                            if (data.equals(gp_map.get(s1))) {
                                trade_id = s1;
                                break;
                            }
                        }
                        // Without a matching order nothing is reported, although the purchase has
                        // already been consumed. A match is removed before reporting so it cannot
                        // be reported twice.
                        if (!trade_id.equals("")) {
                            gp_map.remove(trade_id);
                            GPCallBack(myActivity.gp_url,trade_id,purchaseToken,data,package_name);
                        }
                    }
                }
            };

            billingClient.consumeAsync(consumeParams, listener);

    }

    /**
     * Sends the consumed purchase to the server at url through LoginHelper. On failure it reposts
     * itself through mHandler after 5000 ms and repeats on every failure, with no cap, until the
     * server answers with success.
     */
    public void GPCallBack(String url,String trade_id,String purchaseToken,String data,String package_name){
        LoginHelper.getInstance().GPCallBack(url,trade_id, purchaseToken, data, package_name,
                new ResultCallback() {
                    @Override
                    public void onFailed(String err) {
                        Log.d("GPCallBack-------","OnFailed");
                        // 商品已消耗，通知服务器失败时稍后重发，直到服务器收到
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                GPCallBack(url, trade_id, purchaseToken, data, package_name);
                            }
                        }, 5000);
                    }

                    @Override
                    public void onSuccess(String sdkUrl) {
                        Log.d("GPCallBack-------","OnSuccess");
                    }
                }
        );
    }

    /**
     * Revenue is attached, with currency "INR", only when revenue is above 0. A value of 0 or less
     * sends eventName with an empty map.
     */
    public static void afTrackEvent(String eventName, int revenue) {
        Map eventValue = new HashMap();
        if (revenue > 0) {
            eventValue.put("af_revenue", revenue);
            eventValue.put("af_currency", "INR");
        }
        MyApplication.afTrackEvent(eventName, eventValue);
    }

    // Charge
    public static void afPayTrackEvent(int revenue) {
        // Unlike afTrackEvent, always includes revenue and currency, even when revenue is 0.
        Map eventValue = new HashMap();
        eventValue.put("af_revenue", revenue);
        eventValue.put("af_currency", "INR");
        MyApplication.afPayTrackEvent(eventValue);
    }

    public static void GoogleReferrerEvent() {
        // Starts the referrer lookup on the stored activity, then calls facebookDeepLink, which
        // has an empty body.
        GoogleReferrerHelper.getIns().start(myActivity);
        facebookDeepLink();
    }

    public static void facebookDeepLink() {
    }

    // Facebook Event
    public static void facebookTrackEvent(String event) {
        // fb_description
        Bundle params = new Bundle();
        // Every event goes out under the fixed name fb_mobile_achievement_unlocked, and the
        // caller's string is carried in fb_description. fbLogger must already be set by onCreate,
        // or this throws NullPointerException.
        params.putString("fb_description", event);
        fbLogger.logEvent("fb_mobile_achievement_unlocked", params);
    }

    public static void facebookPayTrackEvent(int revenue) {
        Bundle params = new Bundle();
        params.putString("fb_currency", "INR");
        params.putString("fb_content_type", "product");
        // revenue is logged as the event's value to sum, with currency "INR" and content type
        // "product" as parameters.
        fbLogger.logEvent("fb_mobile_add_to_cart", revenue,params);
    }

    public static void googleFBTrackEvent(String param) {
    }

    /**
     * A cached profile under android_fbObject skips the Facebook dialog and logs in with its id
     * and email. With no cache, the login dialog is opened, and a successful result leads to
     * requestFBInfo.
     */
    public static void facebookLogin() {
        String fbObject = Cocos2dxHelper.getStringForKey("android_fbObject", "");
        // getStringForKey returns the given default "" when nothing is cached. Malformed cached
        // JSON is printed and nothing else happens.
        if (!fbObject.equals("")) {
            // 登录
            try {
                JSONObject obj = new JSONObject(fbObject);
                myActivity.FBLogin(obj.getString("id"),obj.getString("email"));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else {
            // 请求权限
            myActivity._fbCallback = CallbackManager.Factory.create();
            // The callback manager must be stored before the dialog opens, because
            // onActivityResult forwards the result through _fbCallback.
            LoginManager.getInstance().registerCallback(myActivity._fbCallback,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            myActivity.requestFBInfo();
                        }

                        // Cancel and error leave no Lua callback, so the game hears nothing for
                        // either.
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(FacebookException exception) {

                        }
                    });
            List<String> permissions = Arrays.asList(new String[]{"email","public_profile"});
            LoginManager.getInstance().logInWithReadPermissions(myActivity, permissions);

        }


    }

    /**
     * Fetches id, name, email and picture for the signed-in account, then caches a reduced profile
     * before logging in. A null object, meaning the request failed, does nothing.
     */
    private void requestFBInfo() {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,picture");
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if(object != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", object.getString("id"));
                        jsonObject.put("name", object.getString("name"));
                        // optString stores "" when the user did not grant email, so the cached
                        // profile always has an email key for facebookLogin to read.
                        jsonObject.put("email", object.optString("email"));
                        JSONObject pictureObject = object.optJSONObject("picture");
                        if (pictureObject != null) {
                            JSONObject pictureData = pictureObject.optJSONObject("data");
                            if (pictureData != null) {
                                jsonObject.put("icon", pictureData.getString("url"));

                            }
                        }

                        // Cached before FBLogin runs, so later facebookLogin calls skip the dialog
                        // even if this login fails.
                        Cocos2dxHelper.setStringForKey("android_fbObject", jsonObject.toString());

                       FBLogin(object.getString("id"),object.optString("email"));

                    } catch (JSONException e1) {
                        // Rethrows as unchecked, so a reply missing id or name ends in a
                        // RuntimeException in the callback.
                        throw new RuntimeException(e1);
                    }
                }
            }

        });

        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Same reply handling as the other logins. Success builds
     * "user_id|version|channel||5|0|token", where 5 in the fifth field sets it apart from the
     * guest value 0.
     */
    public void FBLogin(String id,String email){
        LoginHelper.getInstance().login_facebook(id,email,
                new LoginCallback() {
                    @Override
                    public void onLoginFailed(String err) {
                        callLuaGlobalFunctionWithString("OnLoginFailedCallBack", "");
                    }

                    @Override
                    public void onLoginSuccess(JSONObject obj) {
                        try {
                            if( obj.getInt("code") != 0 && obj.getString("message") != null){
                                callLuaGlobalFunctionWithString("OnLoginFailedCallBack", obj.getString("message"));
                            } else if( obj.getInt("code") == 0){
                                JSONObject data = obj.getJSONObject("data");
                                String user_id = data.getString("user_id");
                                String token =  data.getString("token");
                                callLuaGlobalFunctionWithString("OnLoginCallBack", user_id + "|" +  myActivity.getAppVersionName(myActivity) + "|" + LoginHelper.getInstance().getAppChannel() + "||5|0|" + token);
                            } else {
                                callLuaGlobalFunctionWithString("OnLoginFailedCallBack", "Unknown error:"+109);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }


    public static String AutoSortRum(String userdata,String dices,int answer_len,boolean is_sort) throws JSONException{
        // The cast keeps only the low eight bits, so values above 127 wrap around: 200 becomes
        // -56.
        byte answerLen = (byte)answer_len;
        ArrayList<String> cards = new ArrayList<String>();
        // userdata is a comma-separated card list, so "a,b,c" yields three cards. Consecutive
        // commas produce empty entries, and trailing empty entries are dropped by split.
        String[] items = userdata.split(",");
        for(int i=0; i < items.length; i++){
            cards.add(items[i]);
        }

        CGroupTool groupTool = new CGroupTool();
        CGroupTool grouped = groupTool.group(cards,dices, answerLen,is_sort);

        // Returns the string form of CGroupTool's grouping result for Lua to read.
        return grouped.getGroups().toString();
    }

    /**
     * Vibrates once for the given milliseconds at amplitude 255, the highest level. Devices
     * without a vibrator are skipped. VibrationEffect exists only from API 26.
     */
    public static void getVibration(int milliseconds){
        Vibrator vibrator = (Vibrator)myActivity.getSystemService(Context.VIBRATOR_SERVICE);
        boolean hasVibrator = vibrator.hasVibrator();
        if (hasVibrator) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, 255));
        }
    }


    /**
     * Lua-facing wrapper that shares plain text through the stored instance.
     */
    public static void shareTextApp(String shareText) {
        myActivity.shareTextxApp(shareText);
    }

    /**
     * Unlike shareWhatsApp_text, no package is set, so any app that accepts text/plain may handle
     * it. A failure is swallowed with no Lua callback.
     */
    public void shareTextxApp(String shareText) {
        if (!TextUtils.isEmpty(shareText)) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intent.setType("text/plain");
                startActivity(intent);
            } catch (Exception e) { //未检测到应用

            }
        }
    }

    public static boolean isDeviceInVpn() {
        return myActivity.checkDeviceInVPN();
    }

    /**
     * Reports a VPN when any interface is named "tun0" or "ppp0". Any exception while listing
     * interfaces is printed and gives false.
     */
    public boolean checkDeviceInVPN(){
        boolean vpnInUse = false;
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            for (NetworkInterface intf : Collections.list(niList)) {
                String intfName = intf.getName();

                if (intfName.equals("tun0") || intfName.equals("ppp0")) {
                    vpnInUse = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vpnInUse;
    }

}
