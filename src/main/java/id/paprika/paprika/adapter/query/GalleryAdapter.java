/*
 * Shows a fixed list of photos, given at construction, in a recycler list. fetchData hands that
 * same list straight to the listener instead of querying anything. In limited mode the count is
 * capped at maxItems, and when more photos exist the last visible cell becomes a "more" tile whose
 * tap goes to the item click listener cast to OnMoreClickListener. getItemType chooses the tile
 * type, and bindPhoto reads it back through getItemViewType to pick the label visibility and click
 * handler.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.Photo;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;

import java.util.List;

public class GalleryAdapter extends PaprikaApiRecyclerAdapter {
    /**
     * These are the view type ids for this adapter; TYPE_MORE is 12, one past TYPE_PHOTO.
     */
    protected static int TYPE_PHOTO = 11;
    protected static int TYPE_MORE = TYPE_PHOTO + 1;

    private RequestManager imageLoader;
    private List<Photo> photos;
    private boolean limited;
    /**
     * The cap applies only when limited is true; it defaults to 8 and is replaced by the int
     * constructor.
     */
    private int maxItems = 8;

    public GalleryAdapter(Context context, RequestManager imageLoader, List<Photo> photos) {
        super(context);
        this.photos = photos;
        this.imageLoader = imageLoader;
    }

    public GalleryAdapter(Context context, RequestManager imageLoader, List<Photo> photos, boolean limited) {
        this(context, imageLoader, photos);
        this.limited = limited;
    }

    public GalleryAdapter(Context context, RequestManager imageLoader, List<Photo> photos, int maxItems) {
        // Passing an explicit maxItems always turns limited mode on.
        this(context, imageLoader, photos, true);
        this.maxItems = maxItems;
    }

    @Override
    public void fetchData(int limit, int offset, OnQueryFinishListener listener) {
        // limit and offset are ignored, and the whole list is delivered at once, synchronously, on
        // the calling thread.
        listener.success(photos);
    }

    @Override
    protected int getItemType(int position) {
        // Example: with 10 photos, maxItems 8 and limited set, position 7 is TYPE_MORE and
        // positions 0 to 6 are photos. With exactly 8 photos no cell is TYPE_MORE, because the
        // size must exceed the cap.
        if (position == maxItems - 1 && limited && photos.size() > maxItems) {
            return TYPE_MORE;
        } else {
            return TYPE_PHOTO;
        }
    }

    @Override
    public int getItemCount() {
        if (limited && photos.size() > maxItems) {
            return maxItems;
        } else {
            // When not limited, or when the photos don't exceed the cap, the count comes from the
            // parent.
            return super.getItemCount();
        }
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        // One layout serves both view types; the more label inside it is toggled during binding.
        return new PhotoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_gallery, viewGroup, false));
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder holder, PaprikaObjectInterface object, final int position) {
        final Photo photo = (Photo) object;
        bindPhoto(holder, photo, position);
    }

    /**
     * The thumbnail is looked up by position in the photos field, not from the passed photo, so
     * positions must line up with that list. The click handler captures the passed photo.
     */
    public void bindPhoto(ItemViewHolder itemViewHolder, final Photo photo, int position) {
        PhotoViewHolder holder = (PhotoViewHolder) itemViewHolder;
        // Binding is skipped once the hosting activity is finishing, so no image load starts for a
        // closing screen.
        if (getContext() instanceof BaseActivity) {
            if (((BaseActivity) getContext()).isFinishing()) {
                return;
            }
        }

        String thumbnailUrl = photos.get(position).getThumbnailUrl();

        // A null or empty URL starts no load, and the image view keeps whatever it already held.
        if (thumbnailUrl != null && !thumbnailUrl.equals("")) {
            imageLoader.load(thumbnailUrl).into(holder.photoView);
        }

        // The holder is reset to the plain photo state first because holders are reused. The more
        // tile below then replaces both the label visibility and the click handler.
        holder.moreLabel.setVisibility(View.GONE);
        holder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getItemClickListener().onItemClick(photo);
            }
        });

        if (getItemViewType(position) == TYPE_MORE) {
            holder.moreLabel.setVisibility(View.VISIBLE);
            // The item click listener must also implement OnMoreClickListener; otherwise the cast
            // throws ClassCastException when the tile is tapped.
            holder.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((OnMoreClickListener) getItemClickListener()).onMoreClick();
                }
            });
        }
    }

    @Override
    protected void onBindErrorViewHolder(ErrorView errorViewHolder) {

    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView emptyViewHolder) {

    }

    /**
     * Holds the image view and the more label, looked up once when an item view is inflated.
     */
    static class PhotoViewHolder extends ItemViewHolder {
        ImageView photoView;
        TextView moreLabel;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.gallery_photo);
            moreLabel = (TextView) itemView.findViewById(R.id.gallery_text);
        }
    }

    /**
     * Listeners used with limited galleries implement this to receive taps on the more tile.
     */
    public interface OnMoreClickListener extends OnItemClickListener {
        void onMoreClick();
    }
}
