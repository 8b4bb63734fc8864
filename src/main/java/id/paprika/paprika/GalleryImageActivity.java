/*
 * Pages through full-size photos in a ViewPager, opening at the requested page and keeping the
 * toolbar title in step with the selected page. launch stores the list and starting page as
 * extras, and onCreate reads them back and hands the list to the adapter as photos.
 */
package id.paprika.paprika;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.bumptech.glide.Glide;

import id.paprika.paprika.adapter.feed.FullImagePagerAdapter;
import id.paprika.paprika.api.model.Photo;
import id.paprika.paprika.base.BaseActivity;

import java.util.ArrayList;

/**
 * Base for full-size photo pagers. Photos travel under "photos" and the first page under
 * "position"; the title shows the page number out of the total.
 */
public abstract class GalleryImageActivity extends BaseActivity {

    protected ViewPager pagerView;
    protected ArrayList<Photo> photos;

    /**
     * The intent picks the concrete subclass.
     */
    protected static void launch(Context context, Intent intent, ArrayList<Photo> photos, int position) {
        intent.putExtra("photos", photos);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_image);
        photos = getIntent().getParcelableArrayListExtra("photos");
        // Without the extra, the pager opens on the first page.
        int position = getIntent().getIntExtra("position", 0);

        setupToolbar();
        showDefaultToolbar();
        showBackButton();

        pagerView = (ViewPager) findViewById(R.id.gallery_image_pager);
        pagerView.setAdapter(new FullImagePagerAdapter(this, Glide.with(this), null, photos, FullImagePagerAdapter.TYPE_PHOTO));
        pagerView.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle(position);
            }
        });
        pagerView.setCurrentItem(position);
        // setCurrentItem calls the listener only when the page changes, so opening on page 0 would
        // leave no title without this call.
        updateTitle(position);
    }

    private void updateTitle(int position) {
        // Pages count from zero, so page 2 of five photos shows 3/5.
        setToolbarTitle((position + 1) + "/" + photos.size());
    }
}
