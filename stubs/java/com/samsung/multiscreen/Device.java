// Stand-in for Samsung's multiscreen SDK: the info a TV gives about itself; see README.
package com.samsung.multiscreen;

public class Device {
    private final String name;

    Device(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
