/*
 * Declares a public class with no fields or methods.
 */
package com.rentafen.huajun.shenqi;

public class BitmapUtils {
}
