// Stand-in for the Cast Companion Library NoConnectionException: no cast device is connected; see README.
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

import java.io.IOException;

public class NoConnectionException extends IOException {

    public NoConnectionException() {
    }
}
