/*
 * Named category whose name can be changed, while its private image URL is reachable only through
 * loadImage, which hands it to Glide.
 */
package id.paprika.paprika.api.model;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;

public class Category extends PaprikaObject {
    private String name;
    private String imageUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void loadImage(Context context, RequestManager requestManager, ImageView imageView) {
        // Glide loads imageUrl into the view asynchronously.
        requestManager.load(imageUrl).into(imageView);
    }
}
