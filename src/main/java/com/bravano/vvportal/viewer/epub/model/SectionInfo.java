package com.bravano.vvportal.viewer.epub.model;

/**
 * Page numbers of one section across the book. startPageNum and startPage, pageSum and pageCount
 * hold the same values under the two names their readers use.
 */
public class SectionInfo {
    public int sectionIndex;
    public int startPage;
    public int startPageNum;
    public int endPage;
    public int pageCount;
    public int pageSum;

    public SectionInfo(int sectionIndex, int startPage, int endPage, int pageSum) {
        this.sectionIndex = sectionIndex;
        this.startPage = this.startPageNum = startPage;
        this.endPage = endPage;
        this.pageCount = this.pageSum = pageSum;
    }
}
