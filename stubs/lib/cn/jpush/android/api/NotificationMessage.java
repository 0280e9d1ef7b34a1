// Stand-in for the JPush Android SDK (not served by the registry here): a notification and its extras.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{title='" + notificationTitle + "', extras='" + notificationExtras + "'}";
    }
}
