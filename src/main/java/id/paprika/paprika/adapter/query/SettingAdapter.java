/*
 * Shows a settings list with three kinds of row: header, menu item and toggle. The rows come from
 * two in-memory lists, one for guests and one for signed-in users. fetchData and getItemType both
 * check User.getCurrentUser() to choose a list, so positions index the same list that was
 * delivered. Each MoreSetting's type code selects which holder to inflate in
 * onCreateItemViewHolder and which cast bindSetting applies. The settings lists must be filled
 * through the add methods before the base adapter fetches.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.MoreSetting;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends PaprikaApiRecyclerAdapter {

  /**
   * There are two separate lists, so the same screen can show different rows depending on whether
   * a user is signed in.
   */
  private List<MoreSetting> guestSettings = new ArrayList<>();
  private List<MoreSetting> userSettings = new ArrayList<>();

  public SettingAdapter(Context context) {
    super(context);
  }

  public void addGuestSetting(MoreSetting setting) {
    guestSettings.add(setting);
  }

  public void addUserSetting(MoreSetting setting) {
    userSettings.add(setting);
  }

  /**
   * Adds one MoreSetting object to both lists, so the row appears for guests and for signed-in
   * users alike.
   */
  public void addSetting(MoreSetting setting) {
    addGuestSetting(setting);
    addUserSetting(setting);
  }

  @Override
  public void fetchData(int page, int pageSize, OnQueryFinishListener listener) {
    // Ignores page and pageSize and delivers the whole list at once. Nothing is fetched remotely.
    if (User.getCurrentUser() == null) {
      listener.success(guestSettings);
    } else {
      listener.success(userSettings);
    }
  }

  @Override
  public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
    SettingBaseViewHolder holder = null;
    // view types: 101 header, 102 item, 103 toggle
    switch (viewType) {
      case 101:
        View vHeader = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_setting_header, parent, false);
        holder = new SettingHeaderViewHolder(vHeader);
        break;
      case 102:
        View vItem = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_setting_body, parent, false);
        holder = new SettingItemViewHolder(vItem);
        break;
      case 103:
        View vToggle = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_setting_toggle, parent, false);
        holder = new SettingToogleViewHolder(vToggle);
        break;
    }
    return holder;
  }

  @Override
  protected void onBindErrorViewHolder(ErrorView errorViewHolder) {

  }

  @Override
  protected void onBindEmptyViewHolder(EmptyView emptyViewHolder) {

  }

  @Override
  protected int getItemType(int position) {
    // This makes the same signed-in check as fetchData, so a position refers to the list that was
    // handed to the listener.
    if (User.getCurrentUser() == null) {
      return guestSettings.get(position).getType();
    } else {
      return userSettings.get(position).getType();
    }
  }

  @Override
  public void onBindItemViewHolder(ItemViewHolder viewHolder, PaprikaObjectInterface object,
      int position) {
    bindSetting(viewHolder, (MoreSetting) object, position);
  }

  /**
   * The cast must agree with the holder that onCreateItemViewHolder built for the type getItemType
   * reported. For example, a type-102 setting always gets a SettingItemViewHolder. A type outside
   * 101 to 103 binds nothing.
   */
  public void bindSetting(ItemViewHolder holder, MoreSetting setting, int position) {
    switch (setting.getType()) {
      case 101:
        ((SettingHeaderViewHolder) holder).bind(setting);
        break;
      case 102:
        ((SettingItemViewHolder) holder).bind(setting);
        break;
      case 103:
        ((SettingToogleViewHolder) holder).bind(setting);
        break;
    }
  }

  /**
   * Shared supertype, so onCreateItemViewHolder can hold any of the three row holders in one
   * variable.
   */
  private class SettingBaseViewHolder extends ItemViewHolder {

    public SettingBaseViewHolder(View itemView) {
      super(itemView);
    }
  }

  protected class SettingHeaderViewHolder extends SettingBaseViewHolder {

    @BindView(R.id.item_setting_header_container)
    protected View headerContainer;
    @BindView(R.id.item_setting_header)
    protected TextView headerView;

    public SettingHeaderViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    /**
     * An empty name hides the title but keeps the row. For example, a header named "" still
     * occupies a position yet shows no text. Visibility is set in both branches because holders
     * are reused across rows.
     */
    public void bind(MoreSetting setting) {
      headerView.setText(setting.getName(SettingAdapter.this.getContext()));
      if (setting.getName(SettingAdapter.this.getContext()).isEmpty()) {
        headerView.setVisibility(View.GONE);
      } else {
        headerView.setVisibility(View.VISIBLE);
      }
    }
  }

  protected class SettingItemViewHolder extends SettingBaseViewHolder {

    @BindView(R.id.item_setting_menu_container)
    protected View itemContainer;
    @BindView(R.id.item_setting_menu)
    protected TextView itemView;
    @BindView(R.id.item_setting_menu_icon)
    protected ImageView iconView;

    public SettingItemViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    /**
     * Every property is reset in both branches, because a recycled holder would otherwise keep the
     * previous row's tint, icon or listener. A null color restores the default text color and
     * removes the icon filter.
     */
    public void bind(MoreSetting setting) {
      if (setting.getColor(SettingAdapter.this.getContext()) != null) {
        itemView.setTextColor(setting.getColor(SettingAdapter.this.getContext()));
        iconView.setColorFilter(setting.getColor(SettingAdapter.this.getContext()));
      } else {
        itemView.setTextColor(ContextCompat
            .getColor(SettingAdapter.this.getContext(), R.color.paprika_default_text_color));
        iconView.clearColorFilter();
      }
      if (setting.getIcon(SettingAdapter.this.getContext()) != null) {
        iconView.setImageDrawable(setting.getIcon(SettingAdapter.this.getContext()));
      } else {
        iconView.setImageDrawable(null);
      }
      // An ItemSettingListener, when present, supplies both the label and the click action,
      // overriding the setting's plain name and OnClickListener.
      if (setting.getItemSettingListener() == null) {
        itemView.setText(setting.getName(SettingAdapter.this.getContext()));
        setOnItemClickListener(setting.getOnClickListener());
      } else {
        itemView.setText(setting.getItemSettingListener().getSettingName());
        setOnItemClickListener(setting.getItemSettingListener().onClickListener());
      }
    }
  }

  protected class SettingToogleViewHolder extends SettingBaseViewHolder {

    @BindView(R.id.item_setting_toggle_container)
    protected View toggleContainer;
    @BindView(R.id.item_setting_menu_icon)
    protected ImageView iconView;
    @BindView(R.id.item_setting_toggle_header)
    protected TextView toggleHeader;
    @BindView(R.id.item_setting_toggle_description)
    protected TextView toggleDescription;
    @BindView(R.id.item_setting_toggle_switch)
    protected SwitchCompat toggleSwitch;

    public SettingToogleViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    /**
     * A type-103 setting must carry a toggle listener, which is called without a null check. The
     * listener first sets the switch state and then supplies the row click handler, which receives
     * the switch. With the switch made unclickable, taps are handled through the row's click
     * listener rather than by the switch. The icon is only replaced when one is given.
     */
    public void bind(MoreSetting setting) {
      toggleHeader.setText(setting.getToggleHeader(SettingAdapter.this.getContext()));
      toggleDescription.setText(setting.getToggleDescription(SettingAdapter.this.getContext()));
      if (setting.getIcon(SettingAdapter.this.getContext()) != null) {
        iconView.setImageDrawable(setting.getIcon(SettingAdapter.this.getContext()));
      }
      setting.getToggleSettingListener().handleSwitchState(toggleSwitch);
      setOnItemClickListener(setting.getToggleSettingListener().onItemClickListener(toggleSwitch));
      toggleSwitch.setClickable(false);
    }
  }
}
