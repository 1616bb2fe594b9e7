/*
 * Downloads an image from a URL on the application's shared executor and decodes it into a Bitmap.
 * The Bitmap is then posted to the ImageView's UI thread, where it is set and the view made
 * visible. A failed download or decode leaves the view untouched.
 */
package com.bravano.vvportal.epubx.pretreat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bravano.vvportal.VVPApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Loads an image over HTTP in the background and shows it in an ImageView. */
public class WebImageLoader {

    public void load(final String url, final ImageView view) {
        VVPApplication.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; null means the request failed or the bytes did not
                // decode, so nothing is posted.
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                // View.post moves the update onto the UI thread, the only thread allowed to touch
                // the view.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(bitmap);
                        view.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Returns null on IOException, logged at info level; the stream is closed and the connection
     * disconnected on every path.
     */
    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.i("WebImageLoader", e.toString());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
