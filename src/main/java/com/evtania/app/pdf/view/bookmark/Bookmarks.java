/*
 * Serializable wrapper around a list of bookmark entries, used as the JSON root when bookmarks are
 * written and read. Its equality and hash come straight from the list.
 */
package com.evtania.app.pdf.view.bookmark;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Bookmarks implements Serializable {
    private List<BookmarkEntry> pages = new ArrayList<BookmarkEntry>();

    public List<BookmarkEntry> getPages() {
        return pages;
    }

    public void setPages(List<BookmarkEntry> pages) {
        this.pages = pages;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Bookmarks)) return false;

        Bookmarks bookmarks = (Bookmarks) o;

        // List equality compares elements pairwise and in order, so the same entries in a
        // different order are not equal.
        return getPages().equals(bookmarks.getPages());

    }

    @Override
    public int hashCode() {
        return getPages().hashCode();
    }
}
