/*
 * Builds a simple option menu. Each addOption call appends a label and its click listener at the
 * same index. When this adapter is set as the list's item click listener, onItemClick runs the
 * listener at the tapped position. Rows are styled text views whose background depends on where
 * they sit in the list.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import id.paprika.paprika.R;
import id.paprika.paprika.helper.DisplayUtils;
import id.paprika.paprika.helper.ViewUtils;
import id.paprika.paprika.view.StyledTextView;

import java.util.ArrayList;
import java.util.List;

public class OptionsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private Context context;
    private List<String> options;
    private List<View.OnClickListener> listeners;

    public OptionsAdapter(Context context) {
        this.context = context;
        options = new ArrayList<>();
        listeners = new ArrayList<>();
    }

    /**
     * Labels and listeners live in parallel lists. Adding to both together keeps their indexes
     * matched, which onItemClick relies on.
     */
    public void addOption(String label, View.OnClickListener listener) {
        options.add(label);
        listeners.add(listener);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int i) {
        // No item object is exposed, so callers work by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh view is built on every call and the offered view is ignored, so rows are never
        // reused.
        StyledTextView styledTextView = new StyledTextView(context, R.style.Subhead_Default, 2);
        styledTextView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // 16dp is converted to pixels for the display density and used on all four sides.
        int contentPadding = (int) DisplayUtils.dpToPx(16F, context);
        styledTextView.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
        styledTextView.setGravity(Gravity.CENTER_HORIZONTAL);

        styledTextView.setText(options.get(i));

        // The background is chosen by position: three options get top, hover and bottom
        // backgrounds in that order. A single option gets the single-item background instead.
        if (options.size() == 1) {
            ViewUtils.setBackgroundCompat(styledTextView, ContextCompat.getDrawable(context, R.drawable.white_dialog_single));
        } else if (i == 0) {
            ViewUtils.setBackgroundCompat(styledTextView, ContextCompat.getDrawable(context, R.drawable.white_dialog_background_top));
        } else if (i == options.size() - 1) {
            ViewUtils.setBackgroundCompat(styledTextView, ContextCompat.getDrawable(context, R.drawable.white_dialog_background_bottom));
        } else {
            ViewUtils.setBackgroundCompat(styledTextView, ContextCompat.getDrawable(context, R.drawable.white_hover_background));
        }

        return styledTextView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Runs the listener stored at the same index as the tapped label.
        listeners.get(i).onClick(view);
    }
}
