// Stand-in for Firebase's RemoteMessage: the sender and an optional notification part.
package com.google.firebase.messaging;

public class RemoteMessage {

    private final String from;
    private final Notification notification;

    /** A message from the given sender; a null body makes a data-only message (no notification). */
    public RemoteMessage(String from, String notificationBody) {
        this.from = from;
        this.notification = notificationBody == null ? null : new Notification(notificationBody);
    }

    public String getFrom() {
        return from;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
