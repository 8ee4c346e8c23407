/*
 * Names integer IDs whose values all begin 0x7f0a. Each field is a public static int whose name
 * suffix repeats the low four hex digits of its value, so view0251 holds 0x7f0a0251.
 */
package app.resource;

/**
 * Only static, non-final fields, so the class carries no instance state. Every reader sees the
 * current value, any code may reassign one, and none can be a switch case label because none is a
 * constant expression.
 */
public abstract class ViewIds {

  /**
   * Fields come in interleaved groups drawn from separate ascending runs, here view00df, view0251,
   * view02b4 and view0352. The list is not sorted, so find a field by name, not by position.
   */
  public static int view00df = 0x7f0a00df;

  public static int view0251 = 0x7f0a0251;

  public static int view02b4 = 0x7f0a02b4;

  /**
   * view0352 holds the highest suffix in the class and view0040, further down, the lowest. All
   * values therefore lie from 0x7f0a0040 to 0x7f0a0352.
   */
  public static int view0352 = 0x7f0a0352;

  public static int view00e0 = 0x7f0a00e0;

  public static int view0252 = 0x7f0a0252;

  public static int view02bd = 0x7f0a02bd;

  public static int view00e2 = 0x7f0a00e2;

  public static int view0253 = 0x7f0a0253;

  public static int view02be = 0x7f0a02be;

  public static int view00e3 = 0x7f0a00e3;

  public static int view0254 = 0x7f0a0254;

  public static int view02bf = 0x7f0a02bf;

  public static int view00e4 = 0x7f0a00e4;

  public static int view0256 = 0x7f0a0256;

  public static int view02c1 = 0x7f0a02c1;

  public static int view00e5 = 0x7f0a00e5;

  public static int view0257 = 0x7f0a0257;

  /**
   * A worked check: view02d3 holds 0x7f0a02d3, whose low sixteen bits are 0x02d3, or 723 in
   * decimal, matching the name.
   */
  public static int view02d3 = 0x7f0a02d3;

  public static int view011b = 0x7f0a011b;

  public static int view025a = 0x7f0a025a;

  public static int view02d4 = 0x7f0a02d4;

  public static int view011c = 0x7f0a011c;

  public static int view025b = 0x7f0a025b;

  public static int view02d5 = 0x7f0a02d5;

  public static int view011d = 0x7f0a011d;

  public static int view025c = 0x7f0a025c;

  public static int view02d6 = 0x7f0a02d6;

  public static int view011f = 0x7f0a011f;

  public static int view025d = 0x7f0a025d;

  public static int view02d7 = 0x7f0a02d7;

  public static int view013a = 0x7f0a013a;

  public static int view025e = 0x7f0a025e;

  public static int view02de = 0x7f0a02de;

  public static int view013e = 0x7f0a013e;

  public static int view025f = 0x7f0a025f;

  public static int view02f9 = 0x7f0a02f9;

  public static int view014a = 0x7f0a014a;

  public static int view0260 = 0x7f0a0260;

  public static int view0301 = 0x7f0a0301;

  public static int view014f = 0x7f0a014f;

  public static int view0265 = 0x7f0a0265;

  public static int view0302 = 0x7f0a0302;

  public static int view015a = 0x7f0a015a;

  public static int view026e = 0x7f0a026e;

  /**
   * Runs have gaps: view0315, view0316 and view0317 are followed by view0319, with no 0318. Adding
   * one to an ID may yield a number that no field holds.
   */
  public static int view0315 = 0x7f0a0315;

  public static int view015b = 0x7f0a015b;

  public static int view0270 = 0x7f0a0270;

  public static int view0316 = 0x7f0a0316;

  public static int view015c = 0x7f0a015c;

  public static int view0285 = 0x7f0a0285;

  public static int view0317 = 0x7f0a0317;

  public static int view015f = 0x7f0a015f;

  public static int view0286 = 0x7f0a0286;

  public static int view0319 = 0x7f0a0319;

  public static int view0162 = 0x7f0a0162;

  public static int view0287 = 0x7f0a0287;

  public static int view031a = 0x7f0a031a;

  public static int view0163 = 0x7f0a0163;

  public static int view0293 = 0x7f0a0293;

  public static int view031b = 0x7f0a031b;

  public static int view016e = 0x7f0a016e;

  public static int view0294 = 0x7f0a0294;

  public static int view031c = 0x7f0a031c;

  public static int view0172 = 0x7f0a0172;

  public static int view0295 = 0x7f0a0295;

  public static int view031d = 0x7f0a031d;

  public static int view0195 = 0x7f0a0195;

  public static int view0296 = 0x7f0a0296;

  public static int view031e = 0x7f0a031e;

  public static int view01f4 = 0x7f0a01f4;

  public static int view0297 = 0x7f0a0297;

  public static int view031f = 0x7f0a031f;

  public static int view01f5 = 0x7f0a01f5;

  public static int view0298 = 0x7f0a0298;

  public static int view0320 = 0x7f0a0320;

  public static int view01fd = 0x7f0a01fd;

  public static int view0299 = 0x7f0a0299;

  public static int view0321 = 0x7f0a0321;

  /**
   * A new low run joins here at view0040, and groups widen to four fields, with each slot still
   * ascending within its own run.
   */
  public static int view0040 = 0x7f0a0040;

  public static int view01fe = 0x7f0a01fe;

  public static int view029a = 0x7f0a029a;

  public static int view0322 = 0x7f0a0322;

  public static int view0064 = 0x7f0a0064;

  public static int view022a = 0x7f0a022a;

  public static int view029b = 0x7f0a029b;

  public static int view0324 = 0x7f0a0324;

  public static int view006c = 0x7f0a006c;

  public static int view022b = 0x7f0a022b;

  public static int view029c = 0x7f0a029c;

  public static int view0326 = 0x7f0a0326;

  public static int view006d = 0x7f0a006d;

  public static int view022d = 0x7f0a022d;

  public static int view029d = 0x7f0a029d;

  public static int view0327 = 0x7f0a0327;

  public static int view006e = 0x7f0a006e;

  public static int view022e = 0x7f0a022e;

  public static int view029e = 0x7f0a029e;

  public static int view0328 = 0x7f0a0328;

  public static int view006f = 0x7f0a006f;

  public static int view0232 = 0x7f0a0232;

  public static int view029f = 0x7f0a029f;

  public static int view0329 = 0x7f0a0329;

  /**
   * view0070 ends the consecutive stretch from 006c to 0070, and the low run then leaps to 0x0085.
   * This is another reason not to assume adjacent fields differ by one.
   */
  public static int view0070 = 0x7f0a0070;

  public static int view0234 = 0x7f0a0234;

  public static int view02a0 = 0x7f0a02a0;

  public static int view032a = 0x7f0a032a;

  public static int view0085 = 0x7f0a0085;

  public static int view0235 = 0x7f0a0235;

  public static int view02a1 = 0x7f0a02a1;

  public static int view032b = 0x7f0a032b;

  public static int view0086 = 0x7f0a0086;

  public static int view0239 = 0x7f0a0239;

  public static int view02a2 = 0x7f0a02a2;

  public static int view032c = 0x7f0a032c;

  public static int view008c = 0x7f0a008c;

  public static int view023b = 0x7f0a023b;

  public static int view02a3 = 0x7f0a02a3;

  public static int view032d = 0x7f0a032d;

  public static int view008e = 0x7f0a008e;

  public static int view023c = 0x7f0a023c;

  public static int view02a4 = 0x7f0a02a4;

  public static int view032e = 0x7f0a032e;

  public static int view0091 = 0x7f0a0091;

  public static int view0242 = 0x7f0a0242;

  public static int view02a5 = 0x7f0a02a5;

  public static int view032f = 0x7f0a032f;

  public static int view0094 = 0x7f0a0094;

  public static int view0243 = 0x7f0a0243;

  public static int view02a6 = 0x7f0a02a6;

  /**
   * view0332 follows view032f, with 0330 and 0331 absent. The middle runs skip values in the same
   * way, so treat every ID as an opaque number.
   */
  public static int view0332 = 0x7f0a0332;

  public static int view0095 = 0x7f0a0095;

  public static int view0244 = 0x7f0a0244;

  public static int view02a7 = 0x7f0a02a7;

  public static int view0333 = 0x7f0a0333;

  public static int view0098 = 0x7f0a0098;

  public static int view0245 = 0x7f0a0245;

  public static int view02a8 = 0x7f0a02a8;

  public static int view0334 = 0x7f0a0334;

  /**
   * view00a5 jumps up from view0098, and the low run keeps rising until view00de near the end.
   */
  public static int view00a5 = 0x7f0a00a5;

  public static int view0246 = 0x7f0a0246;

  public static int view02a9 = 0x7f0a02a9;

  public static int view0336 = 0x7f0a0336;

  public static int view00bc = 0x7f0a00bc;

  public static int view0247 = 0x7f0a0247;

  public static int view02aa = 0x7f0a02aa;

  public static int view0337 = 0x7f0a0337;

  public static int view00bd = 0x7f0a00bd;

  public static int view0248 = 0x7f0a0248;

  public static int view02ab = 0x7f0a02ab;

  public static int view0338 = 0x7f0a0338;

  /**
   * Values never repeat. The names all differ, and each value is the fixed 0x7f0a prefix plus its
   * suffix. That prefix also differs from those of the other ID classes in this package, so an ID
   * here cannot equal one there.
   */
  public static int view00c7 = 0x7f0a00c7;

  public static int view0249 = 0x7f0a0249;

  public static int view02ac = 0x7f0a02ac;

  public static int view0339 = 0x7f0a0339;

  public static int view00ce = 0x7f0a00ce;

  public static int view024a = 0x7f0a024a;

  public static int view02ad = 0x7f0a02ad;

  public static int view033a = 0x7f0a033a;

  public static int view00cf = 0x7f0a00cf;

  public static int view024b = 0x7f0a024b;

  public static int view02ae = 0x7f0a02ae;

  public static int view033f = 0x7f0a033f;

  public static int view00d0 = 0x7f0a00d0;

  public static int view024c = 0x7f0a024c;

  public static int view02af = 0x7f0a02af;

  public static int view0343 = 0x7f0a0343;

  /**
   * Each field is set once, when the class is initialised, to the literal shown, and nothing in
   * the class changes it afterwards.
   */
  public static int view00d1 = 0x7f0a00d1;

  public static int view024d = 0x7f0a024d;

  public static int view02b0 = 0x7f0a02b0;

  public static int view0345 = 0x7f0a0345;

  public static int view00d2 = 0x7f0a00d2;

  public static int view024e = 0x7f0a024e;

  public static int view02b1 = 0x7f0a02b1;

  public static int view0346 = 0x7f0a0346;

  public static int view00d4 = 0x7f0a00d4;

  public static int view024f = 0x7f0a024f;

  public static int view02b2 = 0x7f0a02b2;

  public static int view0347 = 0x7f0a0347;

  public static int view00de = 0x7f0a00de;

  public static int view0250 = 0x7f0a0250;

  public static int view02b3 = 0x7f0a02b3;

  /**
   * view0348 closes the last group. The high run ends here below view0352, which sits back in the
   * first group, showing again that later lines do not mean larger values.
   */
  public static int view0348 = 0x7f0a0348;
}
