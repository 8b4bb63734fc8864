/*
 * Describes one entry in the home menu. It holds a name as an int, an optional drawable resource
 * for the icon, a badge count, a "new" flag and a click handler. Instances are made only through
 * the newItem factories.
 */
package id.paprika.paprika.api.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

public class HomeMenu extends PaprikaObject {
    private int name;
    private Integer icon;
    private int badgeCount;
    private boolean newMenu;
    private View.OnClickListener onClickListener;

    /**
     * Three factories share one private constructor. Only the int overload sets a badge count and
     * only the boolean overload sets newMenu, so each entry has at most one of them, and the other
     * stays at 0 or false.
     */
    public static HomeMenu newItem(int name, Integer icon, View.OnClickListener onClickListener) {
        return new HomeMenu(name, icon, 0, false, onClickListener);
    }

    public static HomeMenu newItem(int name, Integer icon, int newCount, View.OnClickListener onClickListener) {
        return new HomeMenu(name, icon, newCount, false, onClickListener);
    }

    public static HomeMenu newItem(int name, Integer icon, boolean newMenu, View.OnClickListener onClickListener) {
        return new HomeMenu(name, icon, 0, newMenu, onClickListener);
    }

    private HomeMenu(int name, Integer icon, int badgeCount, boolean newMenu, View.OnClickListener onClickListener) {
        this.name = name;
        this.icon = icon;
        this.badgeCount = badgeCount;
        this.newMenu = newMenu;
        this.onClickListener = onClickListener;
    }

    public int getName() {
        return name;
    }

    public void setName(int name) {
        this.name = name;
    }

    /**
     * Returns null when no icon resource was given. Otherwise it resolves the resource id through
     * ContextCompat, which works across API levels.
     */
    public Drawable getIcon(Context context) {
        if (icon != null) {
            return ContextCompat.getDrawable(context, icon);
        }

        return null;
    }

    public void setIcon(Integer icon) {
        this.icon = icon;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public boolean isNewMenu() {
        return newMenu;
    }

    public void setNewMenu(boolean newMenu) {
        this.newMenu = newMenu;
    }
}
