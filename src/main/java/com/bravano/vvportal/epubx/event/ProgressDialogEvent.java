/*
 * Carries one immutable flag telling subscribers whether a progress dialog should be shown.
 */
package com.bravano.vvportal.epubx.event;

public class ProgressDialogEvent {
    private final boolean show;

    public ProgressDialogEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() { return show; }
}
