/*
 * Turns two in-app broadcasts into calls on a single CustomFieldsSetter: one carries serialized
 * custom form fields and the other clears them. install registers the inner receiver for both
 * actions through ReceiverManager, and uninstall unregisters the same receiver. setFieldsSetter
 * can be called before or after install, and broadcasts that arrive while no setter is set are
 * dropped. The component is a lazily created singleton whose receiver holds it only weakly.
 */
package com.evtania.app.support.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.evtania.app.support.CustomFields;
import com.evtania.app.support.ReceiverManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class FieldsSetEventsReceiverComponent implements SupportComponent
{
  private final String InT_FILTER_FIELDS_SETTER = "GLOBAL_FIELDS_SETTER";
  private final String InT_FILTER_FIELDS_CLEAR = "GLOBAL_FIELDS_CLEAR";

  private static FieldsSetEventsReceiverComponent instance;

  private final _Receiver _FieldsSetterReceiver;

  private CustomFieldsSetter fieldsSetter;

  private FieldsSetEventsReceiverComponent()
  {
    // The receiver is built once, so install and uninstall always register and unregister the same
    // object.
    _FieldsSetterReceiver = new _Receiver(this);
  }

  public static FieldsSetEventsReceiverComponent getInstance()
  {
    if (instance == null)
      instance = new FieldsSetEventsReceiverComponent();
    return instance;
  }

  @Override
  public void install(ContextCallback callback)
  {
    if (callback.getContext() != null)
    {
      IntentFilter _FieldsSetterIntentFilter = new IntentFilter();
      _FieldsSetterIntentFilter.addAction(InT_FILTER_FIELDS_SETTER);
      _FieldsSetterIntentFilter.addAction(InT_FILTER_FIELDS_CLEAR);
      ReceiverManager.init(callback.getContext()).registerReceiver(_FieldsSetterReceiver, _FieldsSetterIntentFilter);
    }
  }

  @Override
  public void uninstall(ContextCallback callback)
  {
    if (callback.getContext() != null)
    {
      //CLEANING
      ReceiverManager.init(callback.getContext()).unregisterReceiver(_FieldsSetterReceiver);
    }
  }

  public FieldsSetEventsReceiverComponent setFieldsSetter(CustomFieldsSetter fieldsSetter)
  {
    this.fieldsSetter = fieldsSetter;
    return this;
  }

  protected class _Receiver extends BroadcastReceiver
  {

    private WeakReference<FieldsSetEventsReceiverComponent> reference;

    public _Receiver(FieldsSetEventsReceiverComponent component)
    {
      // A weak reference keeps the registered receiver from holding the component alive; once it
      // is collected, broadcasts do nothing.
      reference = new WeakReference<FieldsSetEventsReceiverComponent>(component);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      // A switch on a String throws NullPointerException if the intent has no action.
      switch (intent.getAction())
      {
        case InT_FILTER_FIELDS_SETTER:
          // The class loader of CustomFields is set so the serialized extra can be read back as
          // that class.
          intent.setExtrasClassLoader(CustomFields.class.getClassLoader());
          Serializable serializable = intent.getSerializableExtra("EDIT_FILE_FORM_FIELDS");
          CustomFields customFields;
          // A setter broadcast without the fields extra is handled like a clear and passes an
          // empty CustomFields.
          if (serializable != null)
          {
            customFields = (CustomFields) serializable;
            setCustomFields(customFields);
          }
          else
          {
            customFields = CustomFields.empty();
            setCustomFields(customFields);
          }

          break;
        case InT_FILTER_FIELDS_CLEAR:
          setCustomFields(CustomFields.empty());
          break;
        default:
          Toast.makeText(context, "无效的自定义参数!", Toast.LENGTH_SHORT).show();
      }
    }

    private void setCustomFields(CustomFields customFields)
    {
      // The setter is read at delivery time, so a setter replaced after install receives later
      // broadcasts.
      if (reference.get() != null)
      {
        CustomFieldsSetter customInfoSetter = reference.get().fieldsSetter;
        if(customInfoSetter != null)
          customInfoSetter.setFormFields(customFields);
      }
    }
  }
}
