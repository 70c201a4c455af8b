/*
 * Draws a writing guide made of two diagonals plus a horizontal and a vertical centre line, all as
 * light grey dashed strokes, with a hint string near the top-left corner. Every line is placed
 * from the measured size inside onDraw, so the guide stretches to whatever size the layout gives
 * the view.
 */
package com.selmelia.jalvilio.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.selmelia.jalvilio.android.R;

public class MizigeView extends View {
	
	private String tip = "请将内容写在此米字格正中";
	
	public MizigeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//画笔
		Paint paint = new Paint();
		//画笔类型：描边
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(getResources().getDimension(R.dimen.dimen1dp));
		paint.setColor(Color.parseColor("#e8e8e8"));
		//虚线空间大小
		float dimen2dp = getResources().getDimension(R.dimen.dimen2dp);
		// Dash and gap are both the length of the dimen2dp resource, starting at phase 0.
		PathEffect effects = new DashPathEffect(new float[] { dimen2dp, dimen2dp }, 0);
		paint.setPathEffect(effects);
		//路径
		int viewWidth = getMeasuredWidth();
		int viewHeight = getMeasuredHeight();
		int x = viewWidth / 2;
		int y = viewHeight / 2;
		Path path = new Path();
		//斜线
		path.moveTo(0, 0);
		path.lineTo(viewWidth, viewHeight);
		canvas.drawPath(path, paint);

		path.moveTo(viewWidth, 0);
		path.lineTo(0, viewHeight);
		canvas.drawPath(path, paint);
		
		//横线
		path.moveTo(0, y);
		path.lineTo(viewWidth, y);
		canvas.drawPath(path, paint);
		//垂线
		path.moveTo(x, 0);
		path.lineTo(x, viewHeight);
		canvas.drawPath(path, paint);
		
		//提示语
		paint.reset();//重置,初始化Paint对象
		paint.setColor(Color.parseColor("#e8e8e8"));
		paint.setTextSize(getResources().getDimension(R.dimen.dimen13dp));
		paint.setAntiAlias(true);//抗锯齿
		Rect bounds = new Rect();
		paint.getTextBounds(tip, 0, tip.length(), bounds);
		float dimen10dp = getResources().getDimension(R.dimen.dimen10dp);
		// bounds.height() - bounds.bottom equals -bounds.top, the glyphs' rise above the baseline,
		// so the top of the text sits dimen10dp below the view's top. For example, top -12 and
		// bottom 3 give 15 - 3 = 12, which puts the baseline at 12 + dimen10dp.
		canvas.drawText(tip, dimen10dp, bounds.height() - bounds.bottom + dimen10dp, paint);
	}

}
