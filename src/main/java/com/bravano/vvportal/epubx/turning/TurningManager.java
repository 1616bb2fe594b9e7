package com.bravano.vvportal.epubx.turning;

import android.util.SparseArray;

/**
 * Keeps the listeners that show the current page's bookmark marker, each under a key.
 */
public class TurningManager {
    private final SparseArray<TurningListener> listeners = new SparseArray<>();

    public void register(int key, TurningListener listener) {
        listeners.put(key, listener);
    }

    public void unregister(int key) {
        listeners.remove(key);
    }

    public void updateBookmark(int key, boolean hasBookmark) {
        TurningListener listener = listeners.get(key);
        if (listener != null) {
            listener.setLeftBookmarkVisible(hasBookmark);
        }
    }

    public void release() {
        listeners.clear();
    }
}
