/*
 * One entry of a bottom dialog as a plain mutable holder of an id, a title and an icon, filled
 * through either constructor or the setters and read back unchanged.
 */
package com.example.ui.widget.dialog.bottomdialog;

/**
 * One entry of a bottom dialog: id, title and icon.
 */
public class Item {

    private int id;
    private String title;
    private int icon;

    public Item() {
    }

    /**
     * Stores the three values as given, with no checks, so a null title or a zero id or icon is
     * kept as is.
     */
    public Item(int id, String title, int icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
