/*
 * Declares one abstract callback for each kind of pass-click result: choice, text and signature.
 */
package com.evtania.app.pdf.view.event;

public abstract class PassClickResultVisitor {

    public abstract void visitChoice(PassClickResultChoice result);

    public abstract void visitText(PassClickResultText result);

    public abstract void visitSignature(PassClickResultSignature result);
}
