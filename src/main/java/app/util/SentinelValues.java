/*
 * Holds five public, non-final float fields, each starting at -1.0f.
 */
package app.util;

public abstract class SentinelValues {

  //未设置值
  public static float unsetA = -1.0f;
  public static float unsetB = -1.0f;
  public static float unsetC = -1.0f;
  public static float unsetD = -1.0f;
  public static float unsetE = -1.0f;

}
