/*
 * Supplies the rows of an auto-complete dropdown from a fixed list of AutoCompleteObject entries,
 * optionally with each entry's icon loaded through Glide. The constructor copies the given list
 * twice: allItems keeps the full set that every filter run searches, and items holds the rows that
 * getCount, getItem and getView read. The Filter compares the typed text with each entry's value,
 * after both pass through the optional TextTransformer, by prefix or by substring depending on
 * prefixMatch. publishResults then refills items on the UI thread and notifies the view.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import id.paprika.paprika.R;
import id.paprika.paprika.api.model.AutoCompleteObject;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter extends ArrayAdapter {

    /**
     * Rows currently shown; publishResults clears and refills this list, so positions refer to the
     * last filter result, not to the constructor's order.
     */
    private List<AutoCompleteObject> items;
    /**
     * Full set of entries; only the constructor fills it, and each filter run reads it as its
     * source.
     */
    private List<AutoCompleteObject> allItems;
    /**
     * Replaced by a new list on every filter run and handed out as FilterResults.values. performFiltering runs off
     * the UI thread and publishResults on it. publishResults copies matches into items, so the
     * list being filled is never displayed directly.
     */
    private List<AutoCompleteObject> matches;
    private TextTransformer transformer;
    /**
     * True means a value must start with the typed text; false accepts the text anywhere in the
     * value.
     */
    private boolean prefixMatch = true;
    private boolean showIcons;


    public AutoCompleteAdapter(Context context, List<AutoCompleteObject> items, boolean showIcons, TextTransformer
            transformer) {
        // The superclass gets the caller's list, but getCount, getItem and getView are overridden
        // to read this.items instead.
        super(context, R.layout.item_auto_complete_text, items);
        // Both lists are new ArrayLists, so clearing items during filtering leaves the caller's
        // list and allItems unchanged.
        this.items = new ArrayList<>(items);
        this.allItems = new ArrayList<>(items);
        this.matches = new ArrayList<>();
        this.showIcons = showIcons;
        this.transformer = transformer;
    }

    public AutoCompleteAdapter(Context context, List<AutoCompleteObject> items, boolean showIcons) {
        this(context, items, showIcons, null);
    }

    public void setPrefixMatch(boolean prefixMatch) {
        this.prefixMatch = prefixMatch;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public AutoCompleteObject getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the same entry gets a different id after a filter
        // changes the rows.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        try {
            // Inflates a row only when no recycled view is passed in; otherwise the recycled view
            // is rebound.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemView = inflater.inflate(R.layout.item_auto_complete_text, parent, false);
            }

            ImageView icon = (ImageView) itemView.findViewById(R.id.auto_complete_icon);
            TextView value = (TextView) itemView.findViewById(R.id.auto_complete_value);
            AutoCompleteObject item = items.get(position);
            // The icon appears only if icons are enabled and the entry has one; otherwise it is
            // set to GONE, so a recycled row cannot keep a previous entry's icon visible.
            if (showIcons && item.getIcon() != null) {
                icon.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(item.getIcon()).into(icon);
            } else {
                icon.setVisibility(View.GONE);
            }
            value.setText(item.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public String convertResultToString(Object value) {
                // When a row is picked, the field receives the entry's value text.
                return ((AutoCompleteObject) value).getValue();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults;
                // A null constraint yields empty FilterResults (count 0), which publishResults
                // turns into the full list.
                if (constraint != null) {
                    // The query is lowercased before it is transformed, while each value is
                    // transformed before it is lowercased; with no transformer, "Ka" becomes "ka",
                    // which matches "Kaffe" by prefix and "Sakura" only in substring mode.
                    String compare = constraint.toString().toLowerCase();
                    if (transformer != null) {
                        compare = transformer.transform(compare);
                    }
                    matches = new ArrayList<>();
                    for (AutoCompleteObject object : allItems) {
                        String item = object.getValue();
                        if (transformer != null) {
                            item = transformer.transform(item);
                        }
                        if (prefixMatch) {
                            if (item.toLowerCase().startsWith(compare)) {
                                matches.add(object);
                            }
                        } else {
                            if (item.toLowerCase().contains(compare)) {
                                matches.add(object);
                            }
                        }
                    }
                    // Assign the data to the FilterResults
                    filterResults = new FilterResults();
                    filterResults.values = matches;
                    filterResults.count = matches.size();
                } else {
                    filterResults = new FilterResults();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Clearing comes first, so a non-null query with no matches leaves no rows at all.
                items.clear();
                if (results != null && results.count > 0) {
                    List<?> result = (List<?>) results.values;
                    for (Object object : result) {
                        // Anything in the results that is not an AutoCompleteObject is skipped.
                        if (object instanceof AutoCompleteObject) {
                            items.add((AutoCompleteObject) object);
                        }
                    }
                } else if (constraint == null) {
                    // Only a null constraint restores every entry.
                    items.addAll(allItems);
                }
                notifyDataSetChanged();

            }
        };
    }

    /**
     * Applied to both the query and each value, so both sides are normalised the same way before
     * comparison.
     */
    public interface TextTransformer {
        String transform(String s);
    }
}
