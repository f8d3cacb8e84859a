/*
 * Weather data for the start screen, filled by Gson from matching keys.
 */
package com.dalrotia.tata.libs.entity;

public class Weather {
    public String City;
    public String WeatherInfo;
    public String Temprature;
    public String Url;// 天气图标
}
