package id.paprika.paprika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/** Outlet detail: opened from the new-outlets list, it shows the stand-in's outlet. */
public class OutletDetailTest extends Screens {

    @Test
    public void newOutletsListOpensDetail() throws Exception {
        chooseRegion();
        signIn();
        MainActivity main = start(MainActivity.class, new Intent());
        click(main.getWindow().getDecorView(), "New outlets");
        Activity list = open(routed(main));
        waitFor(() -> texts(list).contains("Kopi Senja"));
        System.out.println(texts(list));
        click(list.getWindow().getDecorView(), "Kopi Senja");
        Activity show = open(routed(list));
        waitFor(() -> texts(show).contains("Jl. Kemang Raya 10"));
        System.out.println(texts(show));
    }
}
