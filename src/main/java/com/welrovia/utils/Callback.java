package com.welrovia.utils;

/**
 * Work to run once something has finished, for example after an error has been shown.
 */
public interface Callback {
    /**
     * Takes no arguments, so anything it needs must be captured when it is created.
     */
    void run();
}
