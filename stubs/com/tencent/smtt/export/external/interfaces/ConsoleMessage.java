/* Stand-in for the Tencent X5 web view SDK (com.tencent.smtt): a console message, read from android.webkit.ConsoleMessage. */
package com.tencent.smtt.export.external.interfaces;

/**
 * A message the page wrote to its console.
 */
public class ConsoleMessage {
    private final android.webkit.ConsoleMessage message;

    public ConsoleMessage(android.webkit.ConsoleMessage message) {
        this.message = message;
    }

    public String message() {
        return message.message();
    }
}
