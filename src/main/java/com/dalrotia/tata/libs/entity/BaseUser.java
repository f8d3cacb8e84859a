/*
 * Maps user profile data to and from JSON with Gson, using the field names as JSON keys. Unlike
 * the org.json entities, malformed input makes Gson throw instead of returning null.
 */
package com.dalrotia.tata.libs.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

public class BaseUser implements Serializable {
    /**
     * Gson creates instances through this no-argument constructor, so the field initializers run
     * and keys missing from the JSON keep the defaults below.
     */
    public BaseUser() {
    }

    public String City = "";
    public String UserNick = "";
    public String UserIcon = "";
    public Integer Level = -10000;
    public Integer IsVerify = -10000;
    public String Gender = "";
    public Integer UserId = -10000;
    public Integer IsVip = -10000;
    public String Birthday = "";
    public String CongHao = "";
    public Double LonX = 0D;
    public Double LatY = 0D;
    public String GoodAt = "";
    public Integer IsPayChat = 0;
    public Integer IsQueen = 0;

    /**
     * Reads a JSON array of users; the TypeToken supplies the element type that generics erase.
     */
    public static ArrayList<BaseUser> parseJsonArray(String baseUsers) {
        Gson mGson = new Gson();
        ArrayList<BaseUser> mUsers = mGson.fromJson(baseUsers, new TypeToken<ArrayList<BaseUser>>() {
        }.getType());
        return mUsers;
    }

    public static BaseUser parseJson(String baseUser) {
        Gson mGson = new Gson();
        BaseUser mBaseUser = mGson.fromJson(baseUser, BaseUser.class);
        return mBaseUser;
    }

    public String toJson() {
        Gson mGson = new Gson();
        return mGson.toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
