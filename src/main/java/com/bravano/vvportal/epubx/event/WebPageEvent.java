/*
 * Carries a URL; a null URL becomes an empty string, so getUrl never returns null.
 */
package com.bravano.vvportal.epubx.event;

public class WebPageEvent {
    private final String url;

    public WebPageEvent(String url) {
        this.url = url == null ? "" : url;
    }

    public String getUrl() { return url; }
}
