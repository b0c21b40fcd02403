// Stand-in for the native media-engine SDK, used only so the project's code can build and run under Robolectric.
package com.ezviz.mediarecoder.video.effect;

/** Colour filter templates; FILTER_NULL is no filter. */
public enum FilterType {
    FILTER_NULL(0),
    FILTER_NATURAL(1),
    FILTER_FRESH(2),
    FILTER_WARM(3),
    FILTER_COOL(4);

    private final int value;

    FilterType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
