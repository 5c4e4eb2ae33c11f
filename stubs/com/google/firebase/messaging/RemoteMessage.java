// Stand-in for Firebase Cloud Messaging's message, which can't be had here: built from the data
// map that the sender gave and an optional notification part; it gets its id and sent time when
// built.
package com.google.firebase.messaging;

import java.util.Map;
import java.util.UUID;

/**
 * Wraps a sender's data map and an optional title-and-body notification; the id is a random UUID
 * and the sent time is when it was built, while sender, recipient, collapse key, type and TTL
 * always give null or zero here.
 */
public class RemoteMessage {
    private final Map<String, String> mData;
    private final Notification mNotification;
    private final String mMessageId = UUID.randomUUID().toString();
    private final long mSentTime = System.currentTimeMillis();

    public RemoteMessage(Map<String, String> data, Notification notification) {
        mData = data;
        mNotification = notification;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public Notification getNotification() {
        return mNotification;
    }

    public String getCollapseKey() {
        return null;
    }

    public String getFrom() {
        return null;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public String getMessageType() {
        return null;
    }

    public long getSentTime() {
        return mSentTime;
    }

    public String getTo() {
        return null;
    }

    public int getTtl() {
        return 0;
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;

        public Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }
}
