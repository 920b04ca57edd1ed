/*
 * Holds only the ReflectFiled annotation, kept at run time and allowed on fields alone, so
 * reflective code can read each field's value string.
 */
package com.netease.yunxin.nertc.nertcvideocall.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class ReflectUtils {

  /**
   * Names a field for code that sets it by reflection.
   */
  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.FIELD)
  public @interface ReflectFiled {
    String value();
  }
}
