/*
 * Shows a camera preview surface that turns a single tap into a focus-and-meter request at the
 * tapped point and a double tap into a callback to the host. init adds a focus icon and its
 * animation to the RelativeLayout holding this view, so the view must already sit in such a
 * parent, and setCamera must supply a camera before the first tap. Taps are counted and judged 200
 * ms after a down event. A single tap runs focusOnTouch, which starts a one-shot auto focus, and
 * onAutoFocus then puts the camera back into continuous video focus.
 */
package com.selmelia.jalvilio.android.activity.team;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvilio.wk.api.video.wxlikevideo.camera.CameraHelper;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.util.LogUtils;

import java.util.Collections;
import java.util.List;

public class FocusSurfaceView extends SurfaceView implements Camera.AutoFocusCallback
{

    public static final String TAG = FocusSurfaceView.class.getSimpleName ();

    private static final long DOUBLE_CLICK_INTERVAL = 200;//双击间隔
    private Context context;
    /**
     * 提示用户调焦的动画
     */
    private Animation mFocusAnimation;
    /**
     * 提示用户调焦的动画view
     */
    private ImageView mFocusAnimationView;
    private Camera camera;
    /**
     * Gates the double-tap callback; while false, a double tap does nothing.
     */
    private boolean supportFrontCamera=false;

    /**
     * Number of down events in the current 200 ms window; set back to 0 by whichever delayed check
     * runs first.
     */
    private int clickCount=0;
    /**
     * Created without a looper argument, so it posts to the thread that builds the view, normally
     * the UI thread, where the delayed checks touch the camera and views.
     */
    private Handler handler = new Handler();
    private DoubleClick mDoubleClick;

    public FocusSurfaceView (Context context)
    {
        super (context);
        this.context=context;
    }

    public FocusSurfaceView (Context context, AttributeSet attrs)
    {
        super (context, attrs);
        this.context=context;
    }

    public FocusSurfaceView (Context context, AttributeSet attrs,
        int defStyleAttr)
    {
        super (context, attrs, defStyleAttr);
        this.context=context;
    }

    public void setCamera(Camera camera){
        this.camera=camera;
    }

    public void setSupportFrontCamera(boolean supportFrontCamera){
        this.supportFrontCamera=supportFrontCamera;
    }

    public void setDoubleClick(DoubleClick doubleClick){
        this.mDoubleClick=doubleClick;
    }

    /**
     * 触屏对焦
     */
    public void init ()
    {
        // Casts the parent, so calling this before the view is attached, or under a parent that is
        // not a RelativeLayout, fails.
        RelativeLayout parent=(RelativeLayout) getParent ();
        final View view=new View(context);
        parent.addView(view);

        mFocusAnimationView=new ImageView(context);
        mFocusAnimationView.setVisibility(View.INVISIBLE);
        mFocusAnimationView.setImageResource(R.drawable.ms_video_focus_icon);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams (
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        parent.addView(mFocusAnimationView, params);

        mFocusAnimation=AnimationUtils.loadAnimation (context, R.anim.focus_animation);
        // Hiding the icon when the animation ends keeps it invisible between taps.
        mFocusAnimation.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart (Animation animation)
            {
            }

            @Override
            public void onAnimationEnd (Animation animation)
            {
                mFocusAnimationView.setVisibility (View.INVISIBLE);
            }

            @Override public void onAnimationRepeat(Animation animation)
            {
            }
        });




    }

    /**
     * Cancels any focus in progress, switches to auto mode, sets the focus and metering areas on
     * the tap point and starts a one-shot focus whose result arrives in onAutoFocus, then moves
     * the focus icon so its centre sits on the tap point.
     */
    private void focusOnTouch (float centerX, float centerY)
    {

        LogUtils.debug (TAG, "focusOnTouch x = " + centerX + "y = " + centerY);
        camera.cancelAutoFocus ();//最好先取消
        CameraHelper.setCameraFocusMode(Camera.Parameters.FOCUS_MODE_AUTO, camera);
        // The tap point in the camera's area space (-1000 to 1000 across the view), with a square of
        // 200 around it, kept inside that space, as the area to focus and meter on.
        int x=(int) (centerX / getWidth () * 2000 - 1000);
        int y=(int) (centerY / getHeight () * 2000 - 1000);
        // Example: a tap at x = 27 in a 1080-wide view gives 27 / 1080 * 2000 - 1000 = -950, so
        // the square's left edge is clamped from -1050 to -1000 and its right edge is -850.
        List<Camera.Area> areas=Collections.singletonList (new Camera.Area (new Rect (Math.max (x - 100, -1000),
            Math.max (y - 100, -1000), Math.min (x + 100, 1000), Math.min (y + 100, 1000)), 1000));
        Camera.Parameters parameters=camera.getParameters ();
        // Areas are set only when the device reports that it accepts at least one area of that
        // kind.
        if (parameters.getMaxNumFocusAreas () > 0) parameters.setFocusAreas (areas);
        if (parameters.getMaxNumMeteringAreas () > 0) parameters.setMeteringAreas (areas);
        camera.setParameters (parameters);
        camera.autoFocus (this);
        // Stopping the running animation first lets a quick new tap restart it from the beginning
        // at the new spot.
        mFocusAnimation.cancel ();
        mFocusAnimationView.clearAnimation ();
        // Placed with layout() directly, offset by half the icon size so its centre lands on the
        // tap; for a 100-pixel icon and a tap at (300, 500) the icon spans 250 to 350 across and
        // 450 to 550 down.
        int w=(int) (centerX - mFocusAnimationView.getWidth () / 2.0f);
        int h=(int) (centerY - mFocusAnimationView.getHeight () / 2.0f);

        mFocusAnimationView.layout(w, h, w + mFocusAnimationView.getWidth (), h + mFocusAnimationView.getHeight ());
        mFocusAnimationView.setVisibility (View.VISIBLE);
        mFocusAnimationView.startAnimation (mFocusAnimation);
    }

    @Override
    public boolean onTouchEvent (final MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Each down posts its own delayed check. Two downs within 200 ms leave clickCount
                // at 2 when the first check runs, which counts as a double tap. Three or more
                // downs match neither branch and are dropped.
                clickCount++;
                final float touchX = event.getX ();
                final float touchY = event.getY ();
                handler.postDelayed(new Runnable (){
                    @Override
                    public void run ()
                    {
                        // Both branches below focus on the tap; the supported-modes check only
                        // adds a log line when auto focus is not listed.
                        if(clickCount==1){
                            List<String> focusModes = camera.getParameters().getSupportedFocusModes();
                            if(focusModes!= null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)){
                                //设置对焦位置
                                focusOnTouch(touchX, touchY);
                            }
                            else
                            {
                                LogUtils.debug (TAG, "不支持自动对焦");
                                focusOnTouch(touchX, touchY);
                            }

                        }else if(clickCount==2){
                            if(supportFrontCamera){
                                if(mDoubleClick!=null){
                                    mFocusAnimation.cancel ();
                                    mFocusAnimationView.clearAnimation ();
                                    mFocusAnimationView.setVisibility (View.INVISIBLE);
                                    mDoubleClick.onDoubleClick();
                                }
                            }
                        }

                        // Drops the checks still pending from the other downs of this window, so
                        // each window yields one decision, and resets the count for the next tap.
                        handler.removeCallbacksAndMessages (null);
                        clickCount=0;
                    }
                }, DOUBLE_CLICK_INTERVAL);

                break;
        }
        return super.onTouchEvent (event);
    }
    @Override
    public void onAutoFocus (boolean success, Camera camera)
    {

        // Runs when the one-shot focus finishes, whether or not it succeeded, and puts the camera
        // back into continuous video focus from the auto mode that focusOnTouch set.
        CameraHelper.setCameraFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, camera);

    }

    /**
     * Implemented by the host and called on the handler's thread after a double tap, only when
     * supportFrontCamera is true.
     */
    interface DoubleClick{
        void onDoubleClick();
    }

}
