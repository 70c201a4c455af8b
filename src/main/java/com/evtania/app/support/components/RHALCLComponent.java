/*
 * Checks the stored product serial against a remote license service each time an in-app "RH_CL"
 * broadcast arrives. install loads the serial and the last result code from the "PRODUCT_SERIAL"
 * preferences and registers the receiver. Each broadcast runs clRHAL, which returns early while a
 * recent result of 9 or 10 is still fresh. Otherwise it posts the serial with device details and
 * stores the returned code and the check time, which shouldSkip reads on the next broadcast.
 * Returned codes 11 to 14 are logged as errors.
 */
package com.evtania.app.support.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import com.evtania.app.networking.AsyncHttpClient;
import com.evtania.app.networking.JsonHttpResponseHandler;
import com.evtania.app.networking.RequestParams;
import com.evtania.app.support.ReceiverManager;
import com.evtania.app.utils.Device;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class RHALCLComponent implements SupportComponent
{
  private static final String LICENSE_SERVER = "http://lic.vendor.example";
  private static final String DEBUG_SERVER = "http://192.168.3.28:8080";
  private static RHALCLComponent INSTANCE = null;
  private final CLBroadcastReceiver receiver = new CLBroadcastReceiver();
  private Device device;
  private String serial;
  private int code;

  private RHALCLComponent()
  {
  }

  public static RHALCLComponent getInstance()
  {
    if (INSTANCE == null)
      INSTANCE = new RHALCLComponent();
    return INSTANCE;
  }

  /**
   * DEBUG picks the request target in clRHAL, and doNotSkip gates the whole check in the receiver.
   */
  protected boolean DEBUG = false;
  boolean doNotSkip = true;

  @Override
  public void install(ContextCallback callback)
  {
    Context context = callback.getContext();
    if (context != null)
    {
      device = new Device(context);
      SharedPreferences preferences = context.getSharedPreferences("PRODUCT_SERIAL", Context.MODE_PRIVATE);
      serial = preferences.getString("value", null);
      // -1 means no result code has been stored yet; the serial and code read here are the ones
      // sent with later checks.
      code = preferences.getInt("code", -1);

      IntentFilter filter = new IntentFilter();
      filter.addAction("RH_CL");
      ReceiverManager.init(context).registerReceiver(receiver, filter);
    }
  }

  @Override
  public void uninstall(ContextCallback callback)
  {
    if (callback.getContext() != null)
    {
      try
      {
        ReceiverManager.init(callback.getContext()).unregisterReceiver(receiver);
        device = null;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * 远程序列号验证
   */
  private void clRHAL(final Context ctx)
  {
    // A missing or blank serial throws from inside the receiver's onReceive rather than returning
    // quietly.
    if (serial == null || serial.trim().equals(""))
    {
      throw new RuntimeException("invalid serial number: null");
    }

    if (shouldSkip(ctx))
    {
      return;
    }

    // The context is held weakly across the asynchronous reply; if it is collected meanwhile, the
    // success handler stores nothing.
    final WeakReference<Context> context = new WeakReference<Context>(ctx);

    String deviceUUID = device.getUuid();
    String platform = device.getPlatform();
    // Joins manufacturer, product name, model, OS version and serial number with semicolons, e.g.
    // "M;P;X;11;S".
    String deviceInfo = device.getManufacturer() + ";" +
        device.getProductName() + ";" + device.getModel()
        + ";" + device.getOSVersion() + ";" + device.getSerialNumber();

    RequestParams params = new RequestParams();
    params.put("serialNumber", serial);
    params.put("deviceUUID", deviceUUID);
    params.put("deviceInfo", deviceInfo);
    params.put("platform", platform);
    params.put("code", code);

    AsyncHttpClient client = new AsyncHttpClient();
    client.setMaxRetriesAndTimeout(0, 0);
    client.post(null, DEBUG ? DEBUG_SERVER : LICENSE_SERVER + "/oa/v2/verify", params, new JsonHttpResponseHandler()
    {
      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
      {
        context.clear();
        SharedPreferences preferences = ctx.getSharedPreferences("PRODUCT_SERIAL", Context.MODE_PRIVATE);
        // A failed request stores code 12 with a time five days back, so shouldSkip returns false
        // and the next broadcast checks again.
        preferences.edit().putInt("code", 12).putLong("long", fixedDate()).apply();
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response)
      {
        // Only an HTTP 200 reply is processed; any other status leaves the stored code unchanged.
        if (200 == statusCode)
        {
          final Context ctx = context.get();
          if (ctx != null)
          {
            try
            {
              // If licenseVerification.code is missing, getJSONObject or getInt throws, the catch
              // ignores it, and nothing is stored.
              int checkValue = response.getJSONObject("licenseVerification").getInt("code");
              // The code and the current time are saved before any alert, so shouldSkip sees them
              // on the next broadcast.
              ctx.getSharedPreferences("PRODUCT_SERIAL", Context.MODE_PRIVATE).edit().putInt("code", checkValue).putLong("long", new Date().getTime()).apply();
              switch (checkValue)
              {
                case 12:
                case 14:
                  showAlert(ctx, "无效的序列号!", true);
                  break;
                case 13:
                  showAlert(ctx, "序列号已被锁定!", true);
                  break;
                case 11:
                  showAlert(ctx, "序列号已过期!", true);
                  break;
                default:
                  break;
              }
            }
            catch (Exception ignored)
            {
            }
          }
          context.clear();
        }
      }
    });
  }

  private boolean shouldSkip(Context ctx)
  {
    if (ctx == null) return true;
    SharedPreferences preferences = ctx.getSharedPreferences("PRODUCT_SERIAL", Context.MODE_PRIVATE);
    // With nothing stored, the code defaults to 12 and the time to five days ago, which never
    // skips.
    int checkValue = preferences.getInt("code", 12);
    long time = preferences.getLong("long", fixedDate());

    Date lastCheckDate = new Date();
    lastCheckDate.setTime(time);
    // Example: code 9 stored on day 0 sets the cutoff at day 3, so a broadcast on day 2 skips and
    // one at or after day 3 checks again.
    if (checkValue == 9 || checkValue == 10)
    {
      // a valid result is trusted for three days before checking again
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(lastCheckDate);
      calendar.add(Calendar.DATE, 3);
      return (new Date()).compareTo(calendar.getTime()) < 0;
    }

    return false;
  }

  /**
   * Returns the current time minus five days in milliseconds, old enough never to fall inside the
   * three-day window.
   */
  private long fixedDate()
  {
    Date fixed = new Date();
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(fixed);
    calendar.add(Calendar.DATE, -5);
    return calendar.getTime().getTime();
  }

  private void showAlert(Context context, String message, boolean failFast)
  {
    // Alerts go only to the error log; nothing is shown on screen.
    Log.e(TAG, message);
  }

  class CLBroadcastReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if (intent == null || intent.getAction() == null)
        return;
      String action = intent.getAction();
      if ("RH_CL".equals(action))
      {
        if (doNotSkip)
        {
          clRHAL(context);
        }
      }
    }
  }
}
