/*
 * Replaces the tail of a string with asterisks so that only its leading share shows, and the
 * output always keeps the input's length.
 */
package com.netease.yunxin.nertc.nertcvideocall.utils;

/**
 * Masks secrets for logs.
 */
public class InfoFilterUtils {

  private static final double DEFAULT_RATIO = 0.3;

  public static String subInfo(String info) {
    return subInfo(info, DEFAULT_RATIO);
  }

  /**
   * Keeps the leading share of the text given by ratio and masks the rest with '*'; null stays
   * null.
   */
  public static String subInfo(String info, double ratio) {
    if (info == null) {
      return null;
    }
    // The cast truncates toward zero: a 10-character input at 0.3 keeps 3, giving "abc*******"; a
    // ratio that makes keep negative or larger than the length makes substring throw.
    int keep = (int) (info.length() * ratio);
    StringBuilder builder = new StringBuilder(info.substring(0, keep));
    for (int i = keep; i < info.length(); i++) {
      builder.append('*');
    }
    return builder.toString();
  }
}
