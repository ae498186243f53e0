// Stand-in for Fast Android Networking's ANError: a failed request (no answer, or an answer
// with an error status).
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(String message, Throwable cause) {
        super(message, cause);
    }
}
