/*
 * Names integer IDs whose values all begin 0x7f0d, with each field's suffix repeating the low four
 * hex digits of its value, as menu0047 holds 0x7f0d0047. Because the names all differ, no two
 * fields share a value.
 */
package app.resource;

/**
 * As in the other ID classes here, the fields are mutable static ints rather than constants. They
 * cannot be used as case labels in a switch, and they are read afresh each time.
 */
public abstract class MenuIds {

  public static int menu0047 = 0x7f0d0047;

  public static int menu0048 = 0x7f0d0048;

  public static int menu0049 = 0x7f0d0049;

  public static int menu0054 = 0x7f0d0054;

  public static int menu0055 = 0x7f0d0055;

  public static int menu0056 = 0x7f0d0056;

  public static int menu0057 = 0x7f0d0057;

  public static int menu0058 = 0x7f0d0058;

  public static int menu0059 = 0x7f0d0059;

  public static int menu005a = 0x7f0d005a;

  public static int menu005b = 0x7f0d005b;

  public static int menu005c = 0x7f0d005c;

  public static int menu005f = 0x7f0d005f;

  public static int menu0063 = 0x7f0d0063;

  public static int menu0066 = 0x7f0d0066;

  public static int menu0067 = 0x7f0d0067;

  /**
   * The order jumps from here: menu00b9 and menu00bf come after menu0067. Further down, values
   * rising from 0x001d and from 0x00c9 alternate, so neighbouring lines can differ widely in
   * value.
   */
  public static int menu00b9 = 0x7f0d00b9;

  public static int menu00bf = 0x7f0d00bf;

  public static int menu00c1 = 0x7f0d00c1;

  public static int menu00c2 = 0x7f0d00c2;

  public static int menu00c3 = 0x7f0d00c3;

  public static int menu00c4 = 0x7f0d00c4;

  public static int menu00c5 = 0x7f0d00c5;

  public static int menu00c6 = 0x7f0d00c6;

  public static int menu00c7 = 0x7f0d00c7;

  public static int menu00c8 = 0x7f0d00c8;

  public static int menu001d = 0x7f0d001d;

  public static int menu00c9 = 0x7f0d00c9;

  public static int menu001e = 0x7f0d001e;

  public static int menu00ca = 0x7f0d00ca;

  public static int menu001f = 0x7f0d001f;

  public static int menu00cb = 0x7f0d00cb;

  public static int menu0020 = 0x7f0d0020;

  public static int menu00cc = 0x7f0d00cc;

  public static int menu0021 = 0x7f0d0021;

  public static int menu00cd = 0x7f0d00cd;

  public static int menu0022 = 0x7f0d0022;

  public static int menu00cf = 0x7f0d00cf;

  public static int menu0023 = 0x7f0d0023;

  public static int menu00d0 = 0x7f0d00d0;

  public static int menu0025 = 0x7f0d0025;

  public static int menu00d1 = 0x7f0d00d1;

  /**
   * Suffixes span 0x001d to 0x00d2 but skip values such as 0024 and 00ce. Stepping from one ID to
   * another by arithmetic can therefore land on numbers no field holds.
   */
  public static int menu0035 = 0x7f0d0035;

  public static int menu00d2 = 0x7f0d00d2;

  public static int menu0036 = 0x7f0d0036;

  public static int menu0037 = 0x7f0d0037;

  public static int menu0038 = 0x7f0d0038;

  public static int menu0039 = 0x7f0d0039;

  public static int menu003a = 0x7f0d003a;

  public static int menu003b = 0x7f0d003b;

  public static int menu003c = 0x7f0d003c;

  public static int menu003d = 0x7f0d003d;

  public static int menu003e = 0x7f0d003e;

  public static int menu003f = 0x7f0d003f;

  public static int menu0040 = 0x7f0d0040;

  public static int menu0041 = 0x7f0d0041;

  public static int menu0042 = 0x7f0d0042;

  public static int menu0043 = 0x7f0d0043;

  public static int menu0044 = 0x7f0d0044;

  public static int menu0045 = 0x7f0d0045;

  public static int menu0046 = 0x7f0d0046;
}
