/*
 * Wraps the list of shelves given to its constructor and returns that same list unchanged.
 */
package com.priraro.newton.common.model;

import java.util.List;

public class Feed {

    public static int dw_id;
    private List<Shelf> shelves;

    public Feed(List<Shelf> shelves) {
        this.shelves = shelves;
    }

    public List<Shelf> getShelves() {
        return shelves;
    }
}
