/*
 * Names integer IDs whose values all begin 0x7f12. Each one is a public static int whose name
 * suffix equals the low four hex digits of its value. Nothing here computes or checks them; other
 * code reads the fields by name.
 */
package app.resource;

/**
 * Abstract and holding only static fields, so no instance is ever needed. Because the fields are
 * non-final, they are not compile-time constants: a caller's compiled code reads them at run time,
 * and they cannot appear as switch case labels.
 */
public abstract class StringIds {

  /**
   * Declaration order interleaves several ascending runs, starting with string0044, string0181 and
   * string01db, so the list is not sorted. Searching by name is the reliable way to find a field.
   */
  public static int string0044 = 0x7f120044;

  public static int string0181 = 0x7f120181;

  public static int string01db = 0x7f1201db;

  public static int string004e = 0x7f12004e;

  public static int string0184 = 0x7f120184;

  public static int string01dc = 0x7f1201dc;

  public static int string004f = 0x7f12004f;

  public static int string018c = 0x7f12018c;

  public static int string01dd = 0x7f1201dd;

  public static int string0050 = 0x7f120050;

  public static int string018d = 0x7f12018d;

  public static int string01de = 0x7f1201de;

  public static int string0055 = 0x7f120055;

  public static int string018e = 0x7f12018e;

  public static int string01e0 = 0x7f1201e0;

  public static int string0056 = 0x7f120056;

  public static int string0190 = 0x7f120190;

  public static int string01e1 = 0x7f1201e1;

  public static int string005b = 0x7f12005b;

  public static int string019a = 0x7f12019a;

  public static int string01e2 = 0x7f1201e2;

  public static int string005c = 0x7f12005c;

  public static int string019c = 0x7f12019c;

  public static int string01e6 = 0x7f1201e6;

  public static int string0073 = 0x7f120073;

  public static int string019d = 0x7f12019d;

  public static int string01e9 = 0x7f1201e9;

  public static int string0074 = 0x7f120074;

  public static int string019e = 0x7f12019e;

  public static int string01ea = 0x7f1201ea;

  public static int string0076 = 0x7f120076;

  public static int string019f = 0x7f12019f;

  /**
   * A worked check of the naming rule: string01eb holds 0x7f1201eb. Its low sixteen bits are
   * 0x01eb, which is 491 in decimal and has the same digits as the suffix.
   */
  public static int string01eb = 0x7f1201eb;

  public static int string0077 = 0x7f120077;

  public static int string01a0 = 0x7f1201a0;

  public static int string01f1 = 0x7f1201f1;

  public static int string0078 = 0x7f120078;

  public static int string01a1 = 0x7f1201a1;

  public static int string01f5 = 0x7f1201f5;

  public static int string0079 = 0x7f120079;

  public static int string01a2 = 0x7f1201a2;

  public static int string020d = 0x7f12020d;

  public static int string007c = 0x7f12007c;

  public static int string01a3 = 0x7f1201a3;

  public static int string021f = 0x7f12021f;

  public static int string007d = 0x7f12007d;

  public static int string01a4 = 0x7f1201a4;

  public static int string0230 = 0x7f120230;

  public static int string0080 = 0x7f120080;

  public static int string01a5 = 0x7f1201a5;

  public static int string0248 = 0x7f120248;

  public static int string0084 = 0x7f120084;

  public static int string01a6 = 0x7f1201a6;

  /**
   * string026f, string0270 and the later fields in this third run climb quickly, from 0x01db at
   * the top of the class to 0x0279 before the four-field groups begin.
   */
  public static int string026f = 0x7f12026f;

  public static int string0085 = 0x7f120085;

  public static int string01a7 = 0x7f1201a7;

  public static int string0270 = 0x7f120270;

  public static int string0086 = 0x7f120086;

  public static int string01a8 = 0x7f1201a8;

  public static int string0272 = 0x7f120272;

  public static int string0087 = 0x7f120087;

  public static int string01a9 = 0x7f1201a9;

  public static int string0273 = 0x7f120273;

  public static int string0088 = 0x7f120088;

  public static int string01ab = 0x7f1201ab;

  public static int string0274 = 0x7f120274;

  public static int string0089 = 0x7f120089;

  public static int string01ac = 0x7f1201ac;

  public static int string0275 = 0x7f120275;

  public static int string008b = 0x7f12008b;

  public static int string01ae = 0x7f1201ae;

  public static int string0277 = 0x7f120277;

  public static int string008c = 0x7f12008c;

  public static int string01b0 = 0x7f1201b0;

  public static int string0278 = 0x7f120278;

  public static int string008d = 0x7f12008d;

  public static int string01b3 = 0x7f1201b3;

  public static int string0279 = 0x7f120279;

  /**
   * From here each group grows to four fields by adding a lower run. That run starts at
   * string001c, the smallest suffix in the class.
   */
  public static int string001c = 0x7f12001c;

  public static int string008f = 0x7f12008f;

  public static int string01b4 = 0x7f1201b4;

  public static int string0280 = 0x7f120280;

  public static int string001d = 0x7f12001d;

  public static int string0090 = 0x7f120090;

  public static int string01b6 = 0x7f1201b6;

  public static int string0284 = 0x7f120284;

  public static int string001e = 0x7f12001e;

  public static int string00c9 = 0x7f1200c9;

  public static int string01b7 = 0x7f1201b7;

  public static int string0286 = 0x7f120286;

  public static int string0020 = 0x7f120020;

  public static int string00d2 = 0x7f1200d2;

  public static int string01b8 = 0x7f1201b8;

  /**
   * string0288 here and string0289 four lines on hold the two highest suffixes. Every value in the
   * class therefore lies between 0x7f12001c and 0x7f120289.
   */
  public static int string0288 = 0x7f120288;

  public static int string0021 = 0x7f120021;

  public static int string00d6 = 0x7f1200d6;

  public static int string01b9 = 0x7f1201b9;

  public static int string0289 = 0x7f120289;

  /**
   * Groups go back to three fields here, pairing the low run from string0022 upward with runs
   * starting at 0x00d9 and 0x01ba.
   */
  public static int string0022 = 0x7f120022;

  public static int string00d9 = 0x7f1200d9;

  public static int string01ba = 0x7f1201ba;

  public static int string0023 = 0x7f120023;

  public static int string00dd = 0x7f1200dd;

  public static int string01bb = 0x7f1201bb;

  public static int string0024 = 0x7f120024;

  public static int string00e0 = 0x7f1200e0;

  public static int string01bc = 0x7f1201bc;

  public static int string0026 = 0x7f120026;

  public static int string00e1 = 0x7f1200e1;

  public static int string01bd = 0x7f1201bd;

  public static int string0028 = 0x7f120028;

  public static int string00e2 = 0x7f1200e2;

  public static int string01be = 0x7f1201be;

  public static int string0029 = 0x7f120029;

  /**
   * Suffixes are sparse: near here the run has 0x00e4 and then 0x00e6, with no field for 0x00e5.
   * Adding one to an ID can give a number no field holds.
   */
  public static int string00e3 = 0x7f1200e3;

  public static int string01c8 = 0x7f1201c8;

  public static int string002a = 0x7f12002a;

  public static int string00e4 = 0x7f1200e4;

  public static int string01c9 = 0x7f1201c9;

  public static int string002b = 0x7f12002b;

  public static int string00e6 = 0x7f1200e6;

  public static int string01ca = 0x7f1201ca;

  public static int string002c = 0x7f12002c;

  public static int string00e7 = 0x7f1200e7;

  public static int string01cb = 0x7f1201cb;

  public static int string002e = 0x7f12002e;

  public static int string00e8 = 0x7f1200e8;

  public static int string01cc = 0x7f1201cc;

  public static int string002f = 0x7f12002f;

  public static int string00e9 = 0x7f1200e9;

  public static int string01cd = 0x7f1201cd;

  public static int string0030 = 0x7f120030;

  public static int string00ea = 0x7f1200ea;

  public static int string01ce = 0x7f1201ce;

  public static int string0031 = 0x7f120031;

  public static int string00ee = 0x7f1200ee;

  public static int string01cf = 0x7f1201cf;

  public static int string0032 = 0x7f120032;

  public static int string0100 = 0x7f120100;

  /**
   * Each field starts with its stated value when the class is initialised. Nothing here reassigns
   * it, so any different value seen later came from an assignment elsewhere.
   */
  public static int string01d0 = 0x7f1201d0;

  public static int string0033 = 0x7f120033;

  public static int string0117 = 0x7f120117;

  public static int string01d1 = 0x7f1201d1;

  public static int string0036 = 0x7f120036;

  public static int string0118 = 0x7f120118;

  public static int string01d2 = 0x7f1201d2;

  public static int string0039 = 0x7f120039;

  public static int string011b = 0x7f12011b;

  public static int string01d3 = 0x7f1201d3;

  public static int string003a = 0x7f12003a;

  public static int string013e = 0x7f12013e;

  public static int string01d5 = 0x7f1201d5;

  public static int string003b = 0x7f12003b;

  public static int string017d = 0x7f12017d;

  public static int string01d6 = 0x7f1201d6;

  public static int string003c = 0x7f12003c;

  public static int string017e = 0x7f12017e;

  public static int string01d8 = 0x7f1201d8;

  public static int string003d = 0x7f12003d;

  /**
   * The last group ends at string01d9. Since every field's suffix is distinct, no two IDs in this
   * class are equal, and the shared 0x7f12 start keeps them apart from every other class in this
   * package.
   */
  public static int string0180 = 0x7f120180;

  public static int string01d9 = 0x7f1201d9;
}
