/*
 * Contract that takes a command and returns an injector, so inject calls can be chained.
 */
package com.evtania.app.support.commands;

public interface CommandInjector {

    CommandInjector inject(WPSDocumentServiceCommand command);

}
