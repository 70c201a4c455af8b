package com.evtania.app.pdf.view.event;

/**
 * A tap on a signature widget: whether it is signed.
 */
public class PassClickResultSignature extends PassClickResult {
    public final SignatureState state;

    public PassClickResultSignature(boolean changed, int state) {
        super(changed);
        this.state = SignatureState.values()[Math.max(0, Math.min(state, SignatureState.values().length - 1))];
    }

    @Override
    public void acceptVisitor(PassClickResultVisitor visitor) {
        visitor.visitSignature(this);
    }
}
