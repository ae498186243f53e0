package com.welrovia.models;

/**
 * One of the user's meters (a prepaid meter or a postpaid account).
 */
public class Meter {
    private String id;
    private String meterNumber;
    private String accountNumber;
    private String name;
    private MeterType type;

    /**
     * MeterService fills these through optString, which gives an empty string for a missing field.
     */
    public Meter(String id, String meterNumber, String accountNumber, String name, MeterType type) {
        this.id = id;
        this.meterNumber = meterNumber;
        this.accountNumber = accountNumber;
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getMeterNumber() {
        return meterNumber;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    /** The name the user gave the meter; "null" when none was given. */
    public String getName() {
        return name;
    }

    /**
     * Prepaid unless the backend's billingType was 2.
     */
    public MeterType getType() {
        return type;
    }
}
