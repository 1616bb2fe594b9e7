package com.bravano.vvportal;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app: its background executor, its Volley queue, and what the screens share (the open
 * viewer, the book to reopen, the current module).
 */
public class VVPApplication extends Application {

    public static VVPApplication instance;

    public final ExecutorService executor = Executors.newCachedThreadPool();
    public int pendingBookId;
    public boolean reopenPending;
    public boolean viewerOpen;
    public int viewerBookId;
    public Module currentModule = new Module();
    private RequestQueue requestQueue;

    /** The part of the app in use: 4 is the question bank. */
    public static class Module {
        public int type;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public synchronized void addRequest(Request<?> request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }
}
