/*
 * Names two integer IDs, both beginning 0x7f09, each suffix matching its value.
 */
package app.resource;

public abstract class InterpolatorIds {

  public static int interpolator0002 = 0x7f090002;

  public static int interpolator0003 = 0x7f090003;
}
