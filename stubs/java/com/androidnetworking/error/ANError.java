/* Stand-in for Fast Android Networking (com.androidnetworking): why a request failed. */
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(String message) {
        super(message);
    }

    public ANError(Throwable cause) {
        super(cause);
    }
}
