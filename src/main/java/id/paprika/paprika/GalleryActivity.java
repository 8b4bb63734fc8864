/*
 * Base screen for a four-column photo grid built from a list of Photo objects passed in an intent
 * extra. Subclasses launch themselves through launchWithPhotos with an intent aimed at their own
 * class. They decide what a tap does by implementing onPhotoSelected, which receives the tapped
 * photo's position in photos. onCreate reads the list, titles the toolbar with its size, sets up
 * the RecyclerView and hands the same list to GalleryAdapter, so the adapter and the index lookup
 * share one list.
 */
package id.paprika.paprika;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import id.paprika.paprika.adapter.query.GalleryAdapter;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.Photo;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public abstract class GalleryActivity extends BaseActivity {

    @BindView(R.id.items_list)
    protected RecyclerView photosView;

    protected List<Photo> photos;

    protected GalleryAdapter adapter;

    /**
     * The list goes in as a Parcelable array list under "photos", the key onCreate reads back with
     * getParcelableArrayListExtra.
     */
    protected static void launchWithPhotos(Context context, Intent intent, ArrayList<Photo> photos) {
        intent.putExtra("photos", photos);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_recycler_only);

        if (getIntent() != null) {
            photos = getIntent().getParcelableArrayListExtra("photos");
        }

        ButterKnife.bind(this);

        setupToolbar();
        showDefaultToolbar();
        showBackButton();
        setToolbarTitle(getString(R.string.gallery_title, String.valueOf(photos.size())));

        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        photosView.setLayoutManager(layoutManager);
        photosView.setNestedScrollingEnabled(false);
        photosView.setHasFixedSize(true);
        // Spacing uses the same column count of 4 as the layout manager, with the margin_8
        // dimension between cells.
        photosView.addItemDecoration(new GridSpacingDecoration(4, getResources().getDimensionPixelSize(R.dimen.margin_8), false, 0));

        // An adapter is only built if a subclass has not set one already, so a preset adapter
        // keeps its own list.
        if (adapter == null) {
            adapter = new GalleryAdapter(this, Glide.with(this), photos);
        }
        photosView.setAdapter(adapter);
        adapter.setItemClickListener(new GalleryAdapter.OnMoreClickListener() {
            @Override
            public void onItemClick(PaprikaObjectInterface object) {
                selectPhoto((Photo) object);
            }

            @Override
            public void onMoreClick() {

            }

            public void selectPhoto(Photo photo) {
                // indexOf compares with Photo.equals and returns the first match, or -1 when the
                // photo is not in photos.
                onPhotoSelected(photos.indexOf(photo));
            }
        });
        adapter.loadObjects();
    }

    /**
     * photoIndex is a position in photos, or -1 when the tapped object was not found there.
     */
    public abstract void onPhotoSelected(int photoIndex);
}
