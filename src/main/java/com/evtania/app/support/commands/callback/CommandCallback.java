/*
 * Empty marker type that lets a command hold any of its specific callbacks in one field.
 */
package com.evtania.app.support.commands.callback;

public interface CommandCallback
{
}
