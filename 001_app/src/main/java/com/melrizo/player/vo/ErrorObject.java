package com.melrizo.player.vo;

/**
 * What the error panel shows: a text, an image (drawable, with icon as its small form), the network
 * block, or the admin-connected notice (a text made from count).
 */
public class ErrorObject {
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_NETWORK = 2;
    public static final int TYPE_ADMIN_CONNECTED = 3;

    public int type;
    public String text;
    public int drawable;
    public int icon;
    public int count;

    private ErrorObject(int type) {
        this.type = type;
    }

    public static ErrorObject createTextType(String text) {
        ErrorObject error = new ErrorObject(TYPE_TEXT);
        error.text = text;
        return error;
    }

    public static ErrorObject createImageType(int drawable, int icon) {
        ErrorObject error = new ErrorObject(TYPE_IMAGE);
        error.drawable = drawable;
        error.icon = icon;
        return error;
    }

    public static ErrorObject createNetworkType() {
        return new ErrorObject(TYPE_NETWORK);
    }

    public static ErrorObject createAdminConnected(int count) {
        ErrorObject error = new ErrorObject(TYPE_ADMIN_CONNECTED);
        error.count = count;
        return error;
    }

    public boolean isText() {
        return type == TYPE_TEXT || type == TYPE_ADMIN_CONNECTED;
    }

    public boolean isImage() {
        return type == TYPE_IMAGE;
    }

    public boolean isNetwork() {
        return type == TYPE_NETWORK;
    }
}
