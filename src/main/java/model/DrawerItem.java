/*
 * Plain data holder for one drawer row; the label colour starts as a dark grey, rgb 33, 33, 33,
 * until it is changed.
 */
package model;

import android.graphics.Color;

/**
 * One row of the navigation drawer: its label, detail and icon, and the label's colour.
 */
public class DrawerItem {
    public String title, subtitle;
    public int icon;
    public int color = Color.rgb(33, 33, 33);

    public DrawerItem(String title, String subtitle, int icon, int position) {
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
    }
}
