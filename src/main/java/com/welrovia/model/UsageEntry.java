package com.welrovia.model;

import java.util.Date;

/**
 * The energy a meter used on one day, in kWh.
 */
public class UsageEntry {
    private Date date;
    private double usage;

    /**
     * The Date is kept as given, so changing it later changes this entry.
     */
    public UsageEntry(Date date, double usage) {
        this.date = date;
        this.usage = usage;
    }

    public Date getDate() {
        return date;
    }

    public double getUsage() {
        return usage;
    }
}
