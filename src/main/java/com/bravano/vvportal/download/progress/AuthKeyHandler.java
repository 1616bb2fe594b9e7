package com.bravano.vvportal.download.progress;

import com.bravano.vvportal.data.entity.book.BookDownloadInfo;
import com.bravano.vvportal.download.DownloadListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Reads the licence server's answer to getAuthKey: a refusal ({@code status} not 1) ends the
 * download with the server's message. No key is made or stored here.
 */
public class AuthKeyHandler {

    public static void handle(BookDownloadInfo info, String json, HashMap<String, String> params,
                              DownloadListener listener) throws JSONException {
        JSONObject answer = new JSONObject(json);
        if (answer.optInt("status") != 1) {
            listener.onDownloadFinished(info.bookId, false, answer.optString("message"));
        }
    }
}
