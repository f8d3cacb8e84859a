/*
 * A user entry extended with a shield id and time, converted to and from JSON by Gson, which
 * matches JSON keys to field names. parseJsonArrary reads an envelope object with count and result
 * keys into a ShieldUsers.
 */
package com.dalrotia.tata.libs.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

public class ShieldUser extends BaseUser implements Serializable {

    public Integer ShieldId = 0;
    public Long ShieldTime = 0L;

    public static ShieldUser parseJson(String json) {
        ShieldUser shieldUser;

        Gson gson = new Gson();
        shieldUser = gson.fromJson(json, ShieldUser.class);

        return shieldUser;
    }

    /**
     * Shape of the list response: the count and result keys of the JSON object map onto these
     * fields by name.
     */
    public class ShieldUsers {
        public Integer count;
        public ArrayList<ShieldUser> result;
    }

    @Override
    public String toJson() {
        String result = null;

        Gson gson = new Gson();
        result = gson.toJson(this);

        return result;
    }

    @Override
    public String toString() {
        return this.toJson();
    }

    public static ShieldUsers parseJsonArrary(String strResult) {
        Gson gson = new Gson();
        ShieldUsers bean = gson.fromJson(strResult, ShieldUsers.class);
        return bean;
    }
}
