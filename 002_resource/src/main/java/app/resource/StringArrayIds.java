package app.resource;

/**
 * String-array resource IDs, each the aapt-generated array of the same name.
 * The fields are static but not final, like those of the numbered classes beside this one.
 */
public abstract class StringArrayIds {

  public static int encodingOptions = com.melrizo.player.R.array.encodingOptions;

  public static int lineEndingOptions = com.melrizo.player.R.array.lineEndingOptions;

  public static int portTypeOptions = com.melrizo.player.R.array.portTypeOptions;

  public static int settingsMenu = com.melrizo.player.R.array.settingsMenu;
}
