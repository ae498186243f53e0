package com.welrovia.services;

import com.welrovia.model.UsageEntry;

import java.util.List;

/**
 * Total, average, minimum and maximum of a meter's daily usage entries.
 */
public class UsageStatistics {
    private double total;
    private double average;
    private UsageEntry minimum;
    private UsageEntry maximum;

    /**
     * Usages 2, 5 and 5 give total 12, average 4, minimum the 2 entry and maximum the first 5
     * entry.
     */
    public UsageStatistics(List<UsageEntry> entries) {
        for (UsageEntry entry : entries) {
            total += entry.getUsage();
            // Strict comparisons: on a tie the earlier entry is kept.
            if (minimum == null || entry.getUsage() < minimum.getUsage()) {
                minimum = entry;
            }
            if (maximum == null || entry.getUsage() > maximum.getUsage()) {
                maximum = entry;
            }
        }
        // Without entries the average stays 0 and there is no minimum or maximum.
        if (!entries.isEmpty()) {
            average = total / entries.size();
        }
    }

    public double getTotal() {
        return total;
    }

    public double getAverage() {
        return average;
    }

    /** The entry with the least usage, or null without entries. */
    public UsageEntry getMinimum() {
        return minimum;
    }

    /** The entry with the most usage, or null without entries. */
    public UsageEntry getMaximum() {
        return maximum;
    }
}
