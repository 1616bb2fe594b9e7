/*
 * Carries one immutable int, the page-turn kind, fixed when built.
 */
package com.bravano.vvportal.epubx.event;

public class TurnPageKindEvent {
    private final int kind;

    public TurnPageKindEvent(int kind) {
        this.kind = kind;
    }

    public int getKind() { return kind; }
}
