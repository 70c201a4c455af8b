/*
 * Shows a screen saying the network connection is unavailable, whose return button simply closes
 * it.
 */
package com.selmelia.jalvilio.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.jalvilio.android.R;

/**
* <p> 无网络环境 </p>
 */
public class NoNetworkActivity extends BaseActivity{

	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	
	@InjectView(R.id.title)
	private TextView title;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.no_network);
		
		initViews();
	}
	
	private void initViews(){
		
		// The title and return button are made visible explicitly, since the shared layout may
		// hide them.
		title.setVisibility(View.VISIBLE);
		title.setText("网络连接不可用");
		returnBtn.setVisibility(View.VISIBLE);

		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes only this screen, returning to whatever started it.
				NoNetworkActivity.this.finish();
				
			}
		});
	}
}
