package com.selmelia.android.lib.wheel.adapter;

/**
 * A wheel item that gives its own text to show
 */
public interface IPickerViewData {

    String getPickerViewText();
}
