/*
 * Shows an error block made of an icon, a message and an underlined link, filled from styled
 * attributes with R.style.ErrorView as the default style. The two constructors share
 * applyAttributes. It reads the attributes, inflates error_view, binds its children, then applies
 * the message, link and icon in that order. setErrorType chooses between two built-in icons, and
 * setIcon also toggles icon visibility and the container's gravity.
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
import id.paprika.paprika.helper.TextFormatter;

public class ErrorView extends FrameLayout {
    @BindView(R.id.error_view_icon) protected ImageView iconView;
    @BindView(R.id.error_message) protected TextView messageView;
    @BindView(R.id.error_link) protected TextView linkView;

    private LinearLayout container;
    private int icon;
    private String message;
    private String link;

    private boolean showIcon;

    public ErrorView(Context context) {
        super(context);

        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        applyAttributes(null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        // R.style.ErrorView supplies any attribute not set in XML or the theme; the indices below
        // refer to ViewIds.Styleable.ErrorView.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, ViewIds.Styleable.ErrorView, 0, R.style.ErrorView);

        try {
            icon = typedArray.getResourceId(0, 0);
            message = typedArray.getString(2);
            link = typedArray.getString(1);
        } finally {
            typedArray.recycle();
        }

        View view = inflate(getContext(), R.layout.error_view, null);

        ButterKnife.bind(this, view);
        // Assigned before setIcon runs, because setShowIcon calls setGravity on it. The layout
        // root must be a LinearLayout.
        container = (LinearLayout) view;
        this.addView(view);

        messageView.setText(message);
        setLink(link);
        setIcon(icon);
    }

    /**
     * Example: 0 gives the network icon; 1, -1 or any other value gives the other icon.
     */
    public void setErrorType(int errorType) {
        // type 0 is a network error
        if (errorType == 0) {
            setIcon(R.drawable.error_network_icon);
        } else {
            setIcon(R.drawable.error_other_icon);
        }
    }

    /* Getter & Setter of XML attributes */
    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
        if (icon != 0) {
            iconView.setImageResource(icon);
            setShowIcon(true);
        } else {
            setShowIcon(false);
        }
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

        // Wrapped in u tags so fromHtml renders the link underlined; the field keeps the plain
        // text.
        String htmlLink = "<u>" + link + "</u>";
        linkView.setText(TextFormatter.fromHtml(htmlLink));
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;

        if (showIcon) {
            // With the icon shown, content is centred only horizontally; with it hidden, it is
            // centred both ways so the text sits in the middle.
            this.setGravity(Gravity.CENTER_HORIZONTAL);
            iconView.setVisibility(VISIBLE);
        } else {
            this.setGravity(Gravity.CENTER);
            iconView.setVisibility(GONE);
        }
    }

    public void setGravity(int gravity) {
        container.setGravity(gravity);
    }
}
