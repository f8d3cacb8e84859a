package com.dalrotia.tata.libs.utils;

/**
 * Distances between map positions.
 */
public class MapUtils {

    /**
     * The distance in metres between two points given as longitude, latitude.
     */
    public static double getDistance(double lonX1, double latY1, double lonX2, double latY2) {
        return Utility.gps2m(latY1, lonX1, latY2, lonX2);
    }
}
