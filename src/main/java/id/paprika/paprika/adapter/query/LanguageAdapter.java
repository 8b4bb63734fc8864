/*
 * Backs a language picker built on Android's BaseAdapter, with one row per given Locale. A row is
 * labelled English for Locale.US and Indonesian for every other locale, and shows a check icon
 * when its toString equals the application's current locale string. Tapping a row hands its Locale
 * to the OnLanguageSelectedListener. Rows are reused through a view holder kept in each view's
 * tag.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import id.paprika.paprika.PaprikaApplication;
import id.paprika.paprika.R;

import java.util.List;
import java.util.Locale;

public class LanguageAdapter extends BaseAdapter {
    private List<Locale> locales;
    private Context context;
    public OnLanguageSelectedListener listener;

    public LanguageAdapter(Context context, List<Locale> locales, OnLanguageSelectedListener listener) {
        this.listener = listener;
        this.context = context;
        this.locales = locales;
    }

    @Override
    public int getCount() {
        return locales.size();
    }

    @Override
    public Object getItem(int position) {
        return locales.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are not distinct; every row reports 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LanguageViewHolder holder;

        // A new row is inflated only when no reused view is offered; otherwise the holder in its
        // tag is reused, which saves the findViewById lookups.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_region, null);
            holder = new LanguageViewHolder();

            holder.label = (TextView) convertView.findViewById(R.id.item_region);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.current_icon);

            convertView.setTag(holder);
        } else {
            holder = (LanguageViewHolder) convertView.getTag();
        }

        final Locale locale = locales.get(position);

        // Only two labels exist: any locale other than Locale.US, Locale.UK included, is shown as
        // Indonesian.
        String localeName = locale.equals(Locale.US) ? context.getString(R.string.english) : context.getString(R.string.indonesian);

        holder.label.setText(localeName);
        // The click handler is set again on every bind, so a reused row reports the locale of its
        // new position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onLanguageSelected(locale);
            }
        });

        // Locales are compared by string form; Locale.US gives "en_US", so the current locale must
        // be stored in that same form to match.
        if (locale.toString().equals(PaprikaApplication.getCurrentLocale())) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so labels stay aligned.
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public interface OnLanguageSelectedListener {
        void onLanguageSelected(Locale locale);
    }

    static class LanguageViewHolder {
        TextView label;
        ImageView checkIcon;
    }
}
