/*
 * A ShowBannerActivity subclass that adds no behaviour: its only override, the two-argument
 * onCreate, just calls the parent's.
 */
package id.paprika.paprika;

import android.os.Bundle;
import android.os.PersistableBundle;

public class ShowBannerDeepLinkActivity extends ShowBannerActivity {
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }
}
