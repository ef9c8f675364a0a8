/*
 * Posts user-center forms on its own looper thread and hands each reply to a callback on the main
 * thread. A caller starts the thread, takes the handler from getNetworkHandler and sends it a
 * Message. That Message's data Bundle holds the form fields, and its what picks the path. The
 * handler copies the fields and the callback out of the message and queues the post on the same
 * thread. Once the post returns, it sends the result Bundle to the main looper.
 */
package com.zallelin.nologin.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zallelin.nologin.javabeans.HttpReturn;
import com.zallelin.nologin.ppg.utils.HttpJsonUtils2;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

// User-center requests: msg.what 1 phone code, 2 register, 3 login, 4 reset password, 6 email code; msg.obj's
// MyRunnable gets "request_code" and "http_return" (HttpReturn, null on failure) on the main thread.
public class ZallelinHandlerThread extends HandlerThread {
    public static final int LOGIN = 3;
    private static final String URL = "https://app.vendor.example/usercenter/";
    /**
     * Indexed by msg.what, so the request goes to URL + PATHS[what]: what 3 appends "user/login",
     * and what 1 and what 6 share one path.
     */
    private static final String[] PATHS = {null, "code/send", "user/register", "user/login", "user/resetPwd", null, "code/send"};
    private Handler networkHandler;

    public interface MyRunnable {
        void Run(Bundle data);
    }

    public ZallelinHandlerThread(String name) {
        super(name);
    }

    public Handler getNetworkHandler() {
        // Call this only after start(): getLooper() waits for the looper to be ready but returns
        // null on a thread that has not been started.
        if (networkHandler == null) {
            networkHandler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // These are read before posting because the Message is recycled once
                    // handleMessage returns.
                    final int what = msg.what;
                    final Bundle form = new Bundle(msg.getData());
                    final MyRunnable callback = (MyRunnable) msg.obj;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            for (String key : form.keySet()) {
                                params.add(new BasicNameValuePair(key, form.getString(key)));
                            }
                            final Bundle result = new Bundle();
                            result.putInt("request_code", what);
                            result.putSerializable("http_return", HttpJsonUtils2.doPostFormEncoded_Sync(URL + PATHS[what], params, HttpReturn.class));
                            // The callback runs on the main thread, so it may touch views.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.Run(result);
                                }
                            });
                        }
                    });
                }
            };
        }
        return networkHandler;
    }
}
