/*
 * Checks that HttpRequester.connect reports an unreachable server through onFailed, and that
 * Md5Util.md5sum writes each byte as two hex digits.
 */
package com.rr.stiff;

import static org.junit.Assert.assertEquals;

import module.com.callback.ResultCallback;
import module.com.http.HttpRequester;
import module.com.http.Md5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The HTTP module's plain-URL request and its MD5 text. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {

    @Test
    public void plainUrlRequestReportsAnUnreachableServer() throws Exception {
        // A queue of one holds whichever callback fires; poll waits up to 10 s and returns null if
        // neither does, failing the assertion.
        BlockingQueue<String> heard = new ArrayBlockingQueue<>(1);
        HttpRequester.connect("http://127.0.0.1:1/", new ResultCallback() {
            @Override
            public void onFailed(String msg) {
                heard.add("failed");
            }

            @Override
            public void onSuccess(String msg) {
                heard.add("success");
            }
        });

        assertEquals("failed", heard.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void md5sumKeepsTheLeadingZeroOfEachByte() {
        // The expected digest has bytes below 0x10, written 00, 04 and 09, so dropping a leading
        // zero would make it shorter than 32 characters.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Util.md5sum(""));
    }
}
