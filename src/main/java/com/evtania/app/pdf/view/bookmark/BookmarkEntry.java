/*
 * Serializable bookmark holding a page index and an x, y position. Equality and hashing use all
 * three fields, so two entries on the same page at different positions are distinct.
 */
package com.evtania.app.pdf.view.bookmark;

import java.io.Serializable;

public class BookmarkEntry implements Serializable {
    private int page;
    private int x;
    private int y;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BookmarkEntry)) return false;

        BookmarkEntry that = (BookmarkEntry) o;

        return getPage() == that.getPage() && getX() == that.getX() && getY() == that.getY();

    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash. For example, page 2, x 3, y 4 gives (2*31+3)*31+4 = 2019.
        int result = getPage();
        result = 31 * result + getX();
        result = 31 * result + getY();
        return result;
    }

    @Override
    public String toString() {
        return "BookmarkEntry{" +
                "page=" + page +
                ", x=" + x +
                ", y=" + y +
                '}';
    }
}
