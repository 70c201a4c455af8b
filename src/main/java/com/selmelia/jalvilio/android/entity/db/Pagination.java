/*
 * Serializable paging request: a page index, a page size and whether a total count is wanted.
 */
package com.selmelia.jalvilio.android.entity.db;

import java.io.Serializable;

/**
 * 分页参数：页码从0开始
 */
public class Pagination implements Serializable {
    private static final long serialVersionUID = 1L;

    private int pageIndex;

    private int pageSize;

    /** 是否需要统计总数 */
    private boolean countTotal;

    /**
     * Leaves pageIndex and pageSize at 0 and countTotal false until the setters are called.
     */
    public Pagination() {
    }

    /**
     * Stores the values as given, without checks; for example the third page of 20 rows is
     * Pagination(2, 20, false).
     */
    public Pagination(int pageIndex, int pageSize, boolean countTotal) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.countTotal = countTotal;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean isCountTotal() {
        return countTotal;
    }

    public void setCountTotal(boolean countTotal) {
        this.countTotal = countTotal;
    }

}
