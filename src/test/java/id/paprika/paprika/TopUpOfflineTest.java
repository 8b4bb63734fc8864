/*
 * Drives the cash top-up at an outlet through its screens against the test server. The outlet list
 * only shows outlets that take cash. A top-up starts from a scanned cashier code and is confirmed
 * with the outlet's password in the PIN dialog. The helpers grant the camera and location
 * permissions before the screens that use them. The user starts at 250000, so a 50000 top-up ends
 * at 300000.
 */
package id.paprika.paprika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import id.paprika.paprika.api.model.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** Top-up with cash at an outlet: the outlets that take it, then the cashier's code and password. */
public class TopUpOfflineTest extends CardSteps {

    private static TopUpOfflineConfirmationActivity scanCashierCode(String code) throws Exception {
        MainActivity main = openMain();
        // Granted before the click, since the scan button leads to the camera screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.scanView.performClick();
        ScanActivity scanner = follow(main, ScanActivity.class, new Intent[1]);
        scan(scanner, code);
        return follow(scanner, TopUpOfflineConfirmationActivity.class, new Intent[1]);
    }

    /** The device knows where it is (near Kopi Senja) and the app may ask. */
    private static void located(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager manager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // With GPS enabled and given a last known fix carrying the current time, a location lookup
        // by the app finds this point.
        location.setTime(System.currentTimeMillis());
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void cashTopUpListsOutletsThatTakeIt() throws Exception {
        chooseRegion();
        signIn();
        located(-6.2610, 106.8140);
        TopUpActivity topUp = start(TopUpActivity.class, new Intent(RuntimeEnvironment.getApplication(), TopUpActivity.class));
        topUp.cashTopUpContainer.performClick();
        TopUpOutletsActivity outlets = follow(topUp, TopUpOutletsActivity.class, new Intent[1]);
        // Kopi Senja shows once the list loads, while Salon Ayu is expected never to appear among
        // the cash outlets.
        waitFor(() -> texts(outlets).contains("Kopi Senja"));
        assertFalse(texts(outlets).contains("Salon Ayu"));
    }

    @Test
    public void cashierCodeAndOutletPasswordTopUp() throws Exception {
        // The code names outlet KOPI01 and amount 50000, which the screen shows as Kopi Senja and
        // Rp 50.000.
        TopUpOfflineConfirmationActivity confirm = scanCashierCode("TO|KOPI01|50000");
        assertEquals("Kopi Senja", confirm.outletNameView.getText().toString());
        assertTrue(texts(confirm).contains("Rp 50.000"));
        confirm.inputPinView.performClick();
        // For this top-up the PIN dialog asks for the outlet's password rather than the user's
        // PIN.
        assertTrue(dialogShows(confirm.getString(R.string.ask_outlet_for_password)));
        enterPin("42");
        // 42 is the accepted password: 250000 plus 50000 gives 300000 on the user the app keeps.
        waitFor(() -> User.getCurrentUser().getBalance() == 300000);
        ShadowDialog.getLatestDialog().findViewById(R.id.success_dialog_button).performClick();
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void wrongOutletPasswordShowsServerMessage() throws Exception {
        TopUpOfflineConfirmationActivity confirm = scanCashierCode("TO|KOPI01|50000");
        confirm.inputPinView.performClick();
        // 11 is refused, so the server's message shows and the server balance stays at 250000.
        enterPin("11");
        waitFor(() -> dialogShows("Wrong outlet password"));
        assertEquals(250000, serverUser().getBalance(), 0);
    }
}
