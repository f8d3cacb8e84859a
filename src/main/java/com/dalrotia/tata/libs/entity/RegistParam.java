package com.dalrotia.tata.libs.entity;

import com.google.gson.Gson;

/**
 * The start screen's parameters: the user counter and the weather.
 */
public class RegistParam {
    public long RealUser = 0;// 注册用户数
    public Weather Weather;

    public static RegistParam parseJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, RegistParam.class);
    }
}
