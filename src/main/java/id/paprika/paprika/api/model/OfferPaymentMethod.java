/*
 * Read-only payment option for an offer with a name, a note and an enabled flag; its logo URL
 * stays private and is used only by loadLogo.
 */
package id.paprika.paprika.api.model;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;

public class OfferPaymentMethod extends PaprikaObject {
    private String name;
    private String note;
    private String logoUrl;
    private boolean enabled;

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void loadLogo(Context context, RequestManager requestManager, ImageView imageView) {
        // Glide loads logoUrl into the view asynchronously.
        requestManager.load(logoUrl).into(imageView);
    }
}
