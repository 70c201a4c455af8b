/*
 * Shows a four-page swipeable graduation guide. When the user leaves it, the guide is marked as
 * seen and the graduation book screen opens. Each image becomes one page view handed to the pager
 * adapter, and only the last page carries a button. onPageSelected keeps currentItem up to date so
 * the fling handler knows when the last page is showing. A tap on that button, or a long enough
 * leftward fling on the last page, starts a one-second fade; when the fade ends, changeFlag saves
 * the flag, starts the next activity and finishes this one.
 */
package com.selmelia.jalvilio.android.activity.clazzcircle;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.activity.ClassGraduatedBookActivity;
import com.selmelia.jalvilio.android.adapter.WelcomPageAdapter;
import com.selmelia.jalvilio.android.util.DisplayUtils;

import java.util.ArrayList;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class GraduateGuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener
{

    private ViewPager viewPager;

    private PagerAdapter pagerAdapter;

    private ArrayList<View> views;

    private int[] images;

    /**
     * Index of the page now shown, kept in step by onPageSelected; the fling handler acts only
     * when it equals the last index.
     */
    private int currentItem = 0;

    private GestureDetector gestureDetector;

    private Button goButton;

    /**
     * Minimum horizontal fling distance in pixels, a quarter of the screen width; a
     * 1080-pixel-wide display gives 270.
     */
    private int flaggingWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graduate_guide);
        // The detector must exist before any touch reaches dispatchTouchEvent, which feeds it
        // every event.
        gestureDetector = new GestureDetector(new GuideViewTouch());
        flaggingWidth = DisplayUtils.getDisplayMetrics(this).widthPixels / 4;
        // Page order follows this array; the last entry becomes the page with the exit button, so
        // adding or removing images moves the button with it.
        images = new int[] {R.drawable.graduate_one, R.drawable.graduate_two, R.drawable.graduate_three, R.drawable.graduate_four};
        initView();
    }

    private void initView()
    {
        viewPager = (ViewPager) findViewById(R.id.viewpage);
        views = new ArrayList<View>();
        for (int i = 0; i < images.length; i++) {
            // The last page wraps its image and the exit button in one RelativeLayout so the whole
            // page can be faded out together.
            if (i == images.length - 1) {
                final RelativeLayout relativeLayout = new RelativeLayout(this);
                ImageView imageView = new ImageView(this);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                imageView.setBackgroundResource(images[i]);
                imageView.setLayoutParams(param);
                goButton = new Button(this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                // The button sits centred at the bottom, lifted 65 dp from the edge after
                // conversion to pixels.
                params.setMargins(0, 0, 0, (int) DisplayUtils.getPxByDp(this, 65));
                goButton.setLayoutParams(params);
                goButton.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.btn_graduate));
                relativeLayout.addView(imageView);
                relativeLayout.addView(goButton);
                goButton.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        final AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                        alphaAnimation.setDuration(1000);
                        // fillAfter keeps the page fully transparent after the fade instead of
                        // letting it snap back while the activity finishes.
                        alphaAnimation.setFillAfter(true);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener()
                        {
                            @Override
                            public void onAnimationStart(Animation animation)
                            {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation)
                            {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation)
                            {
                                // Leaving the guide waits until the fade has run its full 1000 ms.
                                changeFlag();
                            }
                        });
                        relativeLayout.startAnimation(alphaAnimation);
                    }
                });
                views.add(relativeLayout);
            } else {
                ImageView imageView = new ImageView(this);
                imageView.setBackgroundResource(images[i]);
                views.add(imageView);
            }
        }
        pagerAdapter = new WelcomPageAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int arg0)
    {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        currentItem = position;
    }

    private void changeFlag()
    {
        // The seen flag is stored per user, in a preferences file whose name ends with the
        // logged-in user id, so each account keeps its own flag.
        SharedPreferences preferences = getSharedPreferences("graduate" + getLoginedUser().getUserId(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isFirst", false);
        editor.commit();
        Intent intent = new Intent(this, ClassGraduatedBookActivity.class);
        startActivity(intent);
        sendBroadcast(new Intent("action.classgraduate.changed"));
        // overridePendingTransition comes right after startActivity so the slide animation applies
        // to this switch; finish() then removes the guide from the back stack.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        finish();
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
    	// The detector returns true only when onFling handles the gesture; the event is then
    	// turned into a cancel so the pager does not also treat the finger lift as an ordinary
    	// swipe.
    	if (gestureDetector.onTouchEvent(ev))  
        {
            ev.setAction(MotionEvent.ACTION_CANCEL);  
        }  
        return super.dispatchTouchEvent(ev); 
    }
    
    private class GuideViewTouch extends GestureDetector.SimpleOnGestureListener
    {
    	@Override  
        public boolean onFling(MotionEvent e1, MotionEvent e2,  
                float velocityX, float velocityY)  
        {
        	
        	// 获取手指移动的距离  
            float x = e1.getX() - e2.getX();  
            // x is positive when the finger moved left; a fling from 900 to 600 gives x = 300.
            float y = e1.getY() - e2.getY();

            if (currentItem == images.length - 1)
            {
                // The move must be more horizontal than vertical and at least flaggingWidth long;
                // with a width of 270, the 300-pixel move above qualifies and a 200-pixel one does
                // not.
                if (Math.abs(x) > Math.abs(y)  
                        && ((x <= -flaggingWidth) || (x >= flaggingWidth)))  
                {  
                    // 最后一个页面向左滑动, 进入到程序
                    if (x >= flaggingWidth)  
                    {
                    	// Reuses the button's click path so the fling gets the same fade and exit;
                    	// returning true marks the event as consumed for dispatchTouchEvent.
                    	goButton.performClick();
                    	return true;  
                    }
                }  
            } 
                
            // Flings on earlier pages, or rightward flings on the last one, return false so
            // dispatchTouchEvent passes the event on unchanged.
            return false;  
        }
    }
    
}
