/*
 * Callback that receives the InputObject tied to a text click.
 */
package com.example.ui.widget.multiactiontextview;

public interface MultiActionTextviewClickListener {
    public void onTextClick(InputObject inputObject);
}
