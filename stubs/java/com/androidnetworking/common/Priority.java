/* Stand-in for Fast Android Networking (com.androidnetworking): the priority the app asks for. */
package com.androidnetworking.common;

public enum Priority {
    HIGH
}
