/*
 * Builds a placeholder made of an optional icon, header, message and link, and inflates the
 * empty_view layout into itself. Both constructors go through applyAttributes, which reads the
 * styled attributes, binds the child views with ButterKnife and then pushes each value through the
 * setters. Each setter stores its value in a field and updates the matching child at once. Icon
 * visibility follows whether the icon id is nonzero, and it also switches the container's gravity.
 */
package id.paprika.paprika.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.R;
import id.paprika.paprika.ViewIds;

/**
 * Custom empty view for displaying when there is no data.
 */

public class EmptyView extends FrameLayout {
    @BindView(R.id.empty_view_icon) protected ImageView iconView;
    @BindView(R.id.empty_view_header) protected TextView headerView;
    @BindView(R.id.empty_view_message) protected TextView messageView;
    @BindView(R.id.empty_view_link) protected TextView linkView;

    private LinearLayout container;
    private int icon;
    private String header;
    private String message;
    private String link;

    private boolean showIcon;
    private boolean showHeader;
    private boolean showMessage;
    private boolean showLink;

    public EmptyView(Context context) {
        super(context);

        // Only the view created from code gets full-width, wrap-height params; the XML constructor
        // takes its params from the layout.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        applyAttributes(null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        // The indices below refer to ViewIds.Styleable.EmptyView. With null attrs and no default
        // style, values come from the theme or from the getter defaults.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, ViewIds.Styleable.EmptyView, 0, 0);

        try {
            icon = typedArray.getResourceId(1, 0);
            header = typedArray.getString(0);
            message = typedArray.getString(3);
            link = typedArray.getString(2);

            // Header and message default to shown and the link to hidden. No attribute controls
            // the icon; its visibility follows the icon id.
            showHeader = typedArray.getBoolean(4, true);
            showMessage = typedArray.getBoolean(6, true);
            showLink = typedArray.getBoolean(5, false);
        } finally {
            // In finally so the array is released even if a getter throws.
            typedArray.recycle();
        }

        View view = inflate(getContext(), R.layout.empty_view, null);
        // The layout's root must be a LinearLayout or this cast throws; setGravity relies on this
        // container.
        container = (LinearLayout) view;

        // Must run before the setters below, because the bound child fields are null until then.
        ButterKnife.bind(this, view);
        this.addView(view);

        // container is already set at this point, which setIcon needs through setShowIcon and
        // setGravity.
        setIcon(icon);
        headerView.setText(header);
        messageView.setText(message);
        linkView.setText(link);
        setShowHeader(showHeader);
        setShowMessage(showMessage);
        setShowLink(showLink);
    }

    /* Getter & Setter of XML attributes */
    public int getIcon() {
        return icon;
    }

    /**
     * A zero id hides the icon; any other id is loaded into iconView and shown.
     */
    public void setIcon(int icon) {
        this.icon = icon;
        if (icon != 0) {
            iconView.setImageResource(icon);
            setShowIcon(true);
        } else {
            setShowIcon(false);
        }
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
        headerView.setText(header);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
        messageView.setText(message);
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
        linkView.setText(link);
        // Setting a link always makes it visible, whatever the showLink attribute was.
        setShowLink(true);
    }

    public void setLinkAction(View.OnClickListener listener) {
        linkView.setOnClickListener(listener);
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;

        if (showIcon) {
            // With the icon shown, content is centred only horizontally; without it, the text is
            // centred both ways.
            this.setGravity(Gravity.CENTER_HORIZONTAL);
            iconView.setVisibility(VISIBLE);
        } else {
            this.setGravity(Gravity.CENTER);
            iconView.setVisibility(GONE);
        }
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        if (showHeader) {
            headerView.setVisibility(VISIBLE);
        } else {
            headerView.setVisibility(GONE);
        }
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
        if (showMessage) {
            messageView.setVisibility(VISIBLE);
        } else {
            messageView.setVisibility(GONE);
        }
    }

    public void setShowLink(boolean showLink) {
        this.showLink = showLink;
        if (showLink) {
            linkView.setVisibility(VISIBLE);
        } else {
            linkView.setVisibility(GONE);
        }
    }

    public void setGravity(int gravity) {
        // Applies gravity to the inner container, not to this frame.
        container.setGravity(gravity);
    }
}
