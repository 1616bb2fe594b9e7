// Stand-in for the native EPUB library's book object.
package com.stsepub;

import java.util.ArrayList;

/** Gives the spine paths of the book open in {@link EPUBNativeClass}. */
public class Book {
    public ArrayList<String> getSectionPaths() {
        return EPUBNativeClass.sectionPaths();
    }
}
