/*
 * Receives the custom form fields delivered by FieldsSetEventsReceiverComponent, including an
 * empty set on clear.
 */
package com.evtania.app.support.components;

import com.evtania.app.support.CustomFields;

public interface CustomFieldsSetter
{
  void setFormFields(CustomFields customFields);
}
