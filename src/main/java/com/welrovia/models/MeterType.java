package com.welrovia.models;

/**
 * How a meter is billed; the backend's billingType 1 is prepaid, 2 postpaid.
 */
public enum MeterType {
    /**
     * Also used for any billingType other than 2, a missing one included.
     */
    Prepaid,
    Postpaid
}
