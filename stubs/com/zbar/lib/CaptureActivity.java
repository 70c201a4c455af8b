/* Stand-in for the ZBar QR scanner module (com.zbar.lib): there is no camera here, so the code's text is typed in. */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The QR scanner screen. Without a camera, the text a scan would read is typed into the field (id
 * "capture_text") and confirmed with the button (id "capture_ok"): the screen then finishes with RESULT_OK and
 * the text in the extra "qr_url", as the scanner does. Back finishes with RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {
    /** The extra holding the scanned text. */
    public static final String EXTRA_RESULT = "qr_url";

    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView hint = new TextView(this);
        hint.setText("扫描二维码：没有摄像头，请输入二维码内容");
        layout.addView(hint);

        input = new EditText(this);
        input.setId(idOf("capture_text"));
        input.setSingleLine(true);
        layout.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button ok = new Button(this);
        ok.setId(idOf("capture_ok"));
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliver(input.getText().toString().trim());
            }
        });
        layout.addView(ok);

        setContentView(layout);
    }

    private void deliver(String text) {
        if (TextUtils.isEmpty(text)) {
            input.setError("请输入二维码内容");
            return;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT, text);
        setResult(RESULT_OK, data);
        finish();
    }

    /** The id of that name in the app's resources, or a new one when the app has none. */
    private int idOf(String name) {
        int id = getResources().getIdentifier(name, "id", getPackageName());
        return id != 0 ? id : View.generateViewId();
    }
}
