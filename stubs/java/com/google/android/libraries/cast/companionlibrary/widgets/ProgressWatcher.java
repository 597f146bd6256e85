// Stand-in for the Cast Companion Library ProgressWatcher: receives the remote playback progress; see README.
package com.google.android.libraries.cast.companionlibrary.widgets;

public interface ProgressWatcher {
    void setProgress(int currentPosition, int duration);
}
