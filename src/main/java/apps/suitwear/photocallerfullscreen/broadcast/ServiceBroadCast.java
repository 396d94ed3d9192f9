package apps.suitwear.photocallerfullscreen.broadcast;

import android.service.notification.NotificationListenerService;

/**
 * Notification listener. Once the user enables it, DisplayCall_Service may read the active media
 * sessions through it and send the answer key to the telecom session.
 */
public class ServiceBroadCast extends NotificationListenerService {
}
