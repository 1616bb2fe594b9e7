package com.bravano.vvportal.data.entity.book;

import java.util.ArrayList;

/**
 * The cache a book's downloaded parts go to: the paths of the parts completed so far.
 */
public class CacheTarget {
    public final ArrayList<String> parts = new ArrayList<>();
}
