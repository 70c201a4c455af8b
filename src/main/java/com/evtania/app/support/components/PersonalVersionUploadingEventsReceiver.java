/*
 * Relays save events for registered files to an in-app upload broadcast. setStartupKeys pairs a
 * source path with its Params and CustomFields. install registers a receiver for the after-save
 * broadcast, and each save whose "CurrentPath" extra matches a stored path is re-sent as
 * "Event.RH.Document.UPLOAD.STV" to this app's own package, with retry on upload failure turned
 * on. uninstall unregisters the receiver and forgets every stored path.
 */
package com.evtania.app.support.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.evtania.app.support.CustomFields;
import com.evtania.app.support.Params;

import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

/*
*  发送广播以便进行流程操作
* */
public class PersonalVersionUploadingEventsReceiver implements SupportComponent
{
  private WeakHashMap<String, StartupKeys<Params, CustomFields>> startupCacheKey;
  private StartupVersionUploadingReceiver _STVEventsBroadReceiver;
  /**
   * Holds each path string strongly, so its WeakHashMap entry is not dropped by garbage collection
   * before uninstall clears both.
   */
  private final Set<String> retainedSourceFiles = new HashSet<>();

  public PersonalVersionUploadingEventsReceiver()
  {
    startupCacheKey = new WeakHashMap<>();
  }

  public void setStartupKeys(String sourceFile, StartupKeys<Params, CustomFields> startupKey)
  {
    retainedSourceFiles.add(sourceFile);
    // Registering the same path again replaces its earlier keys.
    startupCacheKey.put(sourceFile, startupKey);
  }

  @Override
  public void install(ContextCallback callback)
  {
    IntentFilter _STVEventsIntentFilter = new IntentFilter();
    _STVEventsBroadReceiver = new StartupVersionUploadingReceiver();
    try
    {
    /*
    *  广播的过滤器增加一个Action，保存时发出这个广播
    * */
      _STVEventsIntentFilter.addAction("cn.wps.moffice.broadcast.AfterSaved");
      callback.getContext().registerReceiver(_STVEventsBroadReceiver, _STVEventsIntentFilter);
    }
    catch (Exception e)
    {
      // If registration fails, the receiver field is null and no save events are relayed.
      _STVEventsBroadReceiver = null;
    }
  }

  @Override
  public void uninstall(ContextCallback callback)
  {
    try
    {
      // Exceptions, such as unregistering a receiver that was never registered, are ignored so the
      // clearing below still runs.
      callback.getContext().unregisterReceiver(_STVEventsBroadReceiver);
    }
    catch (Exception ignored)
    {
    }

    _STVEventsBroadReceiver = null;
    startupCacheKey.clear();
    retainedSourceFiles.clear();
  }

  /**
   * 广播接收器 监听保存事件
   */
  class StartupVersionUploadingReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      /*
      *  接收到广播
      * */
      if ("cn.wps.moffice.broadcast.AfterSaved".equals(action))
      {
        if (!startupCacheKey.isEmpty())
        {
          // The broadcast names the saved file, whose own keys are uploaded.
          String f = intent.getStringExtra("CurrentPath");
          // A save of a path with no stored keys sends no upload.
          StartupKeys<Params, CustomFields> startupKeys = startupCacheKey.get(f);
          if (startupKeys != null)
          {
            CustomFields customFields = startupKeys.getKey2();
            Params params = startupKeys.getKey1();
            // The flag is set on the stored Params object itself, so it stays set for later saves
            // of the same file.
            params.setRetryOnUploadFailed(true);
            Log.d(TAG, "发送文件到文档远程保存服务:" + params);
            try
            {
              //参数传递
              Intent uploadIntent = new Intent("Event.RH.Document.UPLOAD.STV");
              // Limiting the broadcast to this app's package keeps the parameters and fields from
              // reaching other apps.
              uploadIntent.setPackage(context.getPackageName());
              Bundle bundle = new Bundle();
              bundle.putParcelable("EDIT_FILE_PARAMS", params);
              bundle.putParcelable("EDIT_FILE_FORM_FIELDS", customFields);

              /*
              *  设置传递的额外数据
              * */
              uploadIntent.putExtras(bundle);
              context.sendBroadcast(uploadIntent);
            } catch (Exception e)
            {
              Log.e(TAG, "发送文件到文档远程保存服务失败:" + e);
              e.printStackTrace();
            }
          }
        }
      }
    }
  }

  private static class StartupKeys<S, T>
  {
    private S key1;
    private T key2;

    public StartupKeys(S s, T t)
    {
      key1 = s;
      key2 = t;
    }

    S getKey1()
    {
      return key1;
    }

    T getKey2()
    {
      return key2;
    }
  }
}
