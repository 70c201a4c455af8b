/*
 * Holds the viewer's current PDF options in one lazily created shared instance. Callers read and
 * change it through getInstance, and clear discards it so that the next getInstance starts again
 * from the field defaults. Most setters fall back to the field's default when they are given null.
 */
package com.evtania.app.pdf;

import android.graphics.Color;

import com.evtania.app.office.support.pdf.params.PDFCommentType;
import com.evtania.app.office.support.pdf.params.PDFDrawType;
import com.evtania.app.office.support.pdf.params.PDFPageOrientation;
import com.evtania.app.office.support.pdf.params.PDFViewMode;

public final class PDFConstants {

    private PDFCommentType commentType = PDFCommentType.DEFAULT;
    private PDFViewMode viewMode = PDFViewMode.READ;
    private PDFDrawType drawType = PDFDrawType.DEFAULT;
    private PDFPageOrientation orientation = PDFPageOrientation.VERTICAL;
    private boolean readOnly;
    private boolean deleteLocalFile;
    private int signatureColor = Color.BLACK;
    /**
     * Stroke width used for drawing signatures. setSignatureDrawingWidth puts this default back
     * when it is given an out-of-range value.
     */
    private float signatureDrawingWidth = 8.6f;

    private static PDFConstants Instance;

    /**
     * Creates the object on the first call only. Later calls return that same object until clear
     * is called.
     */
    public static PDFConstants getInstance(){
        if (Instance == null){
            Instance = new PDFConstants();
        }
        return Instance;
    }

    public static void clear(){
        Instance = null;
    }

    public PDFCommentType getCommentType() {
        return commentType;
    }

    public void setCommentType(PDFCommentType commentType) {
        this.commentType = commentType == null ? PDFCommentType.DEFAULT : commentType;
    }

    public PDFViewMode getViewMode() {
        return viewMode;
    }

    public void setViewMode(PDFViewMode viewMode) {
        this.viewMode = viewMode == null ? PDFViewMode.READ : viewMode;
    }

    public PDFDrawType getDrawType() {
        return drawType;
    }

    public void setDrawType(PDFDrawType drawType) {
        this.drawType = drawType;
    }

    public PDFPageOrientation getOrientation() {
        return orientation;
    }

    public void setOrientation(PDFPageOrientation orientation) {
        this.orientation = orientation == null ? PDFPageOrientation.VERTICAL : orientation;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Always the inverse of isReadOnly.
     */
    public boolean canWrite(){
        return !readOnly;
    }
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isDeleteLocalFile() {
        return deleteLocalFile;
    }

    public void setDeleteLocalFile(boolean deleteLocalFile) {
        this.deleteLocalFile = deleteLocalFile;
    }

    public int getSignatureColor() {
        return signatureColor;
    }

    public void setSignatureColor(int signatureColor) {
        this.signatureColor = signatureColor;
    }

    public float getSignatureDrawingWidth() {
        return signatureDrawingWidth;
    }

    /**
     * Widths below 1 or above 32 are replaced by the default. For example, 0.5 and 40 both become
     * 8.6, while 1, 12 and 32 are kept as given.
     */
    public void setSignatureDrawingWidth(float signatureDrawingWidth) {
        this.signatureDrawingWidth = (signatureDrawingWidth < 1 || signatureDrawingWidth > 32) ? 8.6f : signatureDrawingWidth;
    }
}
