package com.bravano.vvportal.api;

import java.util.HashMap;

/**
 * Form parameters of the API requests.
 */
public class ApiParams {

    public static HashMap<String, String> buildAuthKeyParams(int bookId, String userId, String token) {
        HashMap<String, String> params = new HashMap<>();
        params.put("book_id", String.valueOf(bookId));
        params.put("user_id", userId);
        params.put("token", token);
        return params;
    }
}
