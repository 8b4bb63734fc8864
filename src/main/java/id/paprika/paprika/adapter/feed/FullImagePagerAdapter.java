/*
 * Shows a swipeable run of full-size images, taken either from plain URL strings or from Photo
 * objects depending on the type given at construction. instantiateItem inflates a page, picks the
 * URL and layout for that mode, and hands loading to loadImage through the supplied Glide
 * RequestManager. It then adds the page to the container, and destroyItem removes it again. The
 * page view itself is the key object returned to the pager, which is why isViewFromObject compares
 * by identity.
 */
package id.paprika.paprika.adapter.feed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.model.Photo;
import id.paprika.paprika.helper.DisplayUtils;

import java.util.HashMap;
import java.util.List;

public class FullImagePagerAdapter extends PagerAdapter {

    public static int TYPE_URL = 1;
    public static int TYPE_PHOTO = 2;

    private Context context;
    private RequestManager requestManager;

    /**
     * getCount and instantiateItem read photos only when this equals TYPE_PHOTO and read urls
     * otherwise, so only the list for the chosen mode is read.
     */
    private int type;
    private List<String> urls;
    private List<Photo> photos;
    static private HashMap<Integer, Integer> viewCache = new HashMap<>();

    public FullImagePagerAdapter(Context context, RequestManager requestManager, List<String> urls, List<Photo> photos, int type) {
        this.context = context;
        this.urls = urls;
        this.photos = photos;
        this.type = type;
        this.requestManager = requestManager;
    }

    @Override
    public int getCount() {
        return type == TYPE_PHOTO ? photos.size() : urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = View.inflate(context, R.layout.item_full_image, null);
        PhotoView imageView = (PhotoView) view.findViewById(R.id.full_image);
        TextView caption = (TextView) view.findViewById(R.id.full_image_caption);
        String url = null;

        if (type == TYPE_PHOTO) {
            url = photos.get(position).getImageUrl();
            // Photo pages get a width equal to the screen width from DisplayUtils, the parent's
            // full height, and centring in the RelativeLayout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DisplayUtils.getScreenWidth(context),
                RelativeLayout.LayoutParams.MATCH_PARENT
            );
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageView.setLayoutParams(params);

            // A null or empty description hides the caption with GONE; otherwise the caption is
            // shown with the text. Both branches set visibility explicitly, so nothing is left to
            // the layout default.
            if (photos.get(position).getDescription() == null || photos.get(position).getDescription().isEmpty()) {
                caption.setVisibility(View.GONE);
            } else {
                caption.setVisibility(View.VISIBLE);
                caption.setText(photos.get(position).getDescription());
            }
        } else {
            // URL pages are cropped to fill and have zooming switched off; the caption is left
            // untouched in this mode.
            url = urls.get(position);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setZoomable(false);
        }

        loadImage(url, imageView, position);
        container.addView(view);

        return view;
    }

    private void loadImage(String url, final ImageView imageView, final int position) {
        DrawableTypeRequest builder = requestManager.load(url);

        // URL mode crops and shows a plain colour placeholder while loading; photo mode attaches a
        // listener instead.
        if (type == TYPE_URL) {
            builder.centerCrop()
                .placeholder(new ColorDrawable(ContextCompat.getColor(PaprikaApi.getContext(), R.color.blank_placeholder)))
                .into(imageView);
        } else {
            // Both callbacks return false, so Glide still applies its own handling; on success the
            // listener's only extra step is making the image view visible.
            builder.listener(new RequestListener() {
                @Override
                public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, boolean isFirstResource, boolean isFromMemoryCache) {
                    imageView.setVisibility(View.VISIBLE);
                    return false;
                }
            }).into(imageView);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the page view returned by instantiateItem, so the cast holds for pages this
        // adapter created.
        container.removeView((View)object);
    }
}
