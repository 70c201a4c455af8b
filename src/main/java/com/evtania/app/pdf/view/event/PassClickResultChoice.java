package com.evtania.app.pdf.view.event;

/**
 * A tap on a choice widget: the options and the ones now selected.
 */
public class PassClickResultChoice extends PassClickResult {
    public final String[] options;
    public final String[] selected;

    public PassClickResultChoice(boolean changed, String[] options, String[] selected) {
        super(changed);
        this.options = options;
        this.selected = selected;
    }

    @Override
    public void acceptVisitor(PassClickResultVisitor visitor) {
        visitor.visitChoice(this);
    }
}
