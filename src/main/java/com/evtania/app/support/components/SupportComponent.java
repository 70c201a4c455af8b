/*
 * Contract shared by the support components: install registers a component against the host's
 * Context, and uninstall releases it. TAG is the log tag the components inherit.
 */
package com.evtania.app.support.components;

public interface SupportComponent
{
  String TAG = "NTKO Service Agent";

  void install(ContextCallback callback);

  void uninstall(ContextCallback callback);
}
