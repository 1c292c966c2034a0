package com.belrovo.mydoctor.helper;

/**
 * These fields are not final, so a change anywhere affects every later reader.
 */
public class AppLimits {

    public static int shortLimit = 50;
    public static int longLimit = 250;
    public static int minValue = 1;
    public static int maxValue = 250;

}
