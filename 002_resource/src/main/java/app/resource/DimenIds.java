/*
 * Names integer IDs that all begin 0x7f05, with each field's suffix matching the low four hex
 * digits of its value, as dimen0002 holds 0x7f050002.
 */
package app.resource;

/**
 * Suffixes run from 0x0002 to 0x0021 with gaps, such as 0008 through 000b. Values are therefore
 * not consecutive, and code must not step from one ID to the next by adding one.
 */
public abstract class DimenIds {

  public static int dimen0002 = 0x7f050002;

  public static int dimen0003 = 0x7f050003;

  public static int dimen0004 = 0x7f050004;

  public static int dimen0005 = 0x7f050005;

  public static int dimen0006 = 0x7f050006;

  public static int dimen0007 = 0x7f050007;

  public static int dimen000c = 0x7f05000c;

  public static int dimen000d = 0x7f05000d;

  public static int dimen000e = 0x7f05000e;

  public static int dimen000f = 0x7f05000f;

  public static int dimen0010 = 0x7f050010;

  public static int dimen0011 = 0x7f050011;

  public static int dimen0012 = 0x7f050012;

  public static int dimen0013 = 0x7f050013;

  public static int dimen0014 = 0x7f050014;

  public static int dimen0017 = 0x7f050017;

  public static int dimen0018 = 0x7f050018;

  public static int dimen0019 = 0x7f050019;

  public static int dimen001a = 0x7f05001a;

  public static int dimen001b = 0x7f05001b;

  public static int dimen001c = 0x7f05001c;

  public static int dimen001d = 0x7f05001d;

  public static int dimen001e = 0x7f05001e;

  public static int dimen001f = 0x7f05001f;

  public static int dimen0021 = 0x7f050021;
}
