/*
 * Shared bounds as mutable statics: height 50 to 250, weight 1 to 250.
 */
package com.belrovo.mydoctor.helper;

public class AppLimits {

    public static int minHeight = 50;
    public static int maxHeight = 250;
    public static int minWeight = 1;
    public static int maxWeight = 250;

}
