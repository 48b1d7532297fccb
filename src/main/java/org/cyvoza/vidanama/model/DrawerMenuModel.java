package org.cyvoza.vidanama.model;

import android.graphics.drawable.Drawable;

/**
 * One entry of the drawer menu: a top-level item with a built icon drawable, or a category child
 * whose icon is an image URL.
 */
public class DrawerMenuModel {
    private int id;
    private String title;
    private Drawable iconRes;
    private String icon;

    public DrawerMenuModel(int id, String title, Drawable iconRes) {
        this.id = id;
        this.title = title;
        this.iconRes = iconRes;
    }

    public DrawerMenuModel(int id, String title, String icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIconRes() {
        return iconRes;
    }

    public String getIcon() {
        return icon;
    }
}
