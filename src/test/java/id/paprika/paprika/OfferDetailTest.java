/*
 * Checks the detail page of banner b1: its texts, sharing, loving, the photo strip and the
 * gallery, and Pay for a signed-out user. The helpers come from OfferBuyTest. openCoffee opens the
 * page and waits for it to load. loved reads the love state straight from the banner repository,
 * so the toggles are checked against the API rather than the icon.
 */
package id.paprika.paprika;

import static id.paprika.paprika.OfferBuyTest.dialogText;
import static id.paprika.paprika.OfferBuyTest.offer;
import static id.paprika.paprika.OfferBuyTest.pick;
import static id.paprika.paprika.OfferBuyTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.model.Photo;
import id.paprika.paprika.api.repository.BannerRepository;

import java.util.ArrayList;

import org.junit.Test;

/** An offer's page: what it shows, love and unlove, its photos and gallery, and a signed-out buyer. */
public class OfferDetailTest extends AppTest {

    static ShowBannerActivity openCoffee() throws Exception {
        ShowBannerActivity detail = start(ShowBannerActivity.class, offer("b1"));
        TextView pay = detail.findViewById(R.id.show_banner_apply_voucher);
        waitFor(() -> "Pay".contentEquals(pay.getText()));
        return detail;
    }

    static boolean loved() throws Exception {
        // Calls the repository synchronously with execute and returns the isLoved flag of the
        // status data; waitFor polls it after each toggle.
        return PaprikaApi.getRepository(BannerRepository.class).getBannerStatus("b1").execute().body().getData().isLoved();
    }

    @Test
    public void showsSharesAndLovesTheOffer() throws Exception {
        chooseRegion();
        signIn();
        ShowBannerActivity detail = openCoffee();
        assertTrue(texts(detail).containsAll(java.util.Arrays.asList("Coffee 2 for 1", "Buy one coffee, get one.", "Rp 25.000", "Latte x2")));
        detail.findViewById(R.id.paprika_toolbar_button_right).performClick();
        // The share tap starts a chooser, whose wrapped send intent sits in EXTRA_INTENT; its text
        // is the offer title, a space, then the offer URL.
        Intent share = started(detail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Coffee 2 for 1 www.shop.example/offer/kopi-2for1", share.getStringExtra(Intent.EXTRA_TEXT));
        // The first tap loves the offer and the second unloves it; each wait polls the repository
        // until the state flips.
        detail.findViewById(R.id.paprika_toolbar_button_right1).performClick();
        waitFor(OfferDetailTest::loved);
        detail.findViewById(R.id.paprika_toolbar_button_right1).performClick();
        waitFor(() -> !loved());
    }

    @Test
    public void signedOutPayAsksToLogIn() throws Exception {
        chooseRegion();
        ShowBannerActivity detail = openCoffee();
        detail.findViewById(R.id.show_banner_apply_voucher).performClick();
        // No signIn runs here, so Pay opens a login prompt and, as the null check shows, starts no
        // screen.
        assertTrue(dialogText(), dialogText().contains(detail.getString(R.string.login_to_claim_offer)));
        assertNull(next(detail));
    }

    @Test
    public void photoOpensTheGalleryImage() throws Exception {
        chooseRegion();
        signIn();
        ShowBannerActivity detail = openCoffee();
        pick(detail.findViewById(R.id.show_banner_photos), 0);
        Intent image = started(detail);
        assertEquals(BannerGalleryImageActivity.class.getName(), image.getComponent().getClassName());
        // The photo list travels in the photos extra; the first entry's description is Latte.
        ArrayList<Photo> photos = image.getParcelableArrayListExtra("photos");
        assertEquals("Latte", photos.get(0).getDescription());
        BannerGalleryImageActivity shown = start(BannerGalleryImageActivity.class, image);
        // The image screen must stay open when given that intent.
        assertTrue(!shown.isFinishing());
    }

    @Test
    public void galleryListsThePhotos() throws Exception {
        chooseRegion();
        ShowBannerActivity detail = openCoffee();
        ArrayList<Photo> photos = new ArrayList<>(PaprikaApi.getRepository(BannerRepository.class).getBanner("b1").execute().body().getData().getImages());
        // The gallery is started through its static start with the images the repository returns
        // for b1, and started picks up the intent it launched.
        BannerGalleryActivity.start(detail, "Coffee 2 for 1", photos);
        BannerGalleryActivity gallery = start(BannerGalleryActivity.class, started(detail));
        pick(gallery.findViewById(R.id.items_list), 0);
        Intent image = started(gallery);
        assertEquals(BannerGalleryImageActivity.class.getName(), image.getComponent().getClassName());
        // Tapping the first grid cell passes its index, 0, as position.
        assertEquals(0, image.getIntExtra("position", -1));
    }
}
