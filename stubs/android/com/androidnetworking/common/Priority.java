// Stand-in for Fast Android Networking's Priority: the one level the app asks for.
package com.androidnetworking.common;

public enum Priority {
    HIGH
}
