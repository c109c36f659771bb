package com.sample.breakpad_build;

/**
 * Resource identifiers of the library.
 */
public final class R {

    private R() {
    }

    /**
     * String resources access class.
     */
    public final static class string {

        /**
         * id : 0x7f1201a1
         */
        public static int app_name;

        //  The static initializer for each inner class starts
        static {
            string.app_name = 0x7f1201a1;
        }

        private string() {
        }
    }
}
