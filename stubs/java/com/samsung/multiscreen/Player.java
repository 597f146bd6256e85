// Stand-in for Samsung's multiscreen SDK: base of the TV media players; see README.
package com.samsung.multiscreen;

public abstract class Player {
    public enum RepeatMode { repeatOff, repeatSingle, repeatAll }
}
