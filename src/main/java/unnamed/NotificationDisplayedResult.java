package unnamed;

/**
 * The notification shown for a push.
 */
public class NotificationDisplayedResult {
    public int notificationId;
}
