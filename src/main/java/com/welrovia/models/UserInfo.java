package com.welrovia.models;

/**
 * What the backend tells about the signed-in user, kept by the Application for the session.
 */
public class UserInfo {
    private boolean isEmailConfirmed;
    private boolean isPhoneNumberConfirmed;
    private String phoneNumber;
    private String userName;
    private boolean hasMeter;

    /**
     * Argument order: email confirmed, phone confirmed, phone number, user name, has meter.
     */
    public UserInfo(boolean isEmailConfirmed, boolean isPhoneNumberConfirmed, String phoneNumber,
                    String userName, boolean hasMeter) {
        this.isEmailConfirmed = isEmailConfirmed;
        this.isPhoneNumberConfirmed = isPhoneNumberConfirmed;
        this.phoneNumber = phoneNumber;
        this.userName = userName;
        this.hasMeter = hasMeter;
    }
}
