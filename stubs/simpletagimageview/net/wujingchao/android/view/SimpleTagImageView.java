/*
 * Stand-in for SimpleTagImageView (net.wujingchao.android.view.SimpleTagImageView), written from
 * this project's callers: an ImageView that draws a small tag over its top-left corner, a
 * coloured label (setTagBackgroundColor) with the tag text (setTagText, setTagTextColor). No tag
 * is drawn while the tag text is empty.
 */
package net.wujingchao.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SimpleTagImageView extends ImageView {

    private String mTagText;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTagPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTagRect = new RectF();

    public SimpleTagImageView(Context context) {
        super(context);
        init();
    }

    public SimpleTagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleTagImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Tag attributes that may arrive in attrs are never read; the library takes the tag text,
     * colours and sizes from its XML attributes, while here only the setters change them.
     */
    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(11 * density);
        mTagPaint.setColor(0xFF9C27B0);
    }

    public void setTagText(String text) {
        mTagText = text;
        invalidate();
    }

    public void setTagTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    public void setTagBackgroundColor(int color) {
        mTagPaint.setColor(color);
        invalidate();
    }

    /**
     * Draws a flat rounded label inside the top-left padding, unlike the library, which draws a
     * diagonal ribbon across a chosen corner.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTagText == null || mTagText.isEmpty()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float padH = 5 * density;
        float padV = 2 * density;
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float textWidth = mTextPaint.measureText(mTagText);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        mTagRect.set(left, top, left + textWidth + 2 * padH, top + (fm.descent - fm.ascent) + 2 * padV);
        canvas.drawRoundRect(mTagRect, 2 * density, 2 * density, mTagPaint);
        canvas.drawText(mTagText, left + padH, top + padV - fm.ascent, mTextPaint);
    }
}
