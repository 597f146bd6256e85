// Stand-in for the Cast Companion Library TransientNetworkDisconnectionException; see README.
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

import java.io.IOException;

public class TransientNetworkDisconnectionException extends IOException {

    public TransientNetworkDisconnectionException() {
    }
}
