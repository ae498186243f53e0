package com.welrovia.models;

/**
 * A message the backend sends with the user's account at sign-in: its text is shown as the guide
 * tip greeting, under its title.
 */
public class AccountMessage {
    private String message;
    private String title;

    /**
     * Argument order is message first, then title.
     */
    public AccountMessage(String message, String title) {
        this.message = message;
        this.title = title;
    }

    /**
     * Returns the message text.
     */
    public String getGreeting() {
        return message;
    }

    public String getTitle() {
        return title;
    }
}
