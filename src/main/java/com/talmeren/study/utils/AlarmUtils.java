/*
 * Declares an empty class with no fields or methods.
 */
package com.talmeren.study.utils;

public class AlarmUtils {
}
