/*
 * Base for commands sent to the document service. Each command built with a context registers
 * itself as an internal service listener, sends its request through a subclass's executeInternal,
 * and receives replies in handleCallbackMessage when they carry the "kt_document" alias. execute
 * stores the callback and runs executeInternal only while the command manager's pending() returns
 * 0; otherwise it logs a warning and the request is dropped. Subclasses set the pending flag
 * through setPending, and pending() reads it.
 */
package com.evtania.app.support.commands;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.evtania.app.service.ServiceListenerImpl;
import com.evtania.app.support.DocumentsAgent;
import com.evtania.app.support.commands.callback.CommandCallback;

public abstract class WPSDocumentServiceCommand extends ServiceListenerImpl
{
  public final static String TAG = "软航 移动编辑";
  protected Context context;
  protected CommandCallback callback;
  protected boolean pending = false;

  public WPSDocumentServiceCommand(Context context)
  {
    // With a null context the command is never registered as a listener, so it gets no replies and
    // context stays null.
    if (context == null)
      return;
    this.context = context;
    DocumentsAgent.getBridge().addInternalServiceListeners(this);
  }

  public abstract String label();

  @Override
  public void handleMessage(String alisa, String action, Message msg)
  {
    if (alisa.equals("kt_document"))
    {
      Bundle bundle = msg.getData();
      // Only messages with a data bundle reach the subclass, with msg.what passed as the command
      // code.
      if (bundle != null)
        handleCallbackMessage(msg.what, bundle);
    }
  }

  protected void handleCallbackMessage(int cmd, Bundle callbackBundle)
  {

  }

  protected void destroy()
  {
  }

  protected void setPending(boolean pen)
  {
    this.pending = pen;
  }

  public void execute(CommandParameters params, CommandCallback callback)
  {
    WPSDocumentServiceCmdManager mgr = WPSDocumentServiceCmdManager.getInstance();
    //如果执行管理器中还有命令未完成，则放弃请求
    if (mgr.pending() == 0)
    {
      this.callback = callback;
      executeInternal(params, callback);
    }
    else
    {
      Log.w(TAG, "有命令尚未完成!");
    }
  }

  abstract void executeInternal(CommandParameters params, CommandCallback callback);

  public boolean pending()
  {
    return pending;
  }
}
