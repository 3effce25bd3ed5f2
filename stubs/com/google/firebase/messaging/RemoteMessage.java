/*
 * Stand-in for the Firebase Cloud Messaging SDK (not the real one): a message carrying what its
 * sender gives it, an optional notification (title, body) and a data map. The public constructor
 * lets a caller (e.g. a test) make one.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Notification notification;
    private final Map<String, String> data;

    /** A null title and body make a data-only message (getNotification() answers null). */
    public RemoteMessage(String title, String body, Map<String, String> data) {
        notification = (title == null && body == null) ? null : new Notification(title, body);
        this.data = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Notification {
        private final String title;
        private final String body;

        private Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
