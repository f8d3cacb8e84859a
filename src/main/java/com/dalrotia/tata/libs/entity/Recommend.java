/*
 * Gson model of groups of recommended users, each group being a title with its list of users.
 */
package com.dalrotia.tata.libs.entity;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Groups of recommended users: {"list":[{"Title":..., "List":[user, ...]}, ...]}.
 */
public class Recommend {
    public ArrayList<Recommends> list;

    public static class Recommends {
        public String Title;
        public ArrayList<BaseUser> List;
    }

    /**
     * Field names must match the JSON keys exactly, including Title and List.
     */
    public static Recommend parseJsonArrary(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, Recommend.class);
    }
}
