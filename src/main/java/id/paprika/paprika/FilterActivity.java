/*
 * Shows a screen where the user picks a sort order and sets choice and range filters, then hands
 * the edited RequestFilter back to the caller. launch packs the sort and filter definitions and
 * the current RequestFilter into the intent. onCreate reads them, builds one section view per
 * definition and records each in sections. applyFilters and resetFilters walk sections and read or
 * clear each view according to its type string. Sort options that need location go through a
 * dialog, the system location settings (request 2001) and a permission request (request 2000), and
 * checkedViewId carries the touched option across those round trips so it can be checked on
 * return.
 */
package id.paprika.paprika;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.model.Choice;
import id.paprika.paprika.api.model.Filter;
import id.paprika.paprika.api.model.RequestFilter;
import id.paprika.paprika.api.model.Sort;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.DisplayUtils;
import id.paprika.paprika.helper.FontHelper;
import id.paprika.paprika.helper.LocationHelper;
import id.paprika.paprika.helper.PermissionHelper;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.helper.ViewUtils;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.CustomDialog;
import id.paprika.paprika.view.PaprikaCheckBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.florescu.android.rangeseekbar.RangeSeekBar;

/**
 * The caller gets RESULT_OK with the extras "filter" and "hasFilter" only through applyFilters;
 * closing through the toolbar item finishes without setting a result.
 */
public class FilterActivity extends BaseActivity {

    @BindView(android.R.id.content)
    ViewGroup rootView;

    @BindView(R.id.filter_container)
    LinearLayout container;

    @BindView(R.id.filter_apply)
    Button applyView;

    /**
     * Holds one entry per built section, in screen order; applyFilters and resetFilters rely on it
     * matching the views added to container.
     */
    ArrayList<FilterEntry> sections = new ArrayList<>();
    /**
     * Id of the sort button last pressed, set on ACTION_DOWN, and checked again once the location
     * settings or permission round trip comes back.
     */
    private int checkedViewId;
    /**
     * Only one location prompt is kept; a new one is built only when none exists or the last one
     * is no longer showing.
     */
    CustomDialog dialog;
    /**
     * Read from the intent; applyFilters overwrites its sort and filters and sends it back as the
     * result.
     */
    RequestFilter requestFilter;
    List<Sort> sorts;
    List<Filter> filters;
    private String source;

    /**
     * Starts the screen for result with request code 101; the extra keys written here are the ones
     * onCreate reads, and "type" is always "category".
     */
    public static void launch(BaseActivity activity, List<Sort> sorts, List<Filter> filters,
                              RequestFilter requestFilter, String source){
        Intent intent = new Intent(activity, FilterActivity.class);
        intent.putExtra("requestFilter", requestFilter);
        intent.putExtra("type", "category");
        intent.putExtra("sorts", new ArrayList<>(sorts));
        intent.putExtra("filters", new ArrayList<>(filters));
        intent.putExtra("source", source);
        activity.startActivityForResult(intent, 101);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an intent the screen closes at once.
        if (getIntent() == null){
            finish();
            return;
        }

        // The keys match the extras written by launch, which always supplies both lists.
        sorts = getIntent().getParcelableArrayListExtra("sorts");
        filters = getIntent().getParcelableArrayListExtra("filters");
        requestFilter = getIntent().getParcelableExtra("requestFilter");
        // source is used only as the "Source" property of analytics events.
        source = getIntent().getStringExtra("source");

        setContentView(R.layout.activity_filter);
        ButterKnife.bind(this);

        setupFilterToolbar();

        // The sort section is built only when at least one sort exists; if building it throws, the
        // stack trace is printed and no sort section is added.
        if (!sorts.isEmpty()) {
            try {
                container.addView(createSortView(sorts));
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        int i = 0;
        for (Filter filter : filters){
            // A divider goes before every filter section except the very first section on screen:
            // with no sorts and three filters this adds two dividers, with sorts present it adds
            // three.
            if (i!=0 || !sorts.isEmpty()){
                View view = createDivider();
                container.addView(view);
            }
            View view = createFilterView(filter);
            container.addView(view);
            i++;
        }

        applyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilters();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request code 2001 is the return from the system location settings; nothing happens here
        // if location is still off.
        if (requestCode == 2001) {

            if (LocationHelper.isLocationEnabled(this)){
                PermissionHelper.Permission permission = PermissionHelper.Permission.LOCATION;

                // When requestPermission returns true, the remembered option is checked and the
                // activation success event is logged.
                if (PermissionHelper.requestPermission(this, permission,
                        getText(R.string.request_permission_nearby_message),
                        2000, getPermissionSourceProperty())){
                    // The lookup is null-checked because checkedViewId may not match any view in
                    // this layout.
                    if (findViewById(checkedViewId) != null){
                        RadioButton button = (RadioButton)findViewById(checkedViewId);
                        button.setChecked(true);
                    }
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("Source", getLocationSourceProperty());
                    Analytics.logEventWithProperties(getString(R.string.track_event_activate_location_success),
                            data, Analytics.Type.MIXPANEL);
                }
            }

        } else if (requestCode == 2000) {

            // Request code 2000 arriving as an activity result is passed to
            // PermissionHelper.notifyPermissionResult; its onAllowed callback either checks the
            // remembered option and logs success or, with location still off, opens location
            // settings under 2001.
            PermissionHelper.Permission permission = PermissionHelper.Permission.LOCATION;

            PermissionHelper.notifyPermissionResult(this, permission, getPermissionSourceProperty(),
                    new PermissionHelper.PermissionRequestCallback() {
                        @Override
                        public void onAllowed() {
                            if (LocationHelper.isLocationEnabled(FilterActivity.this)){
                                if (findViewById(checkedViewId) != null){
                                    RadioButton button = (RadioButton)findViewById(checkedViewId);
                                    button.setChecked(true);
                                }
                                HashMap<String, Object> data = new HashMap<>();
                                data.put("Source", getLocationSourceProperty());
                                Analytics.logEventWithProperties(getString(R.string.track_event_activate_location_success),
                                        data, Analytics.Type.MIXPANEL);
                            } else {
                                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 2001);
                            }
                        }

                        @Override
                        public void onDenied() {

                        }
                    });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles runtime permission answers for request code 2000; any other code goes to the
        // superclass.
        switch (requestCode) {
            case 2000: {
                PermissionHelper.Permission permission = PermissionHelper.Permission.LOCATION;
                PermissionHelper.handlePermissionResultDefault(this, permission,
                        getText(R.string.request_permission_nearby_message),
                        2000, getPermissionSourceProperty(), grantResults,
                        new PermissionHelper.PermissionResultCallback() {
                            @Override
                            public void onAllowed() {
                                // The permission alone is not enough: with location off, the
                                // settings screen opens and the 2001 branch of onActivityResult
                                // completes the flow.
                                if (!LocationHelper.isLocationEnabled(FilterActivity.this)) {
                                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 2001);
                                } else {
                                    if (findViewById(checkedViewId) != null){
                                        RadioButton button = (RadioButton)findViewById(checkedViewId);
                                        button.setChecked(true);
                                    }
                                }
                            }

                            @Override
                            public void onDenied() {
                                // A denial shows a toast and leaves the option unchecked.
                                Toast.makeText(FilterActivity.this, getString(R.string.location_permission_denied),
                                        Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNeverShowAgain() {
                                Toast.makeText(FilterActivity.this, getString(R.string.location_permission_denied),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Builds the sort section: one RadioButton per Sort inside a RadioGroup, each tagged with its
     * Sort and given a fresh view id. Its icon is loaded through Glide, and a press is intercepted
     * when the sort needs location.
     */
    private View createSortView(List<Sort> sorts) throws ExecutionException, InterruptedException {

        View view = getLayoutInflater().inflate(R.layout.filter_sort_layout, rootView, false);

        TextView title = (TextView)view.findViewById(R.id.sort_title);
        final RadioGroup group = (RadioGroup)view.findViewById(R.id.sort_group);
        title.setText(getString(R.string.sort));

        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Equal weights spread the buttons evenly across the group.
        layoutParams.weight = 1f;

        for (final Sort sort : sorts){

            final RadioButton button = new RadioButton(this);
            button.setLayoutParams(layoutParams);

            // 24dp in pixels; the Glide target and override both use this size, so the loaded icon
            // matches the slot.
            final int iconSize = (int) DisplayUtils.dpToPx(24, this);

            FontHelper.applyFont(this, button, 1);
            // mutate() gives this button its own drawable state, so the transparent tint leaves
            // other users of the same resource unchanged; the invisible placeholder holds the top
            // slot until the real icon arrives.
            Drawable drawable = AppCompatDrawableManager.get()
                    .getDrawable(PaprikaApi.getContext(), R.drawable.icon_gift)
                    .mutate();
            DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.transparent));
            button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            button.setText(sort.getLabel());
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            button.setBackgroundResource(0);
            // Hides the radio circle so only the icon and the label show.
            button.setButtonDrawable(R.color.transparent);
            button.setTextColor(ContextCompat.getColor(this, R.color.paprika_medium_text_color));
            button.setGravity(Gravity.CENTER);
            button.setTag(sort);
            // A unique id is required: the RadioGroup tracks its checked child by id, and
            // applyFilters and the location callbacks look the button up with findViewById.
            button.setId(ViewUtils.generateViewIdCompat());

            // The target size makes Glide deliver the icon at iconSize by iconSize pixels.
            SimpleTarget simpleTarget = new SimpleTarget<GlideDrawable>(iconSize, iconSize)
            {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation)
                {
                    // Applies the current checked color to the loaded icon, then swaps the
                    // listener so later toggles tint this icon instead of the placeholder.
                    updateCheckedState(button.isChecked(), button, resource);
                    button.setOnCheckedChangeListener(createCheckedListener(button, resource));
                }
            };

            // Set before the load, since an icon in the memory cache arrives inside into(). Until
            // the icon loads, toggling updates only the text color and keeps the placeholder.
            button.setOnCheckedChangeListener(createCheckedListener(button, drawable));

            Glide.with(this)
                    .load(sort.getIconUrl())
                    .override(iconSize, iconSize)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(simpleTarget);

            // Pre-selects the option whose value equals the previously applied sort. This runs
            // after the listener is set, so the color updates, and before addView, where the
            // RadioGroup picks up the checked child.
            if (requestFilter.getSort() != null
                    && ((Sort)button.getTag()).getValue().equals(requestFilter.getSort().getValue())){
                button.setChecked(true);
            }

            // Consumes the touch while location is unavailable, so the option stays unchecked
            button.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Only ACTION_DOWN is inspected, and the touched id is remembered even for
                    // sorts that need no location.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        checkedViewId = button.getId();
                        // For a location sort with location off, a prompt is shown unless one is
                        // already up, and the touch is consumed.
                        if (sort.isNeedLocation()) {
                            if (!LocationHelper.isLocationEnabled(FilterActivity.this)) {
                                if (dialog == null || !dialog.isShowing()) {
                                    dialog = new CustomDialog(FilterActivity.this);
                                    dialog.setMessage(getString(R.string.filter_activate_location_hint) + " " + sort.getLabel());
                                    dialog.setCancelable(true);

                                    dialog.setNegativeButton(getString(R.string.cancel), new CustomDialog.DialogAction() {
                                        @Override
                                        public void onAction() {

                                        }
                                    });

                                    dialog.setPositiveButton(getString(R.string.cont), new CustomDialog.DialogAction() {
                                        @Override
                                        public void onAction() {
                                            HashMap<String, Object> data = new HashMap<>();
                                            data.put("Source", getLocationSourceProperty());
                                            Analytics.logEventWithProperties(getString(R.string.track_event_activate_location_click),
                                                    data, Analytics.Type.MIXPANEL);
                                            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 2001);
                                        }
                                    });
                                    dialog.setCanceledOnTouchOutside(true);
                                    dialog.show();
                                }
                            } else {
                                PermissionHelper.Permission permission = PermissionHelper.Permission.LOCATION;
                                // With location on, the touch passes through and checks the option
                                // only when requestPermission returns true; otherwise it is
                                // consumed, and the option can be checked later through
                                // checkedViewId in the code-2000 permission callbacks.
                                return !PermissionHelper.requestPermission(FilterActivity.this, permission,
                                        getText(R.string.request_permission_nearby_message),
                                        2000, getPermissionSourceProperty());
                            }
                            return true;
                        }
                    }
                    // Returning false lets the RadioButton handle the touch as usual.
                    return false;
                }
            });

            group.addView(button);
        }

        // Both key and type are "sort"; applyFilters and resetFilters dispatch on the type.
        sections.add(new FilterEntry("sort", "sort", group));

        return view;
    }

    /**
     * The listener is bound to one drawable: createSortView first installs one with the
     * placeholder, then replaces it with one for the loaded icon.
     */
    private CompoundButton.OnCheckedChangeListener createCheckedListener(final RadioButton button, final Drawable drawable){
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                updateCheckedState(isChecked, button, drawable);
            }
        };
    }

    /**
     * Uses turquoise when checked and the medium text color otherwise. Only a Glide-loaded icon
     * gets the SRC_ATOP filter, which paints the color over its opaque pixels, so the placeholder
     * keeps its transparent tint. Setting the compound drawable again redraws the top icon.
     */
    private void updateCheckedState(boolean checked, RadioButton button, Drawable drawable){
        int color;
        if (checked)
            color = ContextCompat.getColor(this, R.color.paprika_turquoise);
        else
            color = ContextCompat.getColor(this, R.color.paprika_medium_text_color);

        if (drawable instanceof GlideDrawable){
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        button.setTextColor(color);
        button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    /**
     * Builds one filter section from its definition and registers it in sections. Only
     * "choice_multiple" and "range" are handled; any other type yields an empty View and no entry,
     * so applyFilters ignores it.
     */
    private View createFilterView(Filter filter){
        View view = new View(this);

        final int padding = (int) DisplayUtils.dpToPx(8, this);

        switch (filter.getType()){
            case "choice_multiple":

                view = getLayoutInflater().inflate(R.layout.filter_choices_layout, rootView, false);

                TextView title1 = (TextView) view.findViewById(R.id.filter_title);
                title1.setText(filter.getLabel());

                final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.filter_container);

                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                List<Choice> choices = new ArrayList<>();

                // Previously applied choices for the same key; the list stays empty when none were
                // applied, so every box starts unchecked.
                Filter filter1 = findMatchingFilter(requestFilter, filter);
                if (filter1 != null){
                    choices = filter1.getChoices();
                }

                for (Choice choice : filter.getChoices()){

                    final PaprikaCheckBox checkBox = new PaprikaCheckBox(this);
                    checkBox.setPadding(0, padding, 0, padding);
                    checkBox.setBackgroundResource(0);
                    checkBox.setButtonDrawable(R.color.transparent);
                    checkBox.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this, R.drawable.check_box_state), null);
                    checkBox.setLayoutParams(layoutParams2);
                    checkBox.setText(choice.getLabel());
                    checkBox.setTextColor(ContextCompat.getColorStateList(this, R.color.text_color_state));
                    // The tag holds the choice value that applyFilters sends back.
                    checkBox.setTag(choice.getValue());

                    // A box is checked when any applied choice has the same value; for example,
                    // applied values a and c check the boxes tagged a and c.
                    for (Choice choice1 : choices){
                        if (choice1.getValue().equals(checkBox.getTag())){
                            checkBox.setChecked(true);
                        }
                    }

                    linearLayout.addView(checkBox);
                }
                sections.add(new FilterEntry(filter.getKey(), filter.getType(), linearLayout));
                break;
            case "range":

                view = getLayoutInflater().inflate(R.layout.filter_range_layout, rootView, false);

                TextView title = (TextView) view.findViewById(R.id.filter_title);
                title.setText(filter.getLabel());

                final TextView minView = (TextView)view.findViewById(R.id.filter_range_min);
                final TextView maxView = (TextView)view.findViewById(R.id.filter_range_max);

                RangeSeekBar<Integer> rangeSeekBar = (RangeSeekBar<Integer>) view.findViewById(R.id.filter_range);
                if (rangeSeekBar != null){
                    // Absolute bounds and step come from the filter definition.
                    rangeSeekBar.setRangeValues(filter.getMin(), filter.getMax(), filter.getStep());

                    // The labels follow the thumbs while dragging, not only on release.
                    rangeSeekBar.setNotifyWhileDragging(true);

                    rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
                        @Override
                        public void onRangeSeekBarValuesChanged(RangeSeekBar<Integer> bar, Integer minValue, Integer maxValue) {
                            minView.setText(TextFormatter.formatDecimal(minValue));
                            maxView.setText(TextFormatter.formatDecimal(maxValue));
                        }
                    });

                    // Restores a previously applied range for this key; the labels are written
                    // afterwards, so they show either the restored or the default values.
                    if (findMatchingFilter(requestFilter, filter) != null) {
                        Filter filterMatching = findMatchingFilter(requestFilter, filter);
                        rangeSeekBar.setSelectedMinValue(filterMatching.getMin());
                        rangeSeekBar.setSelectedMaxValue(filterMatching.getMax());
                    }

                    minView.setText(TextFormatter.formatDecimal(rangeSeekBar.getSelectedMinValue()));
                    maxView.setText(TextFormatter.formatDecimal(rangeSeekBar.getSelectedMaxValue()));

                    // Index 0 holds the min label and index 1 the max label; resetFilters reads
                    // them back from here.
                    rangeSeekBar.setTag(new View[]{minView, maxView});
                }

                // The entry is added even when the bar is absent from the layout; applyFilters and
                // resetFilters skip a null view.
                sections.add(new FilterEntry(filter.getKey(), filter.getType(), rangeSeekBar));
                break;
        }

        return view;
    }

    /**
     * The divider is inflated with rootView only for layout params and is not attached here.
     */
    private View createDivider(){
        return getLayoutInflater().inflate(R.layout.divider, rootView, false);
    }

    /**
     * Sets up the custom filter toolbar and a close item that finishes without a result, and wires
     * the reset text to resetFilters.
     */
    private void setupFilterToolbar(){
        setupToolbar();

        if (getSupportActionBar() != null) {
            View customNav = getLayoutInflater().inflate(R.layout.toolbar_filter, null);

            Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                    Toolbar.LayoutParams.MATCH_PARENT);

            getSupportActionBar().setCustomView(customNav, layoutParams);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().show();
        }

        setToolbarTitle(getString(R.string.filter));
        addToolbarItem(0, ContextCompat.getDrawable(this, R.drawable.ic_close_black_24dp), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        View toolbar = getToolbar();
        // The reset view is looked up inside the toolbar, which must contain
        // paprika_toolbar_reset.
        if (toolbar != null){
            TextView resetTextView = (TextView)toolbar.findViewById(R.id.paprika_toolbar_reset);
            resetTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetFilters();
                }
            });
        }
    }

    /**
     * Logs the apply event, rebuilds requestFilter from the current state of every section in
     * order, returns it with RESULT_OK and closes.
     */
    private void applyFilters(){
        HashMap<String, Object> data = new HashMap<>();
        data.put("Source", source);
        Analytics.logEventWithProperties(getString(R.string.track_event_apply_filter), data, Analytics.Type.MIXPANEL);

        // Filters are rebuilt from scratch, so a choice or range the user cleared drops out of the
        // result.
        requestFilter.setFilters(new ArrayList<Filter>());
        // This becomes true when a sort is selected, any box is checked or any range is narrowed.
        boolean hasFilter = false;

        for (FilterEntry filterEntry : sections) {
            switch (filterEntry.getType()) {
                case "sort":
                    RadioGroup group = (RadioGroup) filterEntry.getView();
                    // With nothing selected the checked id is -1, findViewById returns null and
                    // the sort is cleared.
                    RadioButton checkedButton = (RadioButton) findViewById(group.getCheckedRadioButtonId());
                    if (checkedButton != null) {
                        requestFilter.setSort((Sort) checkedButton.getTag());
                        hasFilter = true;
                    } else {
                        requestFilter.setSort(null);
                    }
                    break;
                case "choice_multiple":
                    LinearLayout linearLayout = (LinearLayout) filterEntry.getView();
                    // A choice filter is added even when no box is checked, carrying an empty
                    // choice list, but then it does not set hasFilter.
                    Filter filter = new Filter();
                    filter.setKey(filterEntry.getKey());
                    filter.setType(filterEntry.getType());
                    List<Choice> choices = new ArrayList<>();
                    for (int i = 0; i < linearLayout.getChildCount(); i++) {
                        View view = linearLayout.getChildAt(i);
                        if (view instanceof PaprikaCheckBox && ((PaprikaCheckBox) view).isChecked()) {
                            choices.add(new Choice(view.getTag().toString()));
                            hasFilter = true;
                        }
                    }
                    filter.setChoices(choices);
                    requestFilter.getFilters().add(filter);
                    break;
                case "range":
                    RangeSeekBar<Integer> rangeSeekBar = (RangeSeekBar<Integer>) filterEntry.getView();
                    // A range is sent only when narrowed: with bounds 0 to 100, a selection of 0
                    // to 100 is left out while 20 to 100 is sent.
                    if (rangeSeekBar != null &&
                            (!rangeSeekBar.getSelectedMaxValue().equals(rangeSeekBar.getAbsoluteMaxValue()) ||
                                    !rangeSeekBar.getSelectedMinValue().equals(rangeSeekBar.getAbsoluteMinValue()))){
                        Filter range = new Filter();
                        range.setKey(filterEntry.getKey());
                        range.setType(filterEntry.getType());
                        range.setMax(rangeSeekBar.getSelectedMaxValue());
                        range.setMin(rangeSeekBar.getSelectedMinValue());
                        requestFilter.getFilters().add(range);
                        hasFilter = true;
                    }
                    break;
            }
        }

        Intent intent = new Intent();
        // These are the result extras the launching screen reads.
        intent.putExtra("filter", requestFilter);
        intent.putExtra("hasFilter", hasFilter);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Logs the reset event and clears every section on screen; nothing is sent back until the user
     * applies.
     */
    private void resetFilters(){
        HashMap<String, Object> data = new HashMap<>();
        data.put("Source", source);
        Analytics.logEventWithProperties(getString(R.string.track_event_reset_filter), data, Analytics.Type.MIXPANEL);

        for (FilterEntry filterEntry : sections) {
            switch (filterEntry.getType()) {
                case "sort":
                    RadioGroup group = (RadioGroup) filterEntry.getView();
                    // Clearing fires the checked listener of the previously checked button, which
                    // restores its unchecked color.
                    group.clearCheck();
                    break;
                case "choice_multiple":
                    LinearLayout linearLayout = (LinearLayout) filterEntry.getView();
                    for (int i = 0; i < linearLayout.getChildCount(); i++) {
                        View view = linearLayout.getChildAt(i);
                        if (view instanceof PaprikaCheckBox) {
                            ((PaprikaCheckBox)view).setChecked(false);
                        }
                    }
                    break;
                case "range":
                    RangeSeekBar<Integer> rangeSeekBar = (RangeSeekBar<Integer>) filterEntry.getView();
                    if (rangeSeekBar != null){
                        // The labels are rewritten directly from the absolute bounds, through the
                        // views stored in the tag when the section was built.
                        rangeSeekBar.resetSelectedValues();
                        ((TextView)((View[])rangeSeekBar.getTag())[0]).setText(TextFormatter.formatDecimal(rangeSeekBar.getAbsoluteMinValue()));
                        ((TextView)((View[])rangeSeekBar.getTag())[1]).setText(TextFormatter.formatDecimal(rangeSeekBar.getAbsoluteMaxValue()));
                    }
                    break;
            }
        }
    }

    /**
     * Links a section's filter key and type to the view holding its state, so apply and reset know
     * how to read or clear it.
     */
    private class FilterEntry{

        String key;
        String type;
        View view;

        FilterEntry(String key, String type, View view){
            this.key = key;
            this.type = type;
            this.view = view;
        }

        public String getKey() {
            return key;
        }

        public String getType() {
            return type;
        }

        public View getView() {
            return view;
        }
    }

    /**
     * Returns the first applied filter whose key equals the definition's key, or null when none
     * matches or the applied list is null.
     */
    private Filter findMatchingFilter(RequestFilter requestFilter, Filter filter){
        if (requestFilter.getFilters() != null)
        for (Filter f : requestFilter.getFilters()){
            if (f.getKey().equals(filter.getKey())){
                return f;
            }
        }
        return null;
    }

    private String getLocationSourceProperty(){
        return getString(R.string.track_property_activate_location_source_filter);
    }

    private String getPermissionSourceProperty(){
        return getString(R.string.track_property_request_permission_source_filter);
    }

    /**
     * initLayout runs on every resume, so the screen event is logged again when returning from
     * location settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initLayout();
    }

    @Override
    public void initLayout() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("Source", source);
        Analytics.logEventWithProperties(getString(R.string.track_screen_filter), data, getAnalyticsType());
    }
}
