package com.welrovia.services;

/**
 * Told the text of each SMS that arrives while it is registered with SmsReceiver.
 */
public interface SmsListener {
    /**
     * Runs inside the receiver's onReceive, so it should return quickly.
     */
    void onSmsReceived(String message);
}
