/*
 * Calls AppActivity's device, screen and sharing methods as Lua does and checks their effects
 * through Robolectric shadows: started intents, results fed back into the activity, toasts, system
 * services, files written under the app's files directory, and the Lua calls that follow. Tests
 * that need a second activity build it from the intent the app started, and results are delivered
 * with receiveResult so the app's own result handling runs.
 */
package com.rr.stiff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.app.AppActivity;
import com.config.lb.ImagePicker;
import com.config.lb.WebViewFull;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/** Device, screen and sharing calls, as Lua makes them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest extends AppHarness {

    /**
     * Checks that the app started WebViewFull for result with request code 101, builds that
     * activity from the same intent, and returns the WebView it set as the first child of its
     * content view.
     */
    private WebView openWebView(ShadowActivity.IntentForResult started) {
        assertEquals(101, started.requestCode);
        assertEquals(WebViewFull.class.getName(), started.intent.getComponent().getClassName());
        Activity web = Robolectric.buildActivity(WebViewFull.class, started.intent).setup().get();
        return (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Sends a Back key-down to the activity hosting the WebView, which decides whether to go back
     * in the page or finish.
     */
    private static void pressBack(WebView webView) {
        ((Activity) webView.getContext()).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Writes an 8 by 8 PNG into the app's files directory; its pixels do not matter, only that it
     * is a readable image whose bytes can be compared.
     */
    private File imageFile(String name) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void webViewShowsThePageAndItsClosingReachesLua() throws Exception {
        AppActivity.openWebviewFull("https://example.com/a", "0");
        // Taken before the second page is opened, so this intent is the one whose result is fed
        // back at the end.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        WebView page = openWebView(started);
        assertEquals("https://example.com/a", shadowOf(page).getLastLoadedUrl());
        // With back history, Back steps the page back once and leaves the activity open.
        shadowOf(page).setCanGoBack(true);
        pressBack(page);
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(((Activity) page.getContext()).isFinishing());

        AppActivity.openWebviewH5("https://example.com/b");
        WebView closable = openWebView(shadowOf(activity).getNextStartedActivityForResult());
        // This page has no back history, so Back finishes its activity.
        pressBack(closable);
        assertTrue(((Activity) closable.getContext()).isFinishing());

        // A result for the full-screen page, even a cancel with no data, makes the app tell Lua
        // the web view closed.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("OnCloseWebviewH5CallBack()", nextLua());
    }

    @Test
    public void qrCodeIsSavedAndDecodesBack() throws Exception {
        // The QR image is written under the app's files directory with the given name, and Lua
        // receives that name.
        AppActivity.saveGenerateQR("https://example.com/x", "qr.png");
        assertEquals("OnGenerateQRCallBack(qr.png)", nextLua());

        Bitmap png = BitmapFactory.decodeFile(activity.getFilesDir() + "/qr.png");
        assertEquals(340, png.getWidth());
        assertEquals(340, png.getHeight());
        int[] pixels = new int[340 * 340];
        png.getPixels(pixels, 0, 340, 0, 0, 340, 340);
        // ZXing reads the saved pixels back to the URL, proving the 340 by 340 PNG holds a valid
        // code and not just an image of that size.
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(340, 340, pixels)));
        assertEquals("https://example.com/x", new QRCodeReader().decode(bitmap).getText());
    }

    @Test
    public void clipboardRoundTrip() throws Exception {
        AppActivity.getTextToClipboard();
        // With nothing copied yet, reading the clipboard sends Lua nothing.
        assertLuaQuiet();

        AppActivity.copyToClipboard("hello");
        AppActivity.getTextToClipboard();
        assertEquals("OnGetTextToClipboardCallBack(hello)", nextLua());
    }

    @Test
    public void emulatorFileWarnsAndKillsTheProcess() throws Exception {
        // checkEmulator takes comma-separated paths; none of these exists, so no toast appears.
        AppActivity.checkEmulator("/no/such/file");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        File qemu = new File(activity.getFilesDir(), "qemu_pipe");
        qemu.createNewFile();
        // One existing path in the list is enough to trigger the warning toast.
        AppActivity.checkEmulator("/no/such/file," + qemu);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unknown error:105", ShadowToast.getTextOfLatestToast());
        // The process kill comes after the toast, so the test waits 2.5 s of wall time and drains
        // the main looper before checking it.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void pickedImageIsCopiedForLuaAndOtherResultsLeftAlone() throws Exception {
        File picked = imageFile("picked.png");
        Intent image = new Intent().setData(Uri.fromFile(picked));
        Intent pick = new Intent(Intent.ACTION_PICK);
        // Two requests are opened by hand, one with the picker's request code and one with the web
        // view's code 101, to see how each result is routed.
        activity.startActivityForResult(pick, ImagePicker.REQUEST_CODE_PICK_IMAGE);
        Intent web = new Intent();
        activity.startActivityForResult(web, 101);

        // Each result sends OnCloseWebviewH5CallBack whatever its request code; an OK result
        // carrying an image under code 101 is not treated as a pick.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(web, Activity.RESULT_OK, image);
        assertEquals("OnCloseWebviewH5CallBack()", nextLua());
        assertEquals("OnCloseWebviewH5CallBack()", nextLua());
        // Nothing else follows those two results, so no image was copied.
        assertLuaQuiet();

        // A successful pick sends the close callback first and then OnImagePickerCallBack with the
        // path of a copy inside the files directory, byte for byte equal to the picked file.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, image);
        assertEquals("OnCloseWebviewH5CallBack()", nextLua());
        String copied = nextLua().replaceAll("OnImagePickerCallBack\\((.*)\\)", "$1");
        assertTrue(copied.startsWith(activity.getFilesDir().getPath()));
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File(copied).toPath()));
    }

    @Test
    public void whatsAppGetsTheTextTheImageOrBoth() throws Exception {
        String image = imageFile("share.png").getPath();

        // With only text, the send intent targets the com.whatsapp package and carries EXTRA_TEXT.
        AppActivity.openWhatsApp("hi", "");
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("com.whatsapp", text.getPackage());
        assertEquals("hi", text.getStringExtra(Intent.EXTRA_TEXT));

        // With only an image, the stream is a content URI under the app's own file provider
        // authority, and no text extra is added.
        AppActivity.openWhatsApp("", image);
        Intent picture = shadowOf(activity).getNextStartedActivity();
        Uri stream = picture.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString(), stream.toString().startsWith("content://com.rr.stiff.fileprovider/"));
        assertNull(picture.getStringExtra(Intent.EXTRA_TEXT));

        // With both, the text is added and the same file yields the same content URI as before.
        AppActivity.openWhatsApp("hi", image);
        Intent both = shadowOf(activity).getNextStartedActivity();
        assertEquals("hi", both.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(stream, both.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void sharingAndOpeningLinks() {
        // shareTextApp sends the text as ACTION_SEND; openURL views the link directly, while
        // openBrowser wraps the view intent in a chooser that carries it as EXTRA_INTENT.
        AppActivity.shareTextApp("join me");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("join me", share.getStringExtra(Intent.EXTRA_TEXT));

        AppActivity.openURL("https://example.com/u");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/u", view.getDataString());

        AppActivity.openBrowser("https://example.com/b");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.com/b", target.getDataString());
    }

    @Test
    public void storagePermissionAskedThenGrantedOrDenied() throws Exception {
        // Without the storage grant the app asks for permissions, write-external-storage among
        // them.
        AppActivity.checkApplyPermission();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Answering request code 1 with denials makes the app show a toast asking for the storage
        // permission.
        activity.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Please allow your storage permission", ShadowToast.getTextOfLatestToast());

        // Once the permission is held, checkApplyPermission answers Lua with
        // OnCheckApplyPermissionCallBack.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppActivity.checkApplyPermission();
        assertEquals("OnCheckApplyPermissionCallBack()", nextLua());
    }

    @Test
    public void deviceState() throws Exception {
        // The level comes from the battery broadcast, which is delivered only once the main looper
        // runs, hence the idle before reading.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(57, AppActivity.getBatteryLevel());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // isWifi follows the active network's type: Wi-Fi gives true, mobile gives false.
        assertTrue(AppActivity.isWifi());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(AppActivity.isWifi());

        // In this test environment the local IP comes back as 0.0.0.0.
        assertEquals("0.0.0.0", AppActivity.getLocalIpAddress());
        boolean tunnel = false;
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            tunnel |= nif.getName().equals("tun0") || nif.getName().equals("ppp0");
        }
        // The expected value is worked out from the same NetworkInterface list the JVM reports:
        // true when an interface is named tun0 or ppp0.
        assertEquals(tunnel, AppActivity.isDeviceInVpn());

        // The length passed in reaches the vibrator unchanged, 300 ms here.
        AppActivity.getVibration(300);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());

        // GoBackMySelf starts AppActivity itself.
        AppActivity.GoBackMySelf();
        assertEquals(AppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
