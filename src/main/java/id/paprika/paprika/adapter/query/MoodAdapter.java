/*
 * Shows a row of mood images named by a list of strings and keeps one selected mood. Tapping a
 * tile stores the mood, tells the listener, and redraws every row so their opacity matches the new
 * selection. When dimUnselected is false, all images stay fully opaque and the selection only
 * reaches the listener.
 */
package id.paprika.paprika.adapter.query;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.R;
import id.paprika.paprika.helper.ItemViewHolder;

import java.util.List;

public class MoodAdapter extends RecyclerView.Adapter {

    private List<String> moods;
    /**
     * Null until a mood is chosen; equals against null is false, so no tile counts as selected at
     * first.
     */
    private String selectedMood;
    private RequestManager imageLoader;
    private int imageSize;
    private OnMoodSelectedListener listener;
    private boolean dimUnselected;

    public MoodAdapter(List<String> moods, RequestManager imageLoader, int imageSize, OnMoodSelectedListener listener, boolean dimUnselected) {
        this.moods = moods;
        this.imageLoader = imageLoader;
        this.imageSize = imageSize;
        this.listener = listener;
        this.dimUnselected = dimUnselected;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder holderView = (ItemViewHolder) holder;
        bindMoodViewHolder(holderView, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = createMoodViewHolder(parent, viewType);
        return holder;
    }

    public ItemViewHolder createMoodViewHolder(ViewGroup parent, int viewType) {
        return new MoodViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moods, parent, false), imageSize);
    }

    public void bindMoodViewHolder(ItemViewHolder viewHolder, int position) {
        final String mood = moods.get(position);
        MoodViewHolder holder = ((MoodViewHolder) viewHolder);
        // A tile is drawn at full opacity when it is the selected mood or dimming is off. For
        // example, with dimming on and "A" selected, tile "B" is drawn at 30%.
        holder.bind(imageLoader, mood, mood.equals(selectedMood) || !dimUnselected);
        viewHolder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMood(mood);
                // selectMood changes only state and the listener, so a full redraw is needed for
                // every tile to recompute its opacity.
                MoodAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Does not refresh any rows, so a caller outside the click handler must notify the adapter
     * itself; listener must not be null.
     */
    public void selectMood(String mood) {
        selectedMood = mood;
        listener.onMoodSelected(mood);
    }

    @Override
    public int getItemCount() {
        return moods.size();
    }

    protected class MoodViewHolder extends ItemViewHolder {
        @BindView(R.id.image_view) public ImageView imageView;

        private int imageSize;
        private int padding;

        public MoodViewHolder(View itemView, int imageSize) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.imageSize = imageSize;
            // Integer division gives one eighth of the size, for example 100 gives 12 and 7 gives
            // 0.
            this.padding = imageSize / 8;
        }

        public void bind(RequestManager imageLoader, String mood, boolean selected) {
            // The mood name is appended unescaped, followed by a .png suffix, to a fixed remote
            // folder path.
            String url = "https://assets.app-host.example/uploads/app/moods/" + mood + ".png";
            view.setPadding(padding, padding, padding, padding);
            imageLoader.load(url).into(imageView);

            if (selected) {
                getView().setAlpha(1.00F);
            } else {
                getView().setAlpha(0.30F);
            }
        }
    }

    public interface OnMoodSelectedListener {
        void onMoodSelected(String mood);
    }
}
