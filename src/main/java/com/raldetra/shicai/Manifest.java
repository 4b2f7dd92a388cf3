/*
 * Holds the app's custom permission name as a string constant.
 */
package com.raldetra.shicai;

public final class Manifest { 
  public static final class permission { 
    public static final String shicai="getui.permission.GetuiService.com.raldetra.shicai";
  }
}
