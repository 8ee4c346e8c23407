package app.resource;

/**
 * Resource IDs read in the R.type.name form, each the aapt-generated resource of the same name.
 * The fields are static but not final, like those of the numbered classes beside this one.
 */
public abstract class R {

  public abstract static class layout {

    public static int view_media_web_player = com.melrizo.player.R.layout.view_media_web_player;
  }
}
