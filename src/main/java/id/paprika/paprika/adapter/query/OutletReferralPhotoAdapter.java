/*
 * Manages the photo slots of an outlet referral: two fixed slots for an outdoor and an indoor
 * photo, followed by optional extra photos. The photos list is the single source of truth, with
 * null marking an empty slot. getItemCount adds one empty add slot once both fixed slots hold a
 * photo. A tap on an empty slot or on an image goes to the selection listener with the slot index,
 * and the caller answers through setPhotoAt. Every change calls notifyDataSetChanged, so all rows
 * rebind with their current positions.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.R;
import id.paprika.paprika.helper.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class OutletReferralPhotoAdapter extends RecyclerView.Adapter {
    private Context context;
    private RequestManager requestManager;
    /**
     * Slots 0 and 1 are always present and may be null; any later entries are extra photos.
     */
    private List<Uri> photos;
    private OnPhotoSelectListener selectionListener;

    public OutletReferralPhotoAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
        this.photos = new ArrayList<>();
        // Seeds the two fixed slots as empty, so positions 0 and 1 exist from the start.
        photos.add(null);
        photos.add(null);
    }

    public ItemViewHolder createPhotoViewHolder(ViewGroup parent, int viewType) {
        return new OutletReferralPhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_outlet_referral_photo, parent, false));
    }

    public void bindPhotoViewHolder(ItemViewHolder holder, final int position) {
        OutletReferralPhotoViewHolder photoViewHolder = (OutletReferralPhotoViewHolder) holder;
        photoViewHolder.selectImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position was captured when the row was bound. It stays correct because every
                // list change rebinds all rows.
                getSelectionListener().onPhotoSelected(position);
            }
        });
        photoViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSelectionListener().onPhotoSelected(position);
            }
        });

        photoViewHolder.removeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePhotoAt(position);
            }
        });

        // The add slot lies past the end of the list, so it binds as an empty slot. For example,
        // with two photos set the count is 3, and position 2 gets null.
        photoViewHolder.bindPhoto(context, requestManager, photos.size() > position ? photos.get(position) : null, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhotoViewHolder((ItemViewHolder) holder, position);
    }

    private void removePhotoAt(int position) {
        if (photos.size() > position) {
            // The fixed slots are emptied in place and keep their positions, while an extra photo
            // is removed and later ones shift down by one. For example, removing position 3 of
            // five entries leaves four, with the former position 4 now at 3.
            if (position <= 1) {
                setPhotoAt((Uri) null, position);
            } else {
                photos.remove(position);
            }
        }

        // This also runs when position is past the list end, such as the add slot, where nothing
        // is removed. Resetting slot 0 or 1 notifies twice, since setPhotoAt notifies as well.
        notifyDataSetChanged();
    }

    public void setPhotoAt(Uri uri, int position) {
        // A position inside the list replaces that slot, and any other position appends. This is
        // how the add slot at index size becomes a new entry.
        if (photos.size() > position) {
            photos.set(position, uri);
        } else {
            photos.add(uri);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int size = photos.size();
        // One extra add slot appears only when both fixed photos are set and there are fewer than
        // six entries. For example, [a, b] gives 3 and [a, null] gives 2, while six entries give
        // 6, so the add slot disappears at six.
        if (size >= 2 && size < 6) {
            if (photos.get(0) != null && photos.get(1) != null) {
                size++;
            }
        }

        return size;
    }

    protected class OutletReferralPhotoViewHolder extends ItemViewHolder {
        @BindView(R.id.outlet_referral_image) public ImageView imageView;
        @BindView(R.id.outlet_referral_select_image) public View selectImageView;
        @BindView(R.id.outlet_referral_image_description) public TextView imageDescriptionView;
        @BindView(R.id.outlet_referral_remove_image) public View removeImageView;


        public OutletReferralPhotoViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindPhoto(Context context, RequestManager requestManager, Uri uri, int position) {
            if (position == 0) {
                imageDescriptionView.setVisibility(View.VISIBLE);
                imageDescriptionView.setText(context.getString(R.string.outdoor_photo));
            } else if (position == 1) {
                imageDescriptionView.setVisibility(View.VISIBLE);
                imageDescriptionView.setText(context.getString(R.string.indoor_photo));
            } else {
                // INVISIBLE rather than GONE, so the description keeps its space on extra rows.
                imageDescriptionView.setVisibility(View.INVISIBLE);
            }

            if (uri != null) {
                imageView.setVisibility(View.VISIBLE);
                removeImageView.setVisibility(View.VISIBLE);
                selectImageView.setVisibility(View.INVISIBLE);
                // A signature made from the current time gives each load a new cache key, so Glide
                // loads the Uri again instead of reusing a cached image.
                requestManager.load(uri).dontAnimate().signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(System.currentTimeMillis()))).into(imageView);
            } else {
                // An empty slot hides the image and the remove button and shows only the select
                // view.
                imageView.setVisibility(View.GONE);
                removeImageView.setVisibility(View.INVISIBLE);
                selectImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    public OnPhotoSelectListener getSelectionListener() {
        // A no-op listener is created on first use. Taps made before setSelectionListener, or
        // after the listener is set to null, then do nothing instead of failing.
        if (selectionListener == null) {
            selectionListener = new OnPhotoSelectListener() {
                @Override
                public void onPhotoSelected(int index) {

                }
            };
        }

        return selectionListener;
    }

    public void setSelectionListener(OnPhotoSelectListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Returns the live list, nulls included, not a copy; changes made through it do not call
     * notifyDataSetChanged.
     */
    public List<Uri> getPhotos() {
        return photos;
    }

    public interface OnPhotoSelectListener {
        void onPhotoSelected(int index);
    }
}
