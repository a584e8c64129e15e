/*
 * Base class that keeps the MraidView it was built with and returns it.
 */
package com.amazon.device.ads;

/* package */class MraidAbstractController {
    private final MraidView mView;

    MraidAbstractController(MraidView view) {
        mView = view;
    }

    public MraidView getView() {
        return mView;
    }
}
