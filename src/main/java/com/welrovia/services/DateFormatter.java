package com.welrovia.services;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates for display.
 */
public class DateFormatter {

    public enum FormatType {
        /** The day only, e.g. "05 Mar 2019". */
        DATE
    }

    public static String format(Date date, FormatType type) {
        // Month names follow the device locale. A new formatter on each call means no instance is
        // shared between threads.
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date);
    }
}
