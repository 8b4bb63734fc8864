/*
 * Shows an outlet exactly as ShowOutletActivity does; its one override, the persistable onCreate,
 * only forwards to the superclass.
 */
package id.paprika.paprika;

import android.os.Bundle;
import android.os.PersistableBundle;

public class ShowOutletDeepLinkActivity extends ShowOutletActivity {

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

}
