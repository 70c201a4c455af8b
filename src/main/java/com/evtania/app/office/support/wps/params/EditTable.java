/*
 * Keeps one named on/off entry per editing feature, such as save, copy, print and spell check, and
 * carries them across a Parcel. Callers switch an entry by its short key through set, look one up
 * by its AT_ entry name through map, or visit all of them in a fixed order through mapEntries. The
 * private Parcel constructor reads the entries in exactly the order writeToParcel writes them, so
 * both lists must change together. cloneData makes two tables share the same entry objects rather
 * than copying them.
 */
package com.evtania.app.office.support.wps.params;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

@Deprecated
public class EditTable implements Parcelable, Serializable {
    /**
     * Each field owns its own EditEntry, whose name is the AT_ string that map matches against.
     * Every entry starts enabled, so a new table allows every feature until set turns one off.
     */
    private EditEntry save = new EditEntry("AT_SAVE", true);
    private EditEntry saveAs = new EditEntry("AT_SAVEAS", true);
    private EditEntry copy = new EditEntry("AT_COPY", true);
    private EditEntry cut = new EditEntry("AT_CUT", true);
    private EditEntry paste = new EditEntry("AT_PASTE", true);
    private EditEntry editText = new EditEntry("AT_EDIT_TEXT", true);
    private EditEntry editPicture = new EditEntry("AT_EDIT_PICTURE", true);
    private EditEntry editShape = new EditEntry("AT_EDIT_SHAPE", true);
    private EditEntry editChart = new EditEntry("AT_EDIT_CHART", true);
    private EditEntry share = new EditEntry("AT_SHARE", true);
    private EditEntry print = new EditEntry("AT_PRINT", true);
    private EditEntry spellcheck = new EditEntry("AT_SPELLCHECK", true);
    private EditEntry multiDocChange = new EditEntry("AT_MULTIDOCCHANGE", true);
    private EditEntry quickCloseRevisemode = new EditEntry("AT_QUICK_CLOSE_REVISEMODE", true);
    private EditEntry editRevision = new EditEntry("AT_EDIT_REVISION", true);
    private EditEntry cursorModel = new EditEntry("AT_CURSOR_MODEL", true);
    private EditEntry changeCommentUser = new EditEntry("AT_CHANGE_COMMENT_USER", true);

    /**
     * These are the keys accepted by set, and they differ from the entry names. For example, SAVE
     * is "save" while the save entry is named "AT_SAVE", so pass these keys to set and the AT_
     * names to map.
     */
    public static final String SAVE = "save";
    public static final String SAVE_AS = "saveAs";
    public static final String COPY = "copy";
    public static final String CUT = "cut";
    public static final String PASTE = "paste";

    /**
     * 编辑文字
     */
    public static final String EDIT_TEXT = "editText";

    /**
     * 编辑图片
     */
    public static final String EDIT_PICTURE = "editPicture";

    /**
     * 编辑形状
     */
    public static final String EDIT_SHAPE = "editShape";

    /**
     * 编辑图表
     */
    public static final String EDIT_CHART = "editChart";

    /**
     * 分享
     */
    public static final String SHARE = "share";

    /**
     * 打印
     */
    public static final String PRINT = "print";

    public static final String SPELL_CHECK = "spellcheck";

    public static final String MULTI_DOC_CHANGE = "multiDocChange";

    public static final String QUICK_CLOSE_REVISION_MODE = "quickCloseRevisemode";

    public static final String EDIT_REVISION = "editRevision";

    public static final String CURSOR_MODEL = "cursorModel";

    public static final String CHANGE_COMMENT_USER = "changeCommentUser";

    /**
     * Rebuilds a table through the private Parcel constructor; newArray only allocates an empty
     * array.
     */
    public static final Creator<EditTable> CREATOR = new Creator<EditTable>() {
        @Override
        public EditTable createFromParcel(Parcel in) {
            return new EditTable(in);
        }

        @Override
        public EditTable[] newArray(int size) {
            return new EditTable[size];
        }
    };

    /**
     * Keeps the field initialisers, giving seventeen enabled entries.
     */
    public EditTable() {
    }

    /**
     * Replaces each default entry with one read from the parcel, in the same seventeen-slot order
     * that writeToParcel uses; reading out of order would give entries the wrong names and flags.
     * The EditEntry class loader lets readParcelable resolve each entry's class.
     */
    private EditTable(Parcel in) {
        save = in.readParcelable(EditEntry.class.getClassLoader());
        saveAs = in.readParcelable(EditEntry.class.getClassLoader());
        copy = in.readParcelable(EditEntry.class.getClassLoader());
        cut = in.readParcelable(EditEntry.class.getClassLoader());
        paste = in.readParcelable(EditEntry.class.getClassLoader());
        editText = in.readParcelable(EditEntry.class.getClassLoader());
        editPicture = in.readParcelable(EditEntry.class.getClassLoader());
        editShape = in.readParcelable(EditEntry.class.getClassLoader());
        editChart = in.readParcelable(EditEntry.class.getClassLoader());
        share = in.readParcelable(EditEntry.class.getClassLoader());
        print = in.readParcelable(EditEntry.class.getClassLoader());
        spellcheck = in.readParcelable(EditEntry.class.getClassLoader());
        multiDocChange = in.readParcelable(EditEntry.class.getClassLoader());
        quickCloseRevisemode = in.readParcelable(EditEntry.class.getClassLoader());
        editRevision = in.readParcelable(EditEntry.class.getClassLoader());
        cursorModel = in.readParcelable(EditEntry.class.getClassLoader());
        changeCommentUser = in.readParcelable(EditEntry.class.getClassLoader());
    }

    /**
     * Compares the key against the constants one by one and changes the flag on the matching entry
     * in place, so any caller holding that EditEntry sees the change. For example, set("print",
     * false) reaches the PRINT branch and clears the print entry, after which
     * map("AT_PRINT").isEnable() returns false. A null key throws NullPointerException from
     * name.equals.
     */
    public void set(String name, boolean enable) {
        if (name.equals(SAVE)) {
            save.setEnable(enable);
        } else if (name.equals(SAVE_AS)) {
            saveAs.setEnable(enable);
        } else if (name.equals(COPY)) {
            copy.setEnable(enable);
        } else if (name.equals(CUT)) {
            cut.setEnable(enable);
        } else if (name.equals(PASTE)) {
            paste.setEnable(enable);
        } else if (name.equals(EDIT_TEXT)) {
            editText.setEnable(enable);
        } else if (name.equals(EDIT_PICTURE)) {
            editPicture.setEnable(enable);
        } else if (name.equals(EDIT_SHAPE)) {
            editShape.setEnable(enable);
        } else if (name.equals(EDIT_CHART)) {
            editChart.setEnable(enable);
        } else if (name.equals(SHARE)) {
            share.setEnable(enable);
        } else if (name.equals(PRINT)) {
            print.setEnable(enable);
        } else if (name.equals(SPELL_CHECK)) {
            spellcheck.setEnable(enable);
        } else if (name.equals(MULTI_DOC_CHANGE)) {
            multiDocChange.setEnable(enable);
        } else if (name.equals(QUICK_CLOSE_REVISION_MODE)) {
            quickCloseRevisemode.setEnable(enable);
        } else if (name.equals(EDIT_REVISION)) {
            editRevision.setEnable(enable);
        } else if (name.equals(CURSOR_MODEL)) {
            cursorModel.setEnable(enable);
        } else if (name.equals(CHANGE_COMMENT_USER)) {
            changeCommentUser.setEnable(enable);
        } else {
            throw new IllegalArgumentException("invalid name:" + name);
        }
    }


    /**
     * Getters return the table's live entry, so calling setEnable on the result changes this
     * table.
     */
    public EditEntry getSave() {
        return save;
    }

    public EditEntry getSaveAs() {
        return saveAs;
    }

    public EditEntry getCopy() {
        return copy;
    }

    public EditEntry getCut() {
        return cut;
    }

    public EditEntry getPaste() {
        return paste;
    }

    public EditEntry getEditText() {
        return editText;
    }

    public EditEntry getEditPicture() {
        return editPicture;
    }

    public EditEntry getEditShape() {
        return editShape;
    }

    public EditEntry getEditChart() {
        return editChart;
    }

    public EditEntry getShare() {
        return share;
    }

    public EditEntry getPrint() {
        return print;
    }

    public EditEntry getSpellcheck() {
        return spellcheck;
    }

    public EditEntry getMultiDocChange() {
        return multiDocChange;
    }

    public EditEntry getQuickCloseRevisemode() {
        return quickCloseRevisemode;
    }

    public EditEntry getEditRevision() {
        return editRevision;
    }

    public EditEntry getCursorModel() {
        return cursorModel;
    }

    public EditEntry getChangeCommentUser() {
        return changeCommentUser;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the seventeen entries in the order the Parcel constructor reads them; writeParcelable
     * stores each with its class name and passes flags 0 down to the entry.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(save, 0);
        dest.writeParcelable(saveAs, 0);
        dest.writeParcelable(copy, 0);
        dest.writeParcelable(cut, 0);
        dest.writeParcelable(paste, 0);
        dest.writeParcelable(editText, 0);
        dest.writeParcelable(editPicture, 0);
        dest.writeParcelable(editShape, 0);
        dest.writeParcelable(editChart, 0);
        dest.writeParcelable(share, 0);
        dest.writeParcelable(print, 0);
        dest.writeParcelable(spellcheck, 0);
        dest.writeParcelable(multiDocChange, 0);
        dest.writeParcelable(quickCloseRevisemode, 0);
        dest.writeParcelable(editRevision, 0);
        dest.writeParcelable(cursorModel, 0);
        dest.writeParcelable(changeCommentUser, 0);
    }

    /**
     * Tests each AT_ name in turn and returns the table's own entry on the first match. Any other
     * name, such as "AT_UNKNOWN", gets a freshly made entry that is enabled, so unrecognised
     * features read as allowed, and a setEnable on that result is not kept by the table. A null
     * name throws NullPointerException.
     */
    public EditEntry map(String entry) {
        if (entry.equals("AT_SAVE"))
            return save;
        if (entry.equals("AT_SAVEAS"))
            return saveAs;
        if (entry.equals("AT_COPY"))
            return copy;
        if (entry.equals("AT_CUT"))
            return cut;

        if (entry.equals("AT_PASTE"))
            return paste;
        if (entry.equals("AT_EDIT_TEXT"))
            return editText;
        if (entry.equals("AT_EDIT_PICTURE"))
            return editPicture;

        if (entry.equals("AT_EDIT_SHAPE"))
            return editShape;

        if (entry.equals("AT_EDIT_CHART"))
            return editChart;

        if (entry.equals("AT_SHARE"))
            return share;

        if (entry.equals("AT_PRINT"))
            return print;

        if (entry.equals("AT_SPELLCHECK"))
            return spellcheck;

        if (entry.equals("AT_MULTIDOCCHANGE"))
            return multiDocChange;
        if (entry.equals("AT_QUICK_CLOSE_REVISEMODE"))
            return quickCloseRevisemode;
        if (entry.equals("AT_EDIT_REVISION"))
            return editRevision;
        if (entry.equals("AT_CURSOR_MODEL"))
            return cursorModel;
        if (entry.equals("AT_CHANGE_COMMENT_USER"))
            return changeCommentUser;

        return new EditEntry("通用开启", true);
    }

    /**
     * Joins each entry's own {name:flag} text in field order, so a fresh table starts
     * "EditTable{{AT_SAVE:true}, {AT_SAVEAS:true}, ...".
     */
    @Override
    public String toString() {
        return "EditTable{" +
                "" + save +
                ", " + saveAs +
                ", " + copy +
                ", " + cut +
                ", " + paste +
                ", " + editText +
                ", " + editPicture +
                ", " + editShape +
                ", " + editChart +
                ", " + share +
                ", " + print +
                ", " + spellcheck +
                ", " + multiDocChange +
                ", " + quickCloseRevisemode +
                ", " + editRevision +
                ", " + cursorModel +
                ", " + changeCommentUser +
                '}';
    }

    /**
     * Copies references, not entries: afterwards both tables hold the same EditEntry objects, so
     * set on either table changes the flag seen by both. A null argument leaves this table as it
     * was.
     */
    public void cloneData(EditTable editTable) {
        if (editTable != null) {
            this.save = editTable.save;
            this.saveAs = editTable.saveAs;
            this.copy = editTable.copy;
            this.cut = editTable.cut;
            this.paste = editTable.paste;
            this.editText = editTable.editText;
            this.editPicture = editTable.editPicture;
            this.editShape = editTable.editShape;
            this.editChart = editTable.editChart;
            this.share = editTable.share;
            this.print = editTable.print;
            this.spellcheck = editTable.spellcheck;
            this.multiDocChange = editTable.multiDocChange;
            this.quickCloseRevisemode = editTable.quickCloseRevisemode;
            this.editRevision = editTable.editRevision;
            this.cursorModel = editTable.cursorModel;
            this.changeCommentUser = editTable.changeCommentUser;
        }
    }

    /**
     * Receives each entry in turn from mapEntries.
     */
    public interface Itr {
        void callback(EditEntry entry);
    }

    /**
     * Calls itr once for each of the seventeen entries, in the same order as the parcel layout and
     * toString. A null itr throws NullPointerException on the first call.
     */
    public void mapEntries(Itr itr) {
        itr.callback(save);
        itr.callback(saveAs);
        itr.callback(copy);
        itr.callback(cut);
        itr.callback(paste);
        itr.callback(editText);
        itr.callback(editPicture);
        itr.callback(editShape);
        itr.callback(editChart);
        itr.callback(share);
        itr.callback(print);
        itr.callback(spellcheck);
        itr.callback(multiDocChange);
        itr.callback(quickCloseRevisemode);
        itr.callback(editRevision);
        itr.callback(cursorModel);
        itr.callback(changeCommentUser);
    }
}
