/*
 * Describes one row of the "more" settings list. The row is a header, a plain item or a toggle, as
 * set by the type code. Each factory picks a private constructor that sets the type and only the
 * fields that kind uses, so a header has no icon or listener, and only toggle rows carry toggle
 * text and a ToggleSettingListener. Getters that take a Context resolve resource ids into strings,
 * drawables or colors on demand.
 */
package id.paprika.paprika.api.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

public class MoreSetting extends PaprikaObject {
    /**
     * Type codes returned by getType, one per constructor group.
     */
    public static final int TYPE_HEADER = 101;
    public static final int TYPE_ITEM = 102;
    public static final int TYPE_TOGGLE = 103;

    private int type;

    private int name;
    private Integer icon;
    private Integer color;

    private int toggleHeader;
    private int toggleDescription;
    private ToggleSettingListener toggleSettingListener;

    private View.OnClickListener onClickListener;
    private ItemSettingListener itemSettingListener;

    public static MoreSetting newHeader(int name) {
        return new MoreSetting(name);
    }

    /**
     * A plain item can carry either a fixed OnClickListener or an ItemSettingListener that
     * supplies its name and listener. These overloads set the first kind, and the
     * ItemSettingListener overload sets the second, which leaves onClickListener null.
     */
    public static MoreSetting newItem(int name, Integer icon, Integer color, View.OnClickListener onClickListener) {
        return new MoreSetting(name, icon, color, onClickListener);
    }

    public static MoreSetting newItem(int name, Integer icon, View.OnClickListener onClickListener) {
        return new MoreSetting(name, icon, onClickListener);
    }

    public static MoreSetting newItem(int name, Integer icon, ItemSettingListener listener) { return new MoreSetting(name, icon, listener); }

    /**
     * Toggle rows use toggleHeader and toggleDescription in place of name, so getName returns an
     * empty string for them.
     */
    public static MoreSetting newToogle(int toggleHeader, int toggleDesc, Integer icon, ToggleSettingListener toggleSettingListener) {
        return new MoreSetting(toggleHeader, toggleDesc, icon, toggleSettingListener);
    }

    private MoreSetting(int name) {
        type = TYPE_HEADER;
        this.name = name;
    }

    private MoreSetting(int name, Integer icon, Integer color, View.OnClickListener onClickListener) {
        type = TYPE_ITEM;
        this.name = name;
        this.color = color;
        this.icon = icon;
        this.onClickListener = onClickListener;
    }

    private MoreSetting(int name, Integer icon, View.OnClickListener onClickListener) {
        type = TYPE_ITEM;
        this.name = name;
        this.icon = icon;
        this.onClickListener = onClickListener;
    }

    private MoreSetting(int name, Integer icon, ItemSettingListener itemSettingListener) {
        type = TYPE_ITEM;

        this.name = name;
        this.icon = icon;

        this.itemSettingListener = itemSettingListener;
    }

    private MoreSetting(int toggleHeader, int toggleDescription, Integer icon , ToggleSettingListener toggleSettingListener) {
        type = TYPE_TOGGLE;
        this.toggleHeader = toggleHeader;
        this.toggleDescription = toggleDescription;
        this.icon = icon;
        this.toggleSettingListener = toggleSettingListener;
    }

    /**
     * A name of 0 means none was set, so it returns an empty string without a resource lookup. The
     * same rule applies to the toggle header and description.
     */
    public String getName(Context context) {
        return name != 0 ? context.getString(this.name) : "";
    }

    public Drawable getIcon(Context context) {
        if (icon != null) {
            return ContextCompat.getDrawable(context, icon);
        }

        return null;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * Resolves the color resource to an actual color int, or returns null when no color was given.
     * Only the four-argument newItem sets a color.
     */
    public Integer getColor(Context context) {
        if (color != null) {
            return ContextCompat.getColor(context, color);
        }

        return null;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getToggleHeader(Context context) {
        return toggleHeader != 0 ? context.getString(this.toggleHeader) : "";
    }

    public void setToggleHeader(int toggleHeader) {
        this.toggleHeader = toggleHeader;
    }

    public String getToggleDescription(Context context) {
        return toggleDescription != 0 ? context.getString(this.toggleDescription) : "";
    }

    public void setToggleDescription(int toggleDescription) {
        this.toggleDescription = toggleDescription;
    }

    public int getType() {
        return type;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public ToggleSettingListener getToggleSettingListener() {
        return toggleSettingListener;
    }

    public ItemSettingListener getItemSettingListener() {
        return itemSettingListener;
    }

    public void setItemSettingListener(ItemSettingListener itemSettingListener) {
        this.itemSettingListener = itemSettingListener;
    }

    /**
     * Lets a toggle row set up its switch: handleSwitchState sets the switch's state, and
     * onItemClickListener supplies the row's click handler for that switch.
     */
    public interface ToggleSettingListener {
        View.OnClickListener onItemClickListener(SwitchCompat switchCompat);

        void handleSwitchState(SwitchCompat switchCompat);
    }

    public interface ItemSettingListener {
        String getSettingName();

        View.OnClickListener onClickListener();
    }
}
