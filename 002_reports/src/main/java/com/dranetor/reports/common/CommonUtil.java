package com.dranetor.reports.common;

/**
 * Helpers shared by the whole engine. Assert is the one assertion helper of the engine: a failed
 * check throws an AssertionError when Java assertions are enabled (-ea, as under the tests) and is
 * ignored otherwise, like the engine's release builds.
 */
public final class CommonUtil {
    private CommonUtil() {
    }

    /** Rounds a record length up to the next multiple of 4 bytes. */
    public static int alignLength(int length) {
        return (length + 3) & ~3;
    }

    public static final class Assert {
        private static final boolean ENABLED = Assert.class.desiredAssertionStatus();

        private Assert() {
        }

        public static void check(boolean condition) {
            check(condition, null);
        }

        public static void check(boolean condition, String message) {
            if (!condition && ENABLED) {
                throw new AssertionError(message == null ? "Assertion failed" : message);
            }
        }

        public static void checkWithMessage(boolean condition, String message) {
            check(condition, message);
        }

        public static void isTrue(boolean condition) {
            check(condition, null);
        }

        public static void isTrue(boolean condition, String message) {
            check(condition, message);
        }

        public static void isTrueWithMessage(boolean condition, String message) {
            check(condition, message);
        }

        public static void assertTrue(boolean condition) {
            check(condition, null);
        }

        public static void assertTrue(boolean condition, String message) {
            check(condition, message);
        }

        public static void that(boolean condition) {
            check(condition, null);
        }

        public static void that(boolean condition, String message) {
            check(condition, message);
        }
    }
}
