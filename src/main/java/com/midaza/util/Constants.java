/*
 * Holds two public, mutable static strings that start out empty.
 */
package com.midaza.util;

public class Constants {
    public static String pic = "";
    public static String articleurl = "";
}
