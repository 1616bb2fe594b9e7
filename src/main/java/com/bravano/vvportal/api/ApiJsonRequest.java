package com.bravano.vvportal.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A request to the API server with form parameters, answered as text (JSON). URLs of the
 * publisher's server are sent to {@link ApiClient#serverUrl}.
 */
public class ApiJsonRequest extends Request<String> {

    private static final String PUBLISHER_SERVER = "https://api.publisher.example";

    private final Response.Listener<String> listener;
    private final HashMap<String, String> params;

    public ApiJsonRequest(int method, String url, Response.Listener<String> listener,
                          Response.ErrorListener errorListener, HashMap<String, String> params) {
        super(method, url.startsWith(PUBLISHER_SERVER)
                ? ApiClient.serverUrl + url.substring(PUBLISHER_SERVER.length()) : url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
