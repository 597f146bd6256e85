// Stand-in for Samsung's multiscreen SDK: why a request to a TV failed; see README.
package com.samsung.multiscreen;

public class Error {
    private final String message;

    Error(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
