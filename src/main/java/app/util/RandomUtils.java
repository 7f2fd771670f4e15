/*
 * Picks a pseudo-random int: randomInt(10) gives 0 through 9.
 */
package app.util;

public abstract class RandomUtils {

  public static int randomInt(int i) {
    return (int) (Math.random() * ((double) i));
  }

}
