/*
 * Value object for a position in a book: a 1-based section number, a page within that section, the
 * section's page count and an optional title. Setters overwrite the fields together, and isInvalid
 * flags any position whose numbers are below 1.
 */
package com.bravano.vvportal.epubx.activity.model;

public class PageData {

    private int sectionNo = 0;
    private int pageNo = 0;
    /**
     * The page count defaults to 1, so constructors that omit it still give a count that passes
     * isInvalid.
     */
    private int pageSumInSection = 1;
    private String title = "";

    public PageData() {
        this.sectionNo = 0;
        this.pageNo = 0;
        this.pageSumInSection = 1;
        this.title = "";
    }

    public PageData(int sectionNo, int pageNo) {
        this.sectionNo = sectionNo;
        this.pageNo = pageNo;
    }

    public PageData(int sectionNo, int pageNo, int pageSumInSection) {
        this.sectionNo = sectionNo;
        this.pageNo = pageNo;
        this.pageSumInSection = pageSumInSection;
    }

    /**
     * A title-only position always points at the first page of its section.
     */
    public PageData(int sectionNo, String title) {
        this.sectionNo = sectionNo;
        this.pageNo = 1;
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setSectionTitle(int sectionNo, String title) {
        this.sectionNo = sectionNo;
        this.pageNo = 1;
        this.title = title;
    }

    /**
     * Clears the title but leaves the previous page count in place.
     */
    public void setSectionPage(int sectionNo, int pageNo) {
        this.sectionNo = sectionNo;
        this.pageNo = pageNo;
        this.title = "";
    }

    public void setSectionPageCount(int sectionNo, int pageNo, int pageSumInSection) {
        this.sectionNo = sectionNo;
        this.pageNo = pageNo;
        this.pageSumInSection = pageSumInSection;
    }

    public int getSectionNo() {
        return sectionNo;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSumInSection() {
        return pageSumInSection;
    }

    public void nextPage() {
        ++this.pageNo;
    }

    /**
     * The no-argument default (section 0, page 0) is invalid. This is what findPageData returns
     * when no record covers the page.
     */
    public boolean isInvalid() {
        return this.sectionNo < 1 || this.pageNo < 1 || this.pageSumInSection < 1;
    }

    @Override
    public String toString() {
        return "EpubPageData{sectionNo=" + this.sectionNo + ", pageNo=" + this.pageNo + ", pageSumInSection=" + this.pageSumInSection + "}";
    }
}
