/*
 * A logo frame that shows either a circle-cropped image loaded through a Glide RequestManager or a
 * letter badge. load goes straight to setupInitial when the URL is null or blank, and falls back
 * to it from the request listener when loading fails. setupInitial shows the first character of
 * the given text over a background tinted by colorForInitial, and getImageView switches back to
 * image mode. Only one of imageView and initialContainer is visible after any of these calls.
 */
package id.paprika.paprika.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import id.paprika.paprika.R;

/**
 * View to show logo image
 *
 * If there is an error getting the src, show the initial instead
 */
public class LogoImageView extends FrameLayout {
    @BindView(R.id.logo_image) protected ImageView imageView;
    @BindView(R.id.logo_initial_container) protected View initialContainer;
    @BindView(R.id.logo_initial_background) protected ImageView initialBackgroundView;
    @BindView(R.id.logo_initial) protected TextView initialView;

    public LogoImageView(Context context) {
        super(context);
        init();
    }

    public LogoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LogoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The layout is inflated with a null root, bound, then added as this frame's only child.
     */
    private void init() {
        View view = inflate(getContext(), R.layout.logo_image_view, null);
        ButterKnife.bind(this, view);
        addView(view);
    }

    public void load(RequestManager requestManager, String imageUrl, final String initial) {
        // Whitespace-only URLs count as missing, and no request is made.
        if(imageUrl == null || imageUrl.trim().isEmpty()) {
            // No url, load initial
            setupInitial(initial);
        } else {
            // Switches to image mode before the request, so a later failure can switch back.
            imageView.setVisibility(View.VISIBLE);
            initialContainer.setVisibility(View.GONE);
            // The image is cropped to a circle and set without Glide's load animation; the
            // listener covers failure.
            requestManager.load(imageUrl)
                    .bitmapTransform(new Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(getContext())})
                    .dontAnimate()
                    .listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                    // Error, load initial
                    setupInitial(initial);
                    // Returning false leaves Glide's own failure handling on the target in place;
                    // setupInitial has already hidden the image view.
                    return false;
                }

                @Override
                public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // Returning false lets Glide set the loaded image into imageView as usual.
                    return false;
                }
            })
                    .into(imageView);
        }
    }

    /**
     * Text and tint come from different characters: for "3M Co" the badge shows "3", while
     * stripping non-letters leaves "MCo", whose "M" picks color_m. Null, empty or letter-free
     * input gets the muted tint, and null or empty input also an empty badge.
     */
    public void setupInitial(String initial) {
        if(initial == null || initial.isEmpty()) {
            initialView.setText("");
            initialBackgroundView.setColorFilter(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.muted));
        } else {
            // Uppercases the first character as given, even when it is a digit or symbol.
            initialView.setText(initial.substring(0, 1).toUpperCase());
            // Keeps ASCII letters only, so accented letters are dropped too.
            initial = initial.replaceAll("[^a-zA-Z]", ""); //only letter

            if(initial.isEmpty()) {
                initialBackgroundView.setColorFilter(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.muted));
            } else {
                initial = initial.substring(0, 1).toUpperCase();
                initialBackgroundView.setColorFilter(android.support.v4.content.ContextCompat.getColor(getContext(), colorForInitial(initial)));
            }

        }

        // Every branch above ends in initial mode.
        imageView.setVisibility(View.GONE);
        initialContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Returns a color resource id, not a color value; the caller resolves it with
     * ContextCompat.getColor. Letters A to Z each map to their own resource and anything else maps
     * to muted.
     */
    private int colorForInitial(String initialLetter) {
        int color;

        switch (initialLetter) {
            case "A":
                color = R.color.color_a;
                break;
            case "B":
                color = R.color.color_b;
                break;
            case "C":
                color = R.color.color_c;
                break;
            case "D":
                color = R.color.color_d;
                break;
            case "E":
                color = R.color.color_e;
                break;
            case "F":
                color = R.color.color_f;
                break;
            case "G":
                color = R.color.color_g;
                break;
            case "H":
                color = R.color.color_h;
                break;
            case "I":
                color = R.color.color_i;
                break;
            case "J":
                color = R.color.color_j;
                break;
            case "K":
                color = R.color.color_k;
                break;
            case "L":
                color = R.color.color_l;
                break;
            case "M":
                color = R.color.color_m;
                break;
            case "N":
                color = R.color.color_n;
                break;
            case "O":
                color = R.color.color_o;
                break;
            case "P":
                color = R.color.color_p;
                break;
            case "Q":
                color = R.color.color_q;
                break;
            case "R":
                color = R.color.color_r;
                break;
            case "S":
                color = R.color.color_s;
                break;
            case "T":
                color = R.color.color_t;
                break;
            case "U":
                color = R.color.color_u;
                break;
            case "V":
                color = R.color.color_v;
                break;
            case "W":
                color = R.color.color_w;
                break;
            case "X":
                color = R.color.color_x;
                break;
            case "Y":
                color = R.color.color_y;
                break;
            case "Z":
                color = R.color.color_z;
                break;
            default:
                color = R.color.muted;
                break;
        }

        return color;
    }

    /**
     * Switches the view into image mode as a side effect, so callers can load into the returned
     * view directly.
     */
    public ImageView getImageView() {
        imageView.setVisibility(VISIBLE);
        initialContainer.setVisibility(GONE);
        return imageView;
    }

}
