/*
 * Describes one stretch of a spannable text for MultiActionTextView: the range, the builder the
 * range applies to, its colour, an optional tap listener and an operation type. The range is
 * clamped to the builder's length only when the span is applied, and the listener receives this
 * same object back on a tap.
 */
package com.example.ui.widget.multiactiontextview;

import android.text.SpannableStringBuilder;

/**
 * One marked stretch of a MultiActionTextView text: its start and end, the text builder it lies
 * in, its colour and, optionally, what a tap on it does.
 */
public class InputObject {

    /**
     * Index of the first marked character; a negative value is raised to 0 when the span is
     * applied.
     */
    private int startSpan;
    /**
     * Exclusive end of the stretch; a value past the builder's length is lowered to that length,
     * and an end not above the start marks nothing.
     */
    private int endSpan;
    private SpannableStringBuilder stringBuilder;
    private int textColor;
    /**
     * When null, the stretch is only coloured and a tap does nothing.
     */
    private MultiActionTextviewClickListener multiActionTextviewClickListener;
    /**
     * Held only for the listener to read back from the object it is given.
     */
    private int operationType;

    public int getStartSpan() {
        return startSpan;
    }

    public void setStartSpan(int startSpan) {
        this.startSpan = startSpan;
    }

    public int getEndSpan() {
        return endSpan;
    }

    public void setEndSpan(int endSpan) {
        this.endSpan = endSpan;
    }

    public SpannableStringBuilder getStringBuilder() {
        return stringBuilder;
    }

    public void setStringBuilder(SpannableStringBuilder stringBuilder) {
        this.stringBuilder = stringBuilder;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public MultiActionTextviewClickListener getMultiActionTextviewClickListener() {
        return multiActionTextviewClickListener;
    }

    public void setMultiActionTextviewClickListener(MultiActionTextviewClickListener listener) {
        this.multiActionTextviewClickListener = listener;
    }

    public int getOperationType() {
        return operationType;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }
}
