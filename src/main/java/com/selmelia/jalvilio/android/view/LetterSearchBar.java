/*
 * Holds an array of labels and a chosen index. onMeasure asks for a fixed height per label, onDraw
 * splits the actual height evenly and highlights the chosen label, and onTouchEvent maps the
 * finger's y to an index, fires OnLetterChange only when that index changes, and on up or cancel
 * clears the choice and calls DismissLetterShow.
 */
package com.selmelia.jalvilio.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical bar of index letters beside a contact list: touching or sliding over it reports the
 * letter under the finger, and lifting the finger tells the caller to hide the letter overlay.
 */
public class LetterSearchBar extends View {

    private static final String[] DEFAULT_LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private String[] letters;
    /**
     * Index of the highlighted letter, -1 when none; onTouchEvent compares against it so the
     * listener fires once per new letter.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Wanted height of one row, used only in measuring; drawing and hit testing divide the real
     * view height instead.
     */
    private final float letterHeight;

    private OnLetterChange onLetterChange;
    private DismissLetterShow dismissLetterShow;

    public LetterSearchBar(Context context) {
        this(context, DEFAULT_LETTERS);
    }

    public LetterSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.letters = DEFAULT_LETTERS;
        letterHeight = dp(18);
        init();
    }

    public LetterSearchBar(Context context, String[] letters) {
        super(context);
        // A null array becomes empty; the bar then draws nothing and every touch maps to -1.
        this.letters = letters == null ? new String[0] : letters;
        letterHeight = dp(18);
        init();
    }

    private void init() {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setOnLetterChange(OnLetterChange onLetterChange) {
        this.onLetterChange = onLetterChange;
    }

    public void setDismissLetterShow(DismissLetterShow dismissLetterShow) {
        this.dismissLetterShow = dismissLetterShow;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 18dp per letter plus padding, and resolveSize keeps it within the parent's
        // limit; 27 letters at density 2 want 972 px.
        int wanted = (int) (letterHeight * letters.length) + getPaddingTop() + getPaddingBottom();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.length == 0) {
            return;
        }
        // Rows share the real height evenly, so a bar squeezed below its wanted height still shows
        // every letter.
        float cell = (float) getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            // Baseline that centres the glyph in its cell: ascent is negative, so subtracting half
            // of descent plus ascent moves the baseline down from the cell middle by half the text
            // height.
            float y = cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(letters[i], getWidth() / 2f, y, paint);
        }
    }

    /**
     * The index of the letter at height y, or -1 outside the bar.
     */
    int letterIndexAt(float y) {
        if (letters.length == 0 || getHeight() <= 0) {
            return -1;
        }
        // Scales y to the letter count: on a 540 px bar with 27 letters, y = 100 gives 100 / 540 *
        // 27 = 5, the letter at index 5; a y past the bottom gives an index beyond the last and
        // returns -1.
        int index = (int) (y / getHeight() * letters.length);
        return index >= 0 && index < letters.length ? index : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Lifting or cancelling resets highlight and background and asks the caller to hide the
        // overlay.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            setBackgroundColor(Color.TRANSPARENT);
            invalidate();
            if (dismissLetterShow != null) {
                dismissLetterShow.dismiss();
            }
            return true;
        }
        // Down darkens the bar for the gesture and then falls through, so the first letter is
        // picked the same way as on a move.
        if (action == MotionEvent.ACTION_DOWN) {
            setBackgroundColor(Color.parseColor("#22000000"));
        }
        int index = letterIndexAt(event.getY());
        // Reports only a change of letter, so sliding within one cell fires once; a touch outside
        // the bar keeps the previous choice.
        if (index != -1 && index != choose) {
            choose = index;
            if (onLetterChange != null) {
                onLetterChange.letterChange(letters[index]);
            }
            invalidate();
        }
        // Consuming every event keeps the move and up events of the gesture coming to this bar.
        return true;
    }

    public interface OnLetterChange {
        void letterChange(String letter);
    }

    public interface DismissLetterShow {
        void dismiss();
    }
}
