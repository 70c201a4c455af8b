/* Stand-in for the fm video-player library (fm.video/fm.manager): a TextureView that keeps the video's aspect ratio. */
package fm.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * Shows the video; once its size is known, measures itself to the largest size with the video's aspect ratio.
 */
public class ResizeTextureView extends TextureView {
    private int videoWidth;
    private int videoHeight;

    public ResizeTextureView(Context context) {
        super(context);
    }

    public ResizeTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoSize(int width, int height) {
        if (width != videoWidth || height != videoHeight) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            if ((long) videoWidth * height > (long) width * videoHeight) {
                height = (int) ((long) width * videoHeight / videoWidth);
            } else {
                width = (int) ((long) height * videoWidth / videoHeight);
            }
        }
        setMeasuredDimension(width, height);
    }
}
