package com.bravano.vvportal.entity;

import java.io.Serializable;

/**
 * A book as the reader receives it: its ids, format (2 = EPUB on the device, 3 = EPUB that may
 * still need downloading), download state and the style values of its publisher.
 */
public class BookInfo implements Serializable {
    public int id;
    public String identifier = "";
    public int format;
    public boolean downloaded;
    public int styleType;
    public String styleColor = "";
    public int companyId;
    public int styleId;
    public String name = "";
    public String coverUrl = "";
}
