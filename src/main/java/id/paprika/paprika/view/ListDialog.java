/*
 * Shows a title-less dialog holding a list of labelled options, each with its own click handler,
 * on a transparent window background. Options are added one at a time through addOption, which
 * creates the adapter on the first call.
 */
package id.paprika.paprika.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import id.paprika.paprika.R;
import id.paprika.paprika.adapter.query.OptionsAdapter;
import id.paprika.paprika.helper.DisplayUtils;

public class ListDialog extends Dialog {
    private ListView listView;
    private OptionsAdapter adapter;

    public ListDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        window.setBackgroundDrawable(
            new ColorDrawable(ContextCompat.getColor(
                context,
                android.R.color.transparent
            ))
        );
        listView = new ListView(context);
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(context, R.color.divider_color)));
        // Rows are split by 1 px dividers in divider_color.
        listView.setDividerHeight(1);

        setContentView(listView);

        // dialog dependent on display size
        window.setLayout(DisplayUtils.getDisplayDimension(getContext()) * 6 / 7, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void addOption(String label, View.OnClickListener listener) {
        // Lazy creation: the adapter is also the item click listener, so it is wired once and
        // later calls only append to it.
        if(adapter == null) {
            adapter = new OptionsAdapter(getContext());

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(adapter);
        }
        adapter.addOption(label, listener);
    }
}
