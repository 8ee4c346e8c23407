/*
 * Gives fixed integer IDs names. Every value here begins 0x7f06, and its low four hex digits
 * repeat the field name's suffix, so color0355 holds 0x7f060355.
 */
package app.resource;

/**
 * The fields are not final, so they are read at run time and cannot serve as switch case labels.
 * Any code may also reassign them.
 */
public abstract class ColorIds {

  public static int color0355 = 0x7f060355;

  public static int color0022 = 0x7f060022;

  public static int color0039 = 0x7f060039;

  public static int color003e = 0x7f06003e;

  public static int color0080 = 0x7f060080;

  public static int color032d = 0x7f06032d;

  public static int color032e = 0x7f06032e;

  public static int color032f = 0x7f06032f;

  public static int color0330 = 0x7f060330;

  public static int color0331 = 0x7f060331;

  public static int color0332 = 0x7f060332;

  public static int color0333 = 0x7f060333;

  public static int color0334 = 0x7f060334;

  public static int color0335 = 0x7f060335;

  public static int color0345 = 0x7f060345;

  public static int color0346 = 0x7f060346;

  public static int color0347 = 0x7f060347;

  public static int color034a = 0x7f06034a;

  public static int color034b = 0x7f06034b;

  public static int color034c = 0x7f06034c;

  public static int color034d = 0x7f06034d;

  public static int color034e = 0x7f06034e;

  public static int color0350 = 0x7f060350;

  public static int color0351 = 0x7f060351;

  public static int color0352 = 0x7f060352;

  public static int color0353 = 0x7f060353;

  public static int color0354 = 0x7f060354;
}
