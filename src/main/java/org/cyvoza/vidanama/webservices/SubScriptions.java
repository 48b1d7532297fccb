package org.cyvoza.vidanama.webservices;

/**
 * The "Subscriptions" object of a video detail. The app reads none of its values, so it keeps
 * none; Gson skips the keys.
 */
public class SubScriptions {
}
