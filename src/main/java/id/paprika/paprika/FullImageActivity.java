/*
 * Shows one image in full under the default toolbar, with the passed title as the toolbar title
 * and a back button. Callers go through start, which packs the URL, ratio and title into intent
 * extras under fixed keys. onCreate reads them back under the same keys and hands the URL to Glide
 * to load into the bound ImageView.
 */
package id.paprika.paprika;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import id.paprika.paprika.base.BaseActivity;

public class FullImageActivity extends BaseActivity {

    @BindView(R.id.full_image)
    ImageView fullImageView;

    private String imageUrl, title;
    private float imageRatio;

    /**
     * The keys written here must match the ones onCreate reads.
     */
    public static void start(Context context, String imageUrl, float imageRatio, String title) {
        Intent intent = new Intent(context, FullImageActivity.class);
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("imageRatio", imageRatio);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public void initLayout() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);
        ButterKnife.bind(this);

        if (getIntent() != null) {
            imageUrl = getIntent().getStringExtra("imageUrl");
            // A missing ratio extra defaults to 1.
            imageRatio = getIntent().getFloatExtra("imageRatio", 1);
            title = getIntent().getStringExtra("title");
        }

        setupToolbar();
        showDefaultToolbar();
        setToolbarTitle(title);
        showBackButton();

        Glide.with(this)
                .load(imageUrl)
                .into(fullImageView);
    }
}
