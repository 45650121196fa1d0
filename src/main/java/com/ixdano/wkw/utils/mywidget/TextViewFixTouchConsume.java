/*
 * Lets a TextView inside a list row react to link taps without taking other touches. onTouchEvent
 * clears linkHit, runs TextView's normal handling, which hands the touch to the movement method,
 * and then returns linkHit. Only touches that LocalLinkMovementMethod finds on a ClickableSpan
 * therefore count as consumed. That movement method must be set on the view, or linkHit never
 * becomes true.
 */
package com.ixdano.wkw.utils.mywidget;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView with clickable links inside a list row: with LocalLinkMovementMethod it consumes only
 * the touches that land on a link, so a touch anywhere else still reaches the row.
 */
public class TextViewFixTouchConsume extends TextView {

    /** Set by LocalLinkMovementMethod when the current touch is on a link. */
    boolean linkHit;

    public TextViewFixTouchConsume(Context context) {
        super(context);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reset before each event so an earlier link hit doesn't make this touch count as
        // consumed.
        linkHit = false;
        // Its return value is ignored; only linkHit decides the result.
        super.onTouchEvent(event);
        return linkHit;
    }

    /**
     * Link movement that opens the ClickableSpan under a touch, marks the touch as a link hit for
     * TextViewFixTouchConsume, and leaves every other touch unconsumed.
     */
    public static class LocalLinkMovementMethod extends LinkMovementMethod {

        private static LocalLinkMovementMethod sInstance;

        /**
         * One instance serves every view. The hit is written onto the widget itself, not kept
         * here.
         */
        public static LocalLinkMovementMethod getInstance() {
            if (sInstance == null) {
                sInstance = new LocalLinkMovementMethod();
            }
            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // Converts the touch point to layout coordinates by removing padding and adding
                // scroll. For example, a tap at x 50 with 10 px padding and no scroll lands at
                // layout x 40.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                Layout layout = widget.getLayout();
                // Finds the line first, then the character offset nearest x on that line. A span
                // covering that offset is the link under the finger.
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                // The empty range off..off returns the spans covering that offset. If several
                // overlap, only the first is used.
                ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
                if (links.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        // The click fires on release; a press only highlights the link by
                        // selecting its text.
                        links[0].onClick(widget);
                    } else {
                        Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                    }
                    if (widget instanceof TextViewFixTouchConsume) {
                        ((TextViewFixTouchConsume) widget).linkHit = true;
                    }
                    return true;
                }
                // A touch that misses a link clears any highlight and still lets Touch handle
                // scrolling. It reports false so the row can receive the touch.
                Selection.removeSelection(buffer);
                Touch.onTouchEvent(widget, buffer, event);
                return false;
            }
            // Other actions, such as move and cancel, go straight to Touch, and its result is
            // returned.
            return Touch.onTouchEvent(widget, buffer, event);
        }
    }
}
