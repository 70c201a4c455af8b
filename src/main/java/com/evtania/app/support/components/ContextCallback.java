/*
 * Supplies the Context that a component registers and unregisters its receivers with.
 */
package com.evtania.app.support.components;

import android.content.Context;

public interface ContextCallback
{
  Context getContext();
}
