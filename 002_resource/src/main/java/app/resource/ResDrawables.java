package app.resource;

/**
 * Drawable resource IDs. A field named in camelCase reads the drawable file of its snake_case
 * name, so noNetworkImage is drawable/no_network_image.png.
 * The fields are static but not final, like those of the numbered classes beside this one.
 */
public abstract class ResDrawables {

  public static int noNetworkIcon = com.melrizo.player.R.drawable.no_network_icon;

  public static int noNetworkImage = com.melrizo.player.R.drawable.no_network_image;
}
