package com.evtania.app.pdf.view.event;

/**
 * What a tap on a form widget of a PDF page asks for: a choice list, text input or a
 * signature. {@link #changed} tells whether the tap already changed the page.
 */
public abstract class PassClickResult {
    public final boolean changed;

    public PassClickResult(boolean changed) {
        this.changed = changed;
    }

    public abstract void acceptVisitor(PassClickResultVisitor visitor);
}
