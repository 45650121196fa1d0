/*
 * Stand-in for the target-tooltip library's TooltipManager
 * (it.sephiroth.android.library.tooltip.TooltipManager), written from this project's callers:
 * create(context, id) starts a Builder; show() puts a text bubble over the activity's window next
 * to the anchor (a view, or a point in screen coordinates) on the side the Gravity names. The
 * bubble reacts to touches only after activateDelay; it closes as its ClosePolicy says (a touch
 * outside it, which Exclusive also keeps from the views below; the long given with the policy is a
 * timeout in ms, 0 for none) and then calls the callback. One tooltip per id is shown at a time.
 * The bubble is built in code; withStyleId applies the style's text appearance to its text.
 */
package it.sephiroth.android.library.tooltip;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class TooltipManager {

    /** Side of the anchor the bubble is shown on. */
    public enum Gravity {
        /**
         * Only LEFT and BOTTOM exist in this stub; the library's Gravity also has other sides,
         * such as TOP and RIGHT.
         */
        LEFT, BOTTOM
    }

    /** What closes the bubble. Exclusive policies also consume the closing touch. */
    public enum ClosePolicy {
        /**
         * Only touch-outside policies exist here; the library also has policies that close the
         * tooltip on a touch inside the bubble.
         */
        TouchOutside, TouchOutsideExclusive
    }

    /** Called once when a tooltip closes. */
    public interface onTooltipClosingCallback {
        void onClosing(int id, boolean fromUser, boolean containsTouch);
    }

    private static TooltipManager sInstance;

    private final Map<Integer, TooltipLayout> mShowing = new HashMap<Integer, TooltipLayout>();

    public static synchronized TooltipManager getInstance() {
        if (sInstance == null) {
            sInstance = new TooltipManager();
        }
        return sInstance;
    }

    public Builder create(Context context, int id) {
        return new Builder(this, context, id);
    }

    private void show(Builder builder) {
        if (mShowing.containsKey(builder.mId)) {
            return;
        }
        Activity activity = findActivity(builder.mContext);
        if (activity == null || activity.isFinishing() || activity.getWindow() == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        TooltipLayout layout = new TooltipLayout(activity, builder);
        mShowing.put(builder.mId, layout);
        // The overlay is added and later removed at once, with no animation, unlike the library,
        // which fades the tooltip in and out.
        decor.addView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.start();
    }

    private void closed(TooltipLayout layout) {
        if (mShowing.get(layout.mBuilder.mId) == layout) {
            mShowing.remove(layout.mBuilder.mId);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static class Builder {
        private final TooltipManager mManager;
        private final Context mContext;
        private final int mId;
        private View mAnchorView;
        private Point mAnchorPoint;
        private Gravity mGravity = Gravity.BOTTOM;
        private ClosePolicy mClosePolicy = ClosePolicy.TouchOutside;
        private long mCloseDelay;
        private long mActivateDelay;
        private CharSequence mText;
        private int mStyleId;
        private int mMaxWidth;
        private onTooltipClosingCallback mCallback;

        Builder(TooltipManager manager, Context context, int id) {
            mManager = manager;
            mContext = context;
            mId = id;
        }

        public Builder anchor(View view, Gravity gravity) {
            mAnchorView = view;
            mAnchorPoint = null;
            mGravity = gravity;
            return this;
        }

        /** point is in screen coordinates. */
        public Builder anchor(Point point, Gravity gravity) {
            mAnchorPoint = new Point(point);
            mAnchorView = null;
            mGravity = gravity;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long milliseconds) {
            mClosePolicy = policy;
            mCloseDelay = milliseconds;
            return this;
        }

        public Builder activateDelay(long milliseconds) {
            mActivateDelay = milliseconds;
            return this;
        }

        public Builder text(CharSequence text) {
            mText = text;
            return this;
        }

        public Builder withStyleId(int styleId) {
            mStyleId = styleId;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            mMaxWidth = maxWidth;
            return this;
        }

        public Builder withCallback(onTooltipClosingCallback callback) {
            mCallback = callback;
            return this;
        }

        public void show() {
            mManager.show(this);
        }
    }

    /** Full-window overlay that places the bubble and watches touches for the close policy. */
    private static class TooltipLayout extends ViewGroup {
        private final Builder mBuilder;
        private final TextView mBubble;
        private final int mGap;
        private long mActiveAt;
        private boolean mClosed;

        TooltipLayout(Context context, Builder builder) {
            super(context);
            mBuilder = builder;
            float density = context.getResources().getDisplayMetrics().density;
            mGap = Math.round(6 * density);
            mBubble = new TextView(context);
            mBubble.setTextColor(Color.WHITE);
            mBubble.setTextSize(14);
            // The style sets only the text appearance here; in the library the style also sets the
            // bubble's colours, padding and arrow.
            if (builder.mStyleId != 0) {
                mBubble.setTextAppearance(builder.mStyleId);
            }
            int pad = Math.round(10 * density);
            mBubble.setPadding(pad, pad, pad, pad);
            // The bubble is a plain rounded rectangle with no arrow toward the anchor, unlike the
            // library, which can draw one.
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xE6323232);
            background.setCornerRadius(4 * density);
            mBubble.setBackground(background);
            if (builder.mMaxWidth > 0) {
                mBubble.setMaxWidth(builder.mMaxWidth);
            }
            mBubble.setText(builder.mText);
            addView(mBubble);
        }

        void start() {
            mActiveAt = SystemClock.uptimeMillis() + mBuilder.mActivateDelay;
            if (mBuilder.mCloseDelay > 0) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        close(false, false);
                    }
                }, mBuilder.mCloseDelay);
            }
        }

        void close(boolean fromUser, boolean containsTouch) {
            if (mClosed) {
                return;
            }
            mClosed = true;
            mBuilder.mManager.closed(this);
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.removeView(this);
            }
            if (mBuilder.mCallback != null) {
                mBuilder.mCallback.onClosing(mBuilder.mId, fromUser, containsTouch);
            }
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (mClosed || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            if (SystemClock.uptimeMillis() < mActiveAt) {
                return false;
            }
            Rect bubble = new Rect(mBubble.getLeft(), mBubble.getTop(), mBubble.getRight(), mBubble.getBottom());
            if (bubble.contains((int) event.getX(), (int) event.getY())) {
                return false;
            }
            close(true, false);
            return mBuilder.mClosePolicy == ClosePolicy.TouchOutsideExclusive;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            mBubble.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int[] own = new int[2];
            getLocationOnScreen(own);
            Rect anchor = new Rect();
            if (mBuilder.mAnchorView != null) {
                int[] at = new int[2];
                mBuilder.mAnchorView.getLocationOnScreen(at);
                anchor.set(at[0], at[1], at[0] + mBuilder.mAnchorView.getWidth(),
                        at[1] + mBuilder.mAnchorView.getHeight());
            } else if (mBuilder.mAnchorPoint != null) {
                anchor.set(mBuilder.mAnchorPoint.x, mBuilder.mAnchorPoint.y,
                        mBuilder.mAnchorPoint.x, mBuilder.mAnchorPoint.y);
            }
            anchor.offset(-own[0], -own[1]);
            int w = mBubble.getMeasuredWidth();
            int h = mBubble.getMeasuredHeight();
            int left;
            int top;
            if (mBuilder.mGravity == Gravity.LEFT) {
                left = anchor.left - mGap - w;
                top = anchor.centerY() - h / 2;
            } else {
                left = anchor.centerX() - w / 2;
                top = anchor.bottom + mGap;
            }
            left = Math.max(0, Math.min(left, (r - l) - w));
            top = Math.max(0, Math.min(top, (b - t) - h));
            mBubble.layout(left, top, left + w, top + h);
        }
    }
}
