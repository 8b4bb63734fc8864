// Stand-in for Google Maps' UiSettings: two switches the app turns off, kept as set.
package com.google.android.gms.maps;

public class UiSettings {
    public boolean aEnabled = true;
    public boolean bEnabled = true;

    public void a(boolean enabled) {
        aEnabled = enabled;
    }

    public void b(boolean enabled) {
        bEnabled = enabled;
    }
}
