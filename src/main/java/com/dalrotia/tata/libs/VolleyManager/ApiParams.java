package com.dalrotia.tata.libs.VolleyManager;

import com.dalrotia.goddess.library.util.ApiUtils;

import java.util.HashMap;

/**
 * The form parameters of a POST request. Volley cannot form-encode a null value, so a null value
 * is not kept in the map (the sign is null too when no secret is available).
 */
public class ApiParams extends HashMap<String, String> {

    public ApiParams with(String key, String value) {
        put(key, value);
        return this;
    }

    @Override
    public String put(String key, String value) {
        if (value == null) {
            return remove(key);
        }
        return super.put(key, value);
    }

    /**
     * Adds v, token, timestamp and the sign over the current entries, so it must come after the
     * last with().
     */
    public void AddSign() {
        ApiUtils.packagingArgument(this);
    }
}
