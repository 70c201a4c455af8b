/*
 * Screen shown when no child account is bound. It reuses the bind_child layout with a notice
 * message and a back button. Its button opens AddChildActivity2 with an empty "child_list".
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.util.DisplayUtils;

import java.util.ArrayList;

public class BindChildActivity extends BaseActivity {
    @InjectView(R.id.buttonLogin)
    private Button buttonLogin;
    
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.reportNoticeLayout)
    private RelativeLayout reportNoticeLayout;

    @InjectView(R.id.title)
    private TextView title;
    
    @InjectView(R.id.noticeContent)
    private TextView noticeContent;
    
    @InjectView(R.id.noticeImage)
    private ImageView noticeImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_child);
        // The shared layout's title is hidden, and the notice area and back button are shown
        // instead.
        returnBtn.setVisibility(View.VISIBLE);
        title.setVisibility(View.GONE);
        reportNoticeLayout.setVisibility(View.VISIBLE);
        
        // INVISIBLE, unlike GONE, keeps the image's space in the layout. Its top margin is then
        // set to 85dp converted to pixels through DisplayUtils.
        noticeImage.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) noticeImage.getLayoutParams();
        layoutParams1.setMargins(0, (int)DisplayUtils.getPxByDp(85), 0, 0);
        noticeContent.setText("没有添加孩子账号，无法接收作业。");
        // 30dp of horizontal padding keeps the notice text off the screen edges.
        noticeContent.setPadding((int)DisplayUtils.getPxByDp(30), 0, (int)DisplayUtils.getPxByDp(30), 0);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindChildActivity.this.finish();
            }
        });
        
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list is passed under "child_list" because no child is bound yet, so the
                // next screen starts with no existing children.
                ArrayList<String> childList = new ArrayList<>();
                Intent intent = new Intent();
                intent.setClass(BindChildActivity.this, AddChildActivity2.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("child_list",childList);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        
    }
    
}
