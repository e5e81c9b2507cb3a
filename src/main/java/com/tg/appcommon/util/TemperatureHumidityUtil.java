package com.tg.appcommon.util;

/**
 * Temperature unit conversion.
 */
public class TemperatureHumidityUtil {

    public static float celsiusToFahrenheit(float celsius) {
        return celsius * 9f / 5f + 32f;
    }

    public static float fahrenheitToCelsius(float fahrenheit) {
        return (fahrenheit - 32f) * 5f / 9f;
    }
}
