// Stand-in for Google Maps' UiSettings: two switches the app turns off, kept as set.
package com.google.android.gms.maps;

public class UiSettings {
    public boolean allGesturesEnabled = true;
    public boolean mapToolbarEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
