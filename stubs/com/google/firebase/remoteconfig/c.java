// Stand-in for Firebase Remote Config's settings (called by its short name c) and their builder a_2.
package com.google.firebase.remoteconfig;

public class c {
    private final boolean developerMode;

    private c(boolean developerMode) {
        this.developerMode = developerMode;
    }

    /** Whether developer mode is on. */
    public boolean a() {
        return developerMode;
    }

    public static class a_2 {
        private boolean developerMode;

        /** Sets developer mode. */
        public a_2 a(boolean enabled) {
            developerMode = enabled;
            return this;
        }

        /** Builds the settings. */
        public c a() {
            return new c(developerMode);
        }
    }
}
