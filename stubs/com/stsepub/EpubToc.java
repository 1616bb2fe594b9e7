// Stand-in for the native EPUB library's table-of-contents entry.
package com.stsepub;

/** One TOC entry: title, play order, 1-based spine section (0 if none) and level (1 = top). */
public class EpubToc {
    public String m_text;
    public int m_nPlayOrder;
    public int m_nChapter;
    public int m_nLevel;
}
