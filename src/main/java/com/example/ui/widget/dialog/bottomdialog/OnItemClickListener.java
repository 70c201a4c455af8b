/*
 * Callback that receives the dialog and the Item clicked in it.
 */
package com.example.ui.widget.dialog.bottomdialog;

import android.app.Dialog;

public interface OnItemClickListener {
    public void click(Dialog dialog, Item item);
}
