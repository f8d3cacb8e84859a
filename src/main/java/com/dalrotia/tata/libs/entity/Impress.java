package com.dalrotia.tata.libs.entity;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * A user's impression summary. Scores are ten times the shown value: 45 shows as 4.5.
 */
public class Impress {
    public Integer BeautyScore = 0;
    public Integer ServiceScore = 0;
    public ArrayList<String> Impress;// 印象标签

    public static Impress parseJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, Impress.class);
    }
}
