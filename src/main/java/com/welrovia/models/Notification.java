/*
 * A record of four strings fixed in the constructor and read through getters. time is kept as a
 * String, so it is neither parsed nor formatted here.
 */
package com.welrovia.models;

/**
 * A notification sent to the user, as the notifications endpoint lists it.
 */
public class Notification {
    private String id;
    private String time;
    private String title;
    private String message;

    public Notification(String id, String time, String title, String message) {
        this.id = id;
        this.time = time;
        this.title = title;
        this.message = message;
    }

    public String getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
