/*
 * Names two integer IDs, 0x7f110002 and 0x7f110003, each suffix matching its value.
 */
package app.resource;

public abstract class XmlIds {

  public static int xml0002 = 0x7f110002;

  public static int xml0003 = 0x7f110003;
}
