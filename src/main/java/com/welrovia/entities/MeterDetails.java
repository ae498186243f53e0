/*
 * Plain holder of six strings with a getter and setter for each. It is filled field by field, then
 * read back for display and for posting. Every field stays null until it is set.
 */
package com.welrovia.entities;

/**
 * The details the backend returned when verifying a prepaid meter, shown for confirmation and
 * then posted to add the meter.
 */
public class MeterDetails {
    private String accountNumber;
    private String meterNumber;
    private String name;
    private String address;
    private String token;
    private String meterId;

    public String getAccountNumber() {
        return accountNumber;
    }

    /**
     * Setters store the value as given with no checks, so any field may hold null or an empty
     * string.
     */
    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getMeterNumber() {
        return meterNumber;
    }

    public void setMeterNumber(String meterNumber) {
        this.meterNumber = meterNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMeterId() {
        return meterId;
    }

    public void setMeterId(String meterId) {
        this.meterId = meterId;
    }
}
