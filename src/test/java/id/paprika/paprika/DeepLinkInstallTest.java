package id.paprika.paprika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The install deep link: the link kept from the install referrer opens on the first start only.
 * In its own class, so the attribution stand-in starts without a listener as in a fresh process.
 */
public class DeepLinkInstallTest extends Screens {

    @Test
    public void installDeepLinkOpensOnceOnFirstStart() throws Exception {
        chooseRegion();
        StartActivity.setNeedsOnboardingInstruction(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "af_dp=" + Uri.encode("paprika://outlets/o1")));
        waitFor(() -> true);
        StartActivity first = start(StartActivity.class, new Intent(Intent.ACTION_MAIN));
        Intent link = routed(first);
        if (link.getData() == null) link = routed(first);
        assertEquals("paprika://outlets/o1", link.getDataString());
        assertEquals("deep_link", link.getStringExtra("source"));
        assertEquals(ShowOutletActivity.class.getName(), target(link));
        while (next(first) != null) ;

        StartActivity second = start(StartActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(OnboardingActivity.class.getName(), target(routed(second)));
        waitFor(() -> true);
        assertNull(next(second));
    }
}
