package com.bravano.vvportal.epubx.pretreat;

/** An image entry of the book's image list: the stored path and the size. */
public class ImageInfo {

    public int width;
    public int height;
    public String desHref = "";

    public void set(String desHref, int width, int height) {
        this.desHref = desHref;
        this.width = width;
        this.height = height;
    }
}
