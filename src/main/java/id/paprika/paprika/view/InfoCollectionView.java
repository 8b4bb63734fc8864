/*
 * Builds a titled list section with a count badge, an optional description, a more action and a
 * public RecyclerView that callers fill directly. The constructor shown applies full-width,
 * wrap-height params and runs applyAttributes with no XML attributes. applyAttributes reads styled
 * defaults, inflates info_collections_view, binds the children and applies the initial state. The
 * setters keep fields and child views in step, and some of them force their part visible.
 */
package id.paprika.paprika.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.R;
import id.paprika.paprika.ViewIds;
import id.paprika.paprika.helper.TextFormatter;

/**
 * View for showing list components.
 */

public class InfoCollectionView extends FrameLayout {
    @BindView(R.id.info_collection_title) protected TextView titleView;
    @BindView(R.id.info_collection_count) protected TextView countView;
    @BindView(R.id.info_collection_description) protected TextView descriptionView;
    @BindView(R.id.info_collection_more) protected TextView moreView;
    /**
     * Public so that callers can set the adapter and layout manager themselves.
     */
    @BindView(R.id.info_collection_list) public RecyclerView recyclerView;

    private String title;
    private String description;
    private boolean showDescription;
    private boolean showMore;

    public InfoCollectionView(Context context) {
        super(context);

        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        applyAttributes(null);
    }

    private void applyAttributes(AttributeSet attrs) {
        // With null attrs, values come from the theme or from the getter defaults: description
        // hidden and more shown.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, ViewIds.Styleable.InfoCollectionView, 0, 0);

        try {
            title = typedArray.getString(1);
            description = typedArray.getString(0);
            showDescription = typedArray.getBoolean(2, false);
            showMore = typedArray.getBoolean(3, true);
        } finally {
            typedArray.recycle();
        }

        View view = inflate(getContext(), R.layout.info_collections_view, null);

        // Must run before the setters below, because the bound child fields are null until then.
        ButterKnife.bind(this, view);
        this.addView(view);

        titleView.setText(title);
        // The initial description is set as plain text, without the HTML parsing that
        // setDescription applies.
        descriptionView.setText(description);
        setShowDescription(showDescription);
        setShowMore(showMore);
    }

    /* Getter & Setter of XML attributes */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;

        // The description is parsed as HTML so markup is rendered, and setting one always shows
        // it.
        CharSequence htmlText = TextFormatter.fromHtml(description);
        descriptionView.setText(htmlText);
        setShowDescription(true);
    }

    public void setOnMoreClickListener(View.OnClickListener listener) {
        moreView.setOnClickListener(listener);
        // Registering a listener also makes the more view visible.
        setShowMore(true);
    }

    public void setShowDescription(boolean showDescription) {
        this.showDescription = showDescription;

        if (showDescription) {
            descriptionView.setVisibility(VISIBLE);
        } else {
            descriptionView.setVisibility(GONE);
        }
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;

        if (showMore) {
            moreView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE, unlike the GONE used for the description and badge, keeps the more view's
            // space in the layout.
            moreView.setVisibility(INVISIBLE);
        }
    }

    public void setBadgeCount(int count) {
        // Example: a count of 3 shows "3"; 0 or any negative count hides the badge and frees its
        // space.
        if (count > 0) {
            countView.setVisibility(VISIBLE);
            countView.setText(String.valueOf(count));
        } else {
            countView.setVisibility(GONE);
        }
    }
}
