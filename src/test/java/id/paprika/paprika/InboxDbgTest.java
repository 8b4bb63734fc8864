package id.paprika.paprika;

import android.content.Intent;
import android.view.View;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class InboxDbgTest extends AppTest {
    @Test
    public void dbg() throws Exception {
        chooseRegion();
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("tab", MainActivity.TAB_INBOX);
        MainActivity main = start(MainActivity.class, intent);
        waitFor(() -> FeedTest.shows(main.getWindow().getDecorView(), "Kopi Senja"));
        main.findViewById(R.id.paprika_toolbar_button_right1).performClick();
        org.robolectric.shadows.ShadowWindowManagerImpl wm = org.robolectric.shadow.api.Shadow.extract(main.getWindowManager());
        System.out.println("DBG views " + wm.getViews());
        View b = main.findViewById(R.id.paprika_toolbar_button_right1);
        System.out.println("DBG " + b + " " + (b == null ? "" : b.getVisibility() + " " + b.hasOnClickListeners() + " " + b.isShown()));
        System.out.println("DBG " + texts(main));
        intent.putExtra("tab", MainActivity.TAB_MORE);
        MainActivity more = start(MainActivity.class, intent);
        for (int i = 0; i < 30; i++) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(100); }
        android.support.v7.widget.RecyclerView l = more.findViewById(R.id.items_list);
        System.out.println("DBG " + texts(more) + l + " " + (l == null ? "" : l.getAdapter() + " " + l.getHeight() + " " + l.getChildCount() + " " + l.isShown()));
    }
}
