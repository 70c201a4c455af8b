/*
 * Serializable model of an app category that turns itself into ContentValues for a database row.
 * It compares by id alone, so name and displayOrder play no part in equality or hashing.
 */
package com.selmelia.jalvilio.android.entity;

import android.content.ContentValues;
import java.io.Serializable;

/**
 * 应用分类，对应 app_category 表。Two categories are equal when their ids are equal, which the
 * DAO's retainAll/removeAll rely on to split existing from new categories.
 */
public class AppCategory implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;

    private String name;

    /** 显示顺序 */
    private int displayOrder;

    /**
     * Builds the row with the columns id, name and display_order, so the camel-case field is
     * written to the snake-case column.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("display_order", displayOrder);
        return values;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppCategory)) {
            return false;
        }
        // Only ids are compared, so two categories with id 3 but different names are equal.
        return id == ((AppCategory) o).id;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, which matches equals: equal ids give equal hashes.
        return id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

}
