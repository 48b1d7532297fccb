/*
 * Groups the enums for upload and download states, HTTP methods and purchase states.
 */
package org.cyvoza.vidanama.utils;

public class Enums {

    public enum Upload {
        Start,
        End,
        Queue,
        Stop,
        Retry
    }

    public enum Download {
        Start,
        Queue,
        Stop,
        End
    }

    public enum HTTP {
        POST,
        GET,
        DELETE,
        PUT
    }

    /**
     * Each purchase state carries a string value; for failed that value is "error", not the
     * constant's name.
     */
    public enum Purchases {
        verified("verified"),
        waiting("waiting"),
        failed("error");

        private final String name;

        Purchases(String s) {
            name = s;
        }

        /**
         * Overloads equals(Object) rather than overriding it; it compares the state's string with
         * a raw value and gives false for null.
         */
        public final boolean equals(String otherName) {
            return otherName != null && name.equals(otherName);
        }
    }
}
