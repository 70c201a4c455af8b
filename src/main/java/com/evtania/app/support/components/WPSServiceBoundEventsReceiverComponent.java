/*
 * Fans out service attach and detach broadcasts to every listener in the list a
 * DocumentServiceBindEventsSetter provides, passing each one the broadcast's "component" extra.
 * The lazily created singleton registers its one receiver through ReceiverManager on install and
 * unregisters it on uninstall. The setter can be replaced at any time, and its list is read again
 * on each broadcast, so listeners added later are also notified.
 */
package com.evtania.app.support.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evtania.app.support.DocumentServiceBindEvents;
import com.evtania.app.support.ReceiverManager;

import java.lang.ref.WeakReference;

public class WPSServiceBoundEventsReceiverComponent implements SupportComponent
{
  private static WPSServiceBoundEventsReceiverComponent instance;

  private final FileEventsBroadcastReceiver receiver;
  private DocumentServiceBindEventsSetter serviceBindEventsSetter;

  private WPSServiceBoundEventsReceiverComponent()
  {
    receiver = new FileEventsBroadcastReceiver(this);
  }

  public static WPSServiceBoundEventsReceiverComponent getInstance()
  {
    if (instance == null)
      instance = new WPSServiceBoundEventsReceiverComponent();
    return instance;
  }

  public WPSServiceBoundEventsReceiverComponent setServiceBindEventsSetter(DocumentServiceBindEventsSetter serviceBindEventsSetter)
  {
    this.serviceBindEventsSetter = serviceBindEventsSetter;
    return this;
  }

  @Override
  public void install(ContextCallback callback)
  {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("SERVICE_ATTACHED_BROADCAST_Evt");
    intentFilter.addAction("SERVICE_DETACHED_BROADCAST_Evt");

    if (callback.getContext() != null)
    {
      ReceiverManager.init(callback.getContext()).registerReceiver(receiver, intentFilter);
    }
  }

  @Override
  public void uninstall(ContextCallback callback)
  {
    if (callback.getContext() != null)
    {
      ReceiverManager.init(callback.getContext()).unregisterReceiver(receiver);
    }
  }

  protected class FileEventsBroadcastReceiver extends BroadcastReceiver
  {
    private WeakReference<WPSServiceBoundEventsReceiverComponent> reference;

    public FileEventsBroadcastReceiver(WPSServiceBoundEventsReceiverComponent component)
    {
      // The weak reference lets the component be collected while the receiver is still registered;
      // broadcasts after that are ignored.
      reference = new WeakReference<>(component);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      if (intent.getAction() == null)
        return;

      if (reference.get() == null)
        return;
      // Broadcasts that arrive before a setter is set are dropped, not queued.
      if (reference.get().serviceBindEventsSetter == null)
        return;

      String action = intent.getAction();
      DocumentServiceBindEventsSetter serviceBindEventsSetter = reference.get().serviceBindEventsSetter;
      if ("SERVICE_ATTACHED_BROADCAST_Evt".equals(action))
      {
        if (!serviceBindEventsSetter.getDocumentServiceBindEvents().isEmpty())
        {
          for (DocumentServiceBindEvents listener : serviceBindEventsSetter.getDocumentServiceBindEvents())
          {
            // Null entries in the listener list are skipped.
            if (listener != null)
            {
              // A broadcast without the component extra passes null to each listener.
              listener.onAttached(intent.getStringExtra("component"));
            }
          }
        }
      }
      else if ("SERVICE_DETACHED_BROADCAST_Evt".equals(action))
      {
        if (!serviceBindEventsSetter.getDocumentServiceBindEvents().isEmpty())
        {
          for (DocumentServiceBindEvents listener : serviceBindEventsSetter.getDocumentServiceBindEvents())
          {
            if (listener != null)
            {
              listener.onDetached(intent.getStringExtra("component"));
            }
          }
        }
      }
    }
  }
}
