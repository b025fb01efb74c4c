/*
 * Builds preference key names from the app's package name, which one cached Keys instance holds.
 */
package app.equalizer.util;

import android.content.Context;

public class Prefs {

    /**
     * Preference keys, each prefixed with the package name.
     */
    public static class Keys {
        private static Keys instance;

        private final String packageName;

        private Keys(String packageName) {
            this.packageName = packageName;
        }

        /**
         * The package name of the first context passed is kept, and later contexts are ignored.
         */
        public static Keys getInstance(Context context) {
            if (instance == null) {
                synchronized (Keys.class) {
                    instance = new Keys(context.getPackageName());
                }
            }
            return instance;
        }

        /**
         * The boost level, 0–100.
         */
        public String getLevelKey() {
            // For a package "a.b" the key is "a.b.CURRENT_LEVEL".
            return packageName + ".CURRENT_LEVEL";
        }
    }
}
