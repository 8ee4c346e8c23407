/*
 * Names integer IDs that all begin 0x7f08. The low four hex digits of each value equal the field
 * name's suffix, so drawable01e0 is 0x7f0801e0.
 */
package app.resource;

/**
 * The fields are plain static ints, not constants, so each read fetches the current value and any
 * assignment elsewhere is seen by every reader.
 */
public abstract class DrawableIds {

  public static int drawable01e0 = 0x7f0801e0;

  public static int drawable01e9 = 0x7f0801e9;

  public static int drawable01ea = 0x7f0801ea;

  public static int drawable0252 = 0x7f080252;

  public static int drawable0256 = 0x7f080256;

  public static int drawable025a = 0x7f08025a;

  public static int drawable025b = 0x7f08025b;

  public static int drawable025e = 0x7f08025e;

  /**
   * Fields are not declared in numeric order: drawable007e follows drawable025e, and the run from
   * 01c7 to 01dc skips 01d8. Find an ID by its name, not by its position.
   */
  public static int drawable007e = 0x7f08007e;

  public static int drawable00fe = 0x7f0800fe;

  public static int drawable0102 = 0x7f080102;

  public static int drawable010f = 0x7f08010f;

  public static int drawable0113 = 0x7f080113;

  public static int drawable01c7 = 0x7f0801c7;

  public static int drawable01c8 = 0x7f0801c8;

  public static int drawable01c9 = 0x7f0801c9;

  public static int drawable01ca = 0x7f0801ca;

  public static int drawable01cb = 0x7f0801cb;

  public static int drawable01cc = 0x7f0801cc;

  public static int drawable01cd = 0x7f0801cd;

  public static int drawable01ce = 0x7f0801ce;

  public static int drawable01cf = 0x7f0801cf;

  public static int drawable01d0 = 0x7f0801d0;

  public static int drawable01d1 = 0x7f0801d1;

  public static int drawable01d2 = 0x7f0801d2;

  public static int drawable01d3 = 0x7f0801d3;

  public static int drawable01d4 = 0x7f0801d4;

  public static int drawable01d5 = 0x7f0801d5;

  public static int drawable01d6 = 0x7f0801d6;

  public static int drawable01d7 = 0x7f0801d7;

  public static int drawable01d9 = 0x7f0801d9;

  public static int drawable01da = 0x7f0801da;

  public static int drawable01db = 0x7f0801db;

  public static int drawable01dc = 0x7f0801dc;
}
