/*
 * Exposes the listener list that WPSServiceBoundEventsReceiverComponent notifies when the document
 * service attaches or detaches.
 */
package com.evtania.app.support.components;

import com.evtania.app.support.DocumentServiceBindEvents;

import java.util.LinkedList;

public interface DocumentServiceBindEventsSetter
{
  LinkedList<DocumentServiceBindEvents> getDocumentServiceBindEvents();
}
