/*
 * An activity with no members of its own, so all of its behaviour comes from AppCompatActivity.
 */
package com.evtania.app.pdf;

import android.support.v7.app.AppCompatActivity;

public class PDFDocumentSignerActivity extends AppCompatActivity {
}
