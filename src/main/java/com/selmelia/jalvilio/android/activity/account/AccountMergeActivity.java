/*
 * Shows the explanation screen for merging several accounts. The return button closes it, and the
 * start button opens AccountMergeInfoActivity, which does the actual merge. This screen stays on
 * the back stack under it, so backing out of the merge screen returns here.
 */
package com.selmelia.jalvilio.android.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;

public class AccountMergeActivity extends BaseActivity{
    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.mergeStart)
    private Button mergeStartBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_merge);

        title.setText("合并多账号服务说明");

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mergeStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The merge screen reads the stored identity list by itself, so no extras are
                // passed.
                Intent intent = new Intent(AccountMergeActivity.this, AccountMergeInfoActivity.class);
                AccountMergeActivity.this.startActivity(intent);
            }
        });
    }
}
