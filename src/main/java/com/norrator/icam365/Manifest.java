/*
 * Holds permission-name string constants, grouped in a nested class named permission, each built
 * by joining one shared prefix with its own suffix.
 */
package com.norrator.icam365;

public final class Manifest {

    public static final class permission {
        /**
         * Both parts are literals, so the joined value is a compile-time constant and can be used
         * wherever a constant expression is required.
         */
        public static final String PUSH_PROVIDER = "com.norrator.qmsy.permission"
                + ".PUSH_PROVIDER";

        public static final String PUSH_WRITE_PROVIDER =
                "com.norrator.qmsy.permission" + ".PUSH_WRITE_PROVIDER";

        public static final String PROCESS_PUSH_MSG =
                "com.norrator.qmsy.permission" + ".PROCESS_PUSH_MSG";

        public static final String MIPUSH_RECEIVE = "com.norrator.qmsy.permission" + ".MIPUSH_RECEIVE";
    }
}
