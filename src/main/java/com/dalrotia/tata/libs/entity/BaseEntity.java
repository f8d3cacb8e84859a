/*
 * Gives entity classes static helpers that turn loosely typed JSON values into typed fields by
 * parsing their toString text, returning null for null input.
 */
package com.dalrotia.tata.libs.entity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseEntity {

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Empty text also gives null; non-numeric text such as abc throws NumberFormatException, which
     * is not caught here. parseLong and parseDouble behave the same way.
     */
    protected static Integer parseInt(Object jsonValue) {
        if (jsonValue == null || jsonValue.toString().length() <= 0) {
            return null;
        }
        return Integer.parseInt(jsonValue.toString());
    }

    protected static Long parseLong(Object jsonValue) {
        if (jsonValue == null || jsonValue.toString().length() <= 0) {
            return null;
        }
        return Long.parseLong(jsonValue.toString());
    }

    /**
     * Any text other than true, in any letter case, gives false; unlike the numeric helpers there
     * is no empty-text check.
     */
    protected static Boolean parseBoolean(Object jsonValue) {
        if (jsonValue == null) {
            return null;
        }
        return Boolean.parseBoolean(jsonValue.toString());
    }

    protected static Double parseDouble(Object jsonValue) {
        if (jsonValue == null || jsonValue.toString().length() <= 0) {
            return null;
        }
        return Double.parseDouble(jsonValue.toString());
    }

    protected static String parseString(Object jsonValue) {
        if (jsonValue == null) {
            return null;
        }
        return jsonValue.toString();
    }

    /**
     * Parses with the shared yyyy-MM-dd HH:mm:ss pattern; text that does not match prints the
     * error and returns null.
     */
    protected static Date parseDate(Object jsonValue) {
        if (jsonValue == null) {
            return null;
        }
        Date result = null;
        try {
            result = dateFormat.parse(jsonValue.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

}
