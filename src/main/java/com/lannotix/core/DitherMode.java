/*
 * Names three dithering choices (none, Floyd-Steinberg and ordered 4x4 Bayer), each carrying the
 * label that getName returns.
 */
package com.lannotix.core;

public enum DitherMode {
    NONE("None"),
    FLOYD_STEINBERG("Floyd-Steinberg"),
    ORDERED("Ordered Bayer 4x4");

    private final String name;

    DitherMode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
