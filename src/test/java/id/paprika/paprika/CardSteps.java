package id.paprika.paprika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.repository.UserRepository;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowDialog;

/** Steps the card, top-up and QR jobs share: screens started for a result, 3-D Secure, the PIN pad, dialogs. */
public abstract class CardSteps extends AppTest {

    /** Waits for the activity to start the given screen and starts it from that Intent. */
    static <T extends Activity> T follow(Activity from, Class<T> type, Intent[] started) throws Exception {
        waitFor(() -> (started[0] = next(from)) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        T screen = start(type, started[0]);
        shadowOf(screen).setIsTaskRoot(false);
        return screen;
    }

    /** The app from its start for a signed-in user: StartActivity routes to the main tabs. */
    static MainActivity openMain() throws Exception {
        chooseRegion();
        signIn();
        return follow(start(StartActivity.class, new Intent(Intent.ACTION_MAIN)), MainActivity.class, new Intent[1]);
    }

    /** The user as the server has them now. */
    static User serverUser() throws Exception {
        return PaprikaApi.getRepository(UserRepository.class).getMe().execute().body().getData();
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static void giveBack(Activity from, Intent started, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The bank's 3-D Secure page: fetched from the stand-in and its continue link followed in the WebView. */
    static void pass3ds(Activity payer) throws Exception {
        Intent[] started = new Intent[1];
        CreditCard3DSActivity page = follow(payer, CreditCard3DSActivity.class, started);
        WebView web = page.findViewById(R.id.webview);
        String html;
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(link.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        giveBack(payer, started[0], page);
    }

    /** The scanner hands a read code to its view, as its decoder thread does with a decoded frame. */
    static void scan(ScanActivity scanner, String code) throws Exception {
        // the phone on silent: the beep's sound can't play on the host (its asset file and the media player are device parts)
        Field beep = ScanActivity.class.getDeclaredField("beepManager");
        beep.setAccessible(true);
        ((BeepManager) beep.get(scanner)).setBeepEnabled(false);
        Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        Result read = new Result(code, null, null, BarcodeFormat.QR_CODE);
        Message.obtain((Handler) handler.get(scanner.barcodeScannerView.getBarcodeView()),
                com.google.zxing.client.android.R.id.zxing_decode_succeeded, new BarcodeResult(read, null)).sendToTarget();
    }

    /** Taps the link inside a text (a clickable span), as a finger on it does. */
    static void tapLink(TextView text) {
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
    }

    /** Types the PIN on the pad of the dialog on top. */
    static void enterPin(String pin) {
        View pad = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (char digit : pin.toCharArray()) pad.findViewWithTag(String.valueOf(digit)).performClick();
    }

    /** The texts of the dialog on top. */
    static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : new ArrayList<>();
    }

    static boolean dialogShows(String text) {
        return dialogTexts().stream().anyMatch(t -> t.contains(text));
    }

    /** Clicks the list row at the position (its item view's click listener, as a tap does). */
    static void clickRow(RecyclerView list, int position) {
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static RecyclerView layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list;
    }

}
