/*
 * Subclasses FirebaseMessagingService without overriding anything, so all its behavior is
 * inherited.
 */
package org.cyvoza.vidanama.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
}
