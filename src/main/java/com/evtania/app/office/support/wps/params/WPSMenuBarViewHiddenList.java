/*
 * Holds sixty boolean switches, all false by default, and carries them across Android Parcel
 * boundaries. writeToParcel writes the switches with writeByte as 1 or 0, and the Parcel
 * constructor reads them back in exactly the same sequence. The two lists must stay in step:
 * adding, removing or reordering a field in one but not the other shifts every later value onto
 * the wrong field. mapEntries walks the Names enum and, through reflection, looks up the public
 * field whose name matches each constant. It then hands the object, that name and the field's
 * current value to a caller-supplied Itr.
 */
package com.evtania.app.office.support.wps.params;

import android.os.Parcel;
import android.os.Parcelable;

public class WPSMenuBarViewHiddenList implements Parcelable {
    /**
     * These fields must stay public, because mapEntries finds them with Class.getField, which only
     * sees public fields; the false initializers mean an instance from the no-argument constructor
     * has every switch off.
     */
    public boolean VT_MENU_FILE = false;
    public boolean VT_MENU_VIEW = false;
    public boolean VT_MENU_EDIT = false;
    public boolean VT_MENU_INSERT = false;
    public boolean VT_MENU_REVIEW = false;
    public boolean VT_MENU_PEN = false;
    public boolean VT_MENU_FONT = false;
    public boolean VT_MENU_PARAGRAPH = false;
    public boolean VT_MENU_STYLE = false;
    public boolean VT_MENU_TABLE = false;
    public boolean VT_MENU_SHAPE = false;
    public boolean VT_FILE_SAVE = false;
    public boolean VT_FILE_SAVEAS = false;
    public boolean VT_FILE_SHARE = false;
    public boolean VT_FILE_ENCRYPT = false;
    public boolean VT_FILE_PRINT = false;
    public boolean VT_FILE_FILEINFO = false;
    public boolean VT_VIEW_READER = false;
    public boolean VT_VIEW_PAGELAYOUT = false;
    public boolean VT_VIEW_WEBLAYOUT = false;
    public boolean VT_VIEW_FIND = false;
    public boolean VT_VIEW_ALLBOOKBARKS = false;
    public boolean VT_WORDCOUNT = false;
    public boolean VT_VIEW_READINGSETTINGS = false;
    public boolean VT_EDIT_COPY = false;
    public boolean VT_EDIT_CUT = false;
    public boolean VT_EDIT_PASTE = false;
    public boolean VT_EDIT_FONT = false;
    public boolean VT_EDIT_PARAGRAPH = false;
    public boolean VT_EDIT_BULLETS = false;
    public boolean VT_EDIT_STYLE = false;
    public boolean VT_EDIT_PAGEBACKGROUND = false;
    public boolean VT_EDIT_PAGESETUP = false;
    public boolean VT_INSERT_PICTURE = false;
    public boolean VT_INSERT_TABLE = false;
    public boolean VT_INSERT_SHAPE = false;
    public boolean VT_COMMENT = false;
    public boolean VT_INSERT_PAGEBREAK = false;
    public boolean VT_INSERT_HEADERFOOTER = false;
    public boolean VT_INSERT_FIELD = false;
    public boolean VT_INSERT_PAGENUMBER = false;
    public boolean VT_INSERT_HYPERLINK = false;
    public boolean VT_INSERT_BOOKMARK = false;
    public boolean VT_INSERT_TEXTBOX = false;
    public boolean VT_INSERT_DATETIME = false;
    public boolean VT_INSERT_EVERNOTE = false;
    public boolean VT_REVIEW_SPELLCHECK = false;
    public boolean VT_REVIEW_COMMENTREVISE = false;
    public boolean VT_REVIEW_SHOW = false;
    public boolean VT_REVIEW_ENTERREVISEMODE = false;
    public boolean VT_REVIEW_EXITREVISEMODE = false;
    public boolean VT_REVIEW_ACCEPTALLREVISIONS = false;
    public boolean VT_REVIEW_REJECTALLREVISIONS = false;
    public boolean VT_REVIEW_MODIFY_USERNAME = false;
    public boolean VT_PEN_BYFINGER = false;
    public boolean VT_PEN_PEN = false;
    public boolean VT_PEN_HIGHLIGHTER = false;
    public boolean VT_PEN_ERASER = false;
    public boolean VT_PEN_COLOR = false;
    public boolean VT_PEN_THICKNESS = false;


    /**
     * The Parcelable framework looks up this static CREATOR by name to rebuild instances;
     * createFromParcel delegates to the protected Parcel constructor, and newArray returns an
     * array whose slots are all null.
     */
    public static final Creator<WPSMenuBarViewHiddenList> CREATOR = new Creator<WPSMenuBarViewHiddenList>() {
        @Override
        public WPSMenuBarViewHiddenList createFromParcel(Parcel in) {
            return new WPSMenuBarViewHiddenList(in);
        }

        @Override
        public WPSMenuBarViewHiddenList[] newArray(int size) {
            return new WPSMenuBarViewHiddenList[size];
        }
    };

    /**
     * Leaves every switch at its false initializer; callers set the public fields directly
     * afterwards.
     */
    public WPSMenuBarViewHiddenList() {
    }

    /**
     * Reads one value per field in declaration order, matching writeToParcel; any nonzero byte
     * counts as true, so only 0 yields false.
     */
    protected WPSMenuBarViewHiddenList(Parcel in) {
        VT_MENU_FILE = in.readByte() != 0;
        VT_MENU_VIEW = in.readByte() != 0;
        VT_MENU_EDIT = in.readByte() != 0;
        VT_MENU_INSERT = in.readByte() != 0;
        VT_MENU_REVIEW = in.readByte() != 0;
        VT_MENU_PEN = in.readByte() != 0;
        VT_MENU_FONT = in.readByte() != 0;
        VT_MENU_PARAGRAPH = in.readByte() != 0;
        VT_MENU_STYLE = in.readByte() != 0;
        VT_MENU_TABLE = in.readByte() != 0;
        VT_MENU_SHAPE = in.readByte() != 0;
        VT_FILE_SAVE = in.readByte() != 0;
        VT_FILE_SAVEAS = in.readByte() != 0;
        VT_FILE_SHARE = in.readByte() != 0;
        VT_FILE_ENCRYPT = in.readByte() != 0;
        VT_FILE_PRINT = in.readByte() != 0;
        VT_FILE_FILEINFO = in.readByte() != 0;
        VT_VIEW_READER = in.readByte() != 0;
        VT_VIEW_PAGELAYOUT = in.readByte() != 0;
        VT_VIEW_WEBLAYOUT = in.readByte() != 0;
        VT_VIEW_FIND = in.readByte() != 0;
        VT_VIEW_ALLBOOKBARKS = in.readByte() != 0;
        VT_WORDCOUNT = in.readByte() != 0;
        VT_VIEW_READINGSETTINGS = in.readByte() != 0;
        VT_EDIT_COPY = in.readByte() != 0;
        VT_EDIT_CUT = in.readByte() != 0;
        VT_EDIT_PASTE = in.readByte() != 0;
        VT_EDIT_FONT = in.readByte() != 0;
        VT_EDIT_PARAGRAPH = in.readByte() != 0;
        VT_EDIT_BULLETS = in.readByte() != 0;
        VT_EDIT_STYLE = in.readByte() != 0;
        VT_EDIT_PAGEBACKGROUND = in.readByte() != 0;
        VT_EDIT_PAGESETUP = in.readByte() != 0;
        VT_INSERT_PICTURE = in.readByte() != 0;
        VT_INSERT_TABLE = in.readByte() != 0;
        VT_INSERT_SHAPE = in.readByte() != 0;
        VT_COMMENT = in.readByte() != 0;
        VT_INSERT_PAGEBREAK = in.readByte() != 0;
        VT_INSERT_HEADERFOOTER = in.readByte() != 0;
        VT_INSERT_FIELD = in.readByte() != 0;
        VT_INSERT_PAGENUMBER = in.readByte() != 0;
        VT_INSERT_HYPERLINK = in.readByte() != 0;
        VT_INSERT_BOOKMARK = in.readByte() != 0;
        VT_INSERT_TEXTBOX = in.readByte() != 0;
        VT_INSERT_DATETIME = in.readByte() != 0;
        VT_INSERT_EVERNOTE = in.readByte() != 0;
        VT_REVIEW_SPELLCHECK = in.readByte() != 0;
        VT_REVIEW_COMMENTREVISE = in.readByte() != 0;
        VT_REVIEW_SHOW = in.readByte() != 0;
        VT_REVIEW_ENTERREVISEMODE = in.readByte() != 0;
        VT_REVIEW_EXITREVISEMODE = in.readByte() != 0;
        VT_REVIEW_ACCEPTALLREVISIONS = in.readByte() != 0;
        VT_REVIEW_REJECTALLREVISIONS = in.readByte() != 0;
        VT_REVIEW_MODIFY_USERNAME = in.readByte() != 0;
        VT_PEN_BYFINGER = in.readByte() != 0;
        VT_PEN_PEN = in.readByte() != 0;
        VT_PEN_HIGHLIGHTER = in.readByte() != 0;
        VT_PEN_ERASER = in.readByte() != 0;
        VT_PEN_COLOR = in.readByte() != 0;
        VT_PEN_THICKNESS = in.readByte() != 0;
    }

    /**
     * Returns 0 because only plain byte values are written, with no file descriptors or other
     * special objects that would need a content flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not consulted; the sixty writes below always happen in the same fixed
     * order, which the Parcel constructor relies on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: with VT_MENU_FILE true and every other switch false, this writes 1 first and
        // then 0 fifty-nine times; on reading, the first byte 1 gives 1 != 0, so VT_MENU_FILE is
        // true and the rest are false.
        dest.writeByte((byte) (VT_MENU_FILE ? 1 : 0));
        dest.writeByte((byte) (VT_MENU_VIEW ? 1 : 0));
        dest.writeByte((byte) (VT_MENU_EDIT ? 1 : 0));
        dest.writeByte((byte) (VT_MENU_INSERT ? 1 : 0));
        dest.writeByte((byte) (VT_MENU_REVIEW ? 1 : 0));
        dest.writeByte((byte) (VT_MENU_PEN ? 1 : 0));
        dest.writeByte((byte) (VT_MENU_FONT ? 1 : 0));
        dest.writeByte((byte) (VT_MENU_PARAGRAPH ? 1 : 0));
        dest.writeByte((byte) (VT_MENU_STYLE ? 1 : 0));
        dest.writeByte((byte) (VT_MENU_TABLE ? 1 : 0));
        dest.writeByte((byte) (VT_MENU_SHAPE ? 1 : 0));
        dest.writeByte((byte) (VT_FILE_SAVE ? 1 : 0));
        dest.writeByte((byte) (VT_FILE_SAVEAS ? 1 : 0));
        dest.writeByte((byte) (VT_FILE_SHARE ? 1 : 0));
        dest.writeByte((byte) (VT_FILE_ENCRYPT ? 1 : 0));
        dest.writeByte((byte) (VT_FILE_PRINT ? 1 : 0));
        dest.writeByte((byte) (VT_FILE_FILEINFO ? 1 : 0));
        dest.writeByte((byte) (VT_VIEW_READER ? 1 : 0));
        dest.writeByte((byte) (VT_VIEW_PAGELAYOUT ? 1 : 0));
        dest.writeByte((byte) (VT_VIEW_WEBLAYOUT ? 1 : 0));
        dest.writeByte((byte) (VT_VIEW_FIND ? 1 : 0));
        dest.writeByte((byte) (VT_VIEW_ALLBOOKBARKS ? 1 : 0));
        dest.writeByte((byte) (VT_WORDCOUNT ? 1 : 0));
        dest.writeByte((byte) (VT_VIEW_READINGSETTINGS ? 1 : 0));
        dest.writeByte((byte) (VT_EDIT_COPY ? 1 : 0));
        dest.writeByte((byte) (VT_EDIT_CUT ? 1 : 0));
        dest.writeByte((byte) (VT_EDIT_PASTE ? 1 : 0));
        dest.writeByte((byte) (VT_EDIT_FONT ? 1 : 0));
        dest.writeByte((byte) (VT_EDIT_PARAGRAPH ? 1 : 0));
        dest.writeByte((byte) (VT_EDIT_BULLETS ? 1 : 0));
        dest.writeByte((byte) (VT_EDIT_STYLE ? 1 : 0));
        dest.writeByte((byte) (VT_EDIT_PAGEBACKGROUND ? 1 : 0));
        dest.writeByte((byte) (VT_EDIT_PAGESETUP ? 1 : 0));
        dest.writeByte((byte) (VT_INSERT_PICTURE ? 1 : 0));
        dest.writeByte((byte) (VT_INSERT_TABLE ? 1 : 0));
        dest.writeByte((byte) (VT_INSERT_SHAPE ? 1 : 0));
        dest.writeByte((byte) (VT_COMMENT ? 1 : 0));
        dest.writeByte((byte) (VT_INSERT_PAGEBREAK ? 1 : 0));
        dest.writeByte((byte) (VT_INSERT_HEADERFOOTER ? 1 : 0));
        dest.writeByte((byte) (VT_INSERT_FIELD ? 1 : 0));
        dest.writeByte((byte) (VT_INSERT_PAGENUMBER ? 1 : 0));
        dest.writeByte((byte) (VT_INSERT_HYPERLINK ? 1 : 0));
        dest.writeByte((byte) (VT_INSERT_BOOKMARK ? 1 : 0));
        dest.writeByte((byte) (VT_INSERT_TEXTBOX ? 1 : 0));
        dest.writeByte((byte) (VT_INSERT_DATETIME ? 1 : 0));
        dest.writeByte((byte) (VT_INSERT_EVERNOTE ? 1 : 0));
        dest.writeByte((byte) (VT_REVIEW_SPELLCHECK ? 1 : 0));
        dest.writeByte((byte) (VT_REVIEW_COMMENTREVISE ? 1 : 0));
        dest.writeByte((byte) (VT_REVIEW_SHOW ? 1 : 0));
        dest.writeByte((byte) (VT_REVIEW_ENTERREVISEMODE ? 1 : 0));
        dest.writeByte((byte) (VT_REVIEW_EXITREVISEMODE ? 1 : 0));
        dest.writeByte((byte) (VT_REVIEW_ACCEPTALLREVISIONS ? 1 : 0));
        dest.writeByte((byte) (VT_REVIEW_REJECTALLREVISIONS ? 1 : 0));
        dest.writeByte((byte) (VT_REVIEW_MODIFY_USERNAME ? 1 : 0));
        dest.writeByte((byte) (VT_PEN_BYFINGER ? 1 : 0));
        dest.writeByte((byte) (VT_PEN_PEN ? 1 : 0));
        dest.writeByte((byte) (VT_PEN_HIGHLIGHTER ? 1 : 0));
        dest.writeByte((byte) (VT_PEN_ERASER ? 1 : 0));
        dest.writeByte((byte) (VT_PEN_COLOR ? 1 : 0));
        dest.writeByte((byte) (VT_PEN_THICKNESS ? 1 : 0));
    }

    /**
     * Callbacks arrive in Names declaration order, one per constant that resolves to a field. A
     * lookup failure is printed and that entry is skipped, while the loop goes on with the
     * remaining constants. Example: Names.VT_PEN_PEN gives the string "VT_PEN_PEN", getField finds
     * the public boolean of that name, and getBoolean reads its value on this object.
     */
    public void mapEntries(Itr itr) {
        for (Names name : Names.values()) {
            String fieldName = name.name();
            try {
                // getClass() returns the runtime class, so on a subclass getField still finds
                // these inherited public fields; WPSMenuBarViewHiddenList.this is the same object
                // as this here.
                itr.callback(this, fieldName, WPSMenuBarViewHiddenList.this.getClass().getField(fieldName).getBoolean(this));
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each constant's name() must equal a public field name exactly for mapEntries to report it.
     * The declaration order here sets the callback order, independently of the parcel order,
     * although both currently list the same sixty names in the same sequence.
     */
    public enum Names {
        VT_MENU_FILE,
        VT_MENU_VIEW,
        VT_MENU_EDIT,
        VT_MENU_INSERT,
        VT_MENU_REVIEW,
        VT_MENU_PEN,
        VT_MENU_FONT,
        VT_MENU_PARAGRAPH,
        VT_MENU_STYLE,
        VT_MENU_TABLE,
        VT_MENU_SHAPE,
        VT_FILE_SAVE,
        VT_FILE_SAVEAS,
        VT_FILE_SHARE,
        VT_FILE_ENCRYPT,
        VT_FILE_PRINT,
        VT_FILE_FILEINFO,
        VT_VIEW_READER,
        VT_VIEW_PAGELAYOUT,
        VT_VIEW_WEBLAYOUT,
        VT_VIEW_FIND,
        VT_VIEW_ALLBOOKBARKS,
        VT_WORDCOUNT,
        VT_VIEW_READINGSETTINGS,
        VT_EDIT_COPY,
        VT_EDIT_CUT,
        VT_EDIT_PASTE,
        VT_EDIT_FONT,
        VT_EDIT_PARAGRAPH,
        VT_EDIT_BULLETS,
        VT_EDIT_STYLE,
        VT_EDIT_PAGEBACKGROUND,
        VT_EDIT_PAGESETUP,
        VT_INSERT_PICTURE,
        VT_INSERT_TABLE,
        VT_INSERT_SHAPE,
        VT_COMMENT,
        VT_INSERT_PAGEBREAK,
        VT_INSERT_HEADERFOOTER,
        VT_INSERT_FIELD,
        VT_INSERT_PAGENUMBER,
        VT_INSERT_HYPERLINK,
        VT_INSERT_BOOKMARK,
        VT_INSERT_TEXTBOX,
        VT_INSERT_DATETIME,
        VT_INSERT_EVERNOTE,
        VT_REVIEW_SPELLCHECK,
        VT_REVIEW_COMMENTREVISE,
        VT_REVIEW_SHOW,
        VT_REVIEW_ENTERREVISEMODE,
        VT_REVIEW_EXITREVISEMODE,
        VT_REVIEW_ACCEPTALLREVISIONS,
        VT_REVIEW_REJECTALLREVISIONS,
        VT_REVIEW_MODIFY_USERNAME,
        VT_PEN_BYFINGER,
        VT_PEN_PEN,
        VT_PEN_HIGHLIGHTER,
        VT_PEN_ERASER,
        VT_PEN_COLOR,
        VT_PEN_THICKNESS
    }

    /**
     * Receives the instance being walked, the field name taken from Names, and that field's value
     * at the moment of the call.
     */
    public interface Itr {
        void callback(WPSMenuBarViewHiddenList vtWPSMbh, String name, boolean value);
    }

}
