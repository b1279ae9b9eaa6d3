package com.dortaria;

/**
 * These are custom permission names. Each string contains the application id com.dortaria.
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.dortaria.permission.C2D_MESSAGE";
    public static final String MESSAGE="com.dortaria.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE="com.dortaria.permission.MIPUSH_RECEIVE";
    public static final String dortaria="getui.permission.GetuiService.com.dortaria";
  }
}
