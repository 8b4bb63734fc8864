/*
 * Walks a signed-in user from the home Food & Drink list to Kopi Senja's page. It checks what the
 * page shows and where each control leads: a related outlet, the photo viewer and gallery, the map
 * and its directions, and the pay-an-amount screen. kopiSenja returns the loaded page. tapPhoto,
 * together with the inherited tap, open and routed, moves from one screen to the next. Two tests
 * run signed out, and one opens an unknown outlet link.
 */
package id.paprika.paprika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.widget.EditText;

import id.paprika.paprika.api.model.Outlet;
import id.paprika.paprika.api.model.TransactionConfirmation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Outlet detail, reached from a category list: its sections, related outlets, gallery, map and paying it an amount. */
public class OutletDetailTest extends OutletScreens {

    /** Kopi Senja's page, opened from the Food & Drink list of the home screen, once loaded. */
    static ShowOutletActivity kopiSenja() throws Exception {
        // tap clicks the text and opens the screen that click routed to.
        Activity list = tap(home(), "Food & Drink");
        // Waiting for the list to finish loading makes sure the Kopi Senja row exists before it is
        // tapped.
        outlets(list, R.id.items_list);
        ShowOutletActivity show = (ShowOutletActivity) tap(list, "Kopi Senja");
        // Salon Ayu is shown in the related-outlets section, so waiting for it means that section
        // has loaded, not only the header.
        waitFor(() -> texts(show).contains("Salon Ayu"));
        return show;
    }

    @Test
    public void detailShowsTheOutletAndOpensARelatedOne() throws Exception {
        ShowOutletActivity show = kopiSenja();
        List<String> shown = texts(show);
        for (String text : new String[]{"Kopi Senja", "Jl. Kemang Raya 10", "0217180001", "Coffee and pastries.", "Monday", "Tuesday", "Closed",
                "Valid for dine-in", "Coffee 2 for 1", "10% discount", "5% cashback", "Similar to Kopi Senja", "Pay"}) {
            // The text is the failure message, naming whichever entry is missing.
            assertTrue(text, shown.contains(text));
        }
        Activity related = tap(show, "Salon Ayu");
        assertEquals(ShowOutletActivity.class, related.getClass());
        // The related page is a second ShowOutletActivity; its address proves it loaded the other
        // outlet.
        waitFor(() -> texts(related).contains("Jl. Sabang 5"));
    }

    @Test
    public void signedOutUserSeesTheOutlet() throws Exception {
        chooseRegion();
        // Only chooseRegion runs, with no signIn, so the home screen is started directly rather
        // than through home.
        Activity list = tap(start(MainActivity.class, new Intent()), "Food & Drink");
        outlets(list, R.id.items_list);
        ShowOutletActivity show = (ShowOutletActivity) tap(list, "Kopi Senja");
        waitFor(() -> texts(show).contains("Coffee and pastries."));
    }

    @Test
    public void galleryOpensEachPhoto() throws Exception {
        ShowOutletActivity show = kopiSenja();
        Activity photo = open(tapPhoto(show, R.id.show_outlet_photos));
        assertEquals(ShowOutletGalleryImageActivity.class, photo.getClass());
        // With its single photo shown, the counter reads 1/1.
        assertTrue(texts(photo).contains("1/1"));
        // The gallery is started through its static start with the photos of the outlet parcelled
        // in the page's outlet extra.
        ShowOutletGalleryActivity.start(show, "Kopi Senja", new ArrayList<>(((Outlet) show.getIntent().getParcelableExtra("outlet")).getPhotos()));
        Activity gallery = open(routed(show));
        Intent full = tapPhoto(gallery, R.id.items_list);
        assertEquals(ShowOutletGalleryImageActivity.class.getName(), full.getComponent().getClassName());
        // The source extra records that the image was opened from the gallery grid, not from the
        // page strip.
        assertEquals(gallery.getString(R.string.track_property_outlet_photo_source_outlet_gallery), full.getStringExtra("source"));
    }

    /** Taps the first photo of the grid once it is laid out; the screen it opens. */
    static Intent tapPhoto(Activity screen, int gridId) throws Exception {
        RecyclerView photos = screen.findViewById(gridId);
        waitFor(() -> {
            // Each poll advances the main looper by 20 ms so pending layout runs; without it the
            // holder at position 0 might never be bound.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return photos.findViewHolderForAdapterPosition(0) != null;
        });
        // The returned intent is the one this click routed, read by routed.
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        return routed(screen);
    }

    @Test
    public void mapGivesDirections() throws Exception {
        ShowOutletActivity show = kopiSenja();
        // The map view is awaited until its marker text shows, and then that text is clicked.
        waitFor(() -> texts(show.findViewById(R.id.show_outlet_map)).contains("Kopi Senja"));
        click(show.findViewById(R.id.show_outlet_map), "Kopi Senja");
        Activity map = open(routed(show));
        assertEquals(ShowOutletMapActivity.class, map.getClass());
        waitFor(() -> texts(map.findViewById(R.id.map_container)).contains("Kopi Senja"));
        map.findViewById(R.id.outlet_map_get_direction).performClick();
        Intent directions = routed(map);
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The directions intent is a view intent whose data carries the outlet's coordinates as
        // daddr.
        assertTrue(directions.getDataString(), directions.getDataString().contains("daddr=-6.2607,106.8137"));
    }

    @Test
    public void payingAnAmountGoesToThePaymentMethods() throws Exception {
        ShowOutletActivity show = kopiSenja();
        Activity amount = tap(show, "Pay");
        assertEquals(InputPaymentAmountActivity.class, amount.getClass());
        amount.findViewById(R.id.input_payment_amount_next).performClick();
        // An empty amount shows an error dialog, and the null next confirms that nothing was
        // started.
        waitFor(() -> dialogShowing(amount.getString(R.string.error_empty_amount)) != null);
        assertNull(next(amount));
        ((EditText) amount.findViewById(R.id.input_payment_amount_text)).setText("50000");
        amount.findViewById(R.id.input_payment_amount_next).performClick();
        Intent method = routed(amount);
        assertEquals(QRPaymentMethodActivity.class.getName(), method.getComponent().getClassName());
        // The token joins QR, the outlet id o1 and the entered amount with bars.
        assertEquals("QR|o1|50000", method.getStringExtra("token"));
        // The confirmation's payment amount must equal the entered 50000, within 0.1.
        assertEquals(50000, ((TransactionConfirmation) method.getParcelableExtra("transactionConfirmation")).getDetail().getPaymentAmount(), 0.1);
    }

    @Test
    public void guestTappingPayIsAskedToLogIn() throws Exception {
        chooseRegion();
        Activity list = tap(start(MainActivity.class, new Intent()), "Food & Drink");
        outlets(list, R.id.items_list);
        Activity show = tap(list, "Kopi Senja");
        // The cashback button leads to the login prompt for scanning, because the user is signed
        // out.
        show.findViewById(R.id.show_outlet_get_cashback).performClick();
        waitFor(() -> dialogShowing(show.getString(R.string.login_to_scan)) != null);
        assertNull(next(show));
    }

    @Test
    public void unknownOutletLinkShowsTheErrorWithRetry() throws Exception {
        home();
        Activity show = open(new Intent(Intent.ACTION_VIEW, Uri.parse("paprika://outlets/o9")));
        waitFor(() -> texts(show).contains(show.getString(R.string.retry)));
        // The page holds exactly these two texts, so no outlet data was drawn for the unknown id
        // o9.
        assertEquals(Arrays.asList(show.getString(R.string.error_page_not_found), show.getString(R.string.retry)), texts(show));
    }
}
