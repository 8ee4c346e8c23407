/*
 * Names four integer IDs beginning 0x7f03; suffix 0003 is absent.
 */
package app.resource;

public abstract class LayoutIds {

  public static int layout0000 = 0x7f030000;

  public static int layout0001 = 0x7f030001;

  public static int layout0002 = 0x7f030002;

  public static int layout0004 = 0x7f030004;
}
