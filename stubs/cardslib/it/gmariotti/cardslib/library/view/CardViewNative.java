/*
 * Stand-in for cardslib's CardViewNative (it.gmariotti.cardslib.library.view.CardViewNative),
 * written from this project's callers: a framed card view that shows one Card. setCard inflates the
 * card's inner layout into the card's content container, calls Card.setupInnerViewElements, and
 * sends clicks on the card to the card's OnCardClickListener. The frame is drawn in code.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import it.gmariotti.cardslib.library.internal.Card;

public class CardViewNative extends FrameLayout {

    private Card mCard;
    /** Holds the inflated inner layout; it is the parent handed to setupInnerViewElements. */
    private FrameLayout mContent;
    private View mInnerView;
    private int mInnerLayout = -1;

    public CardViewNative(Context context) {
        super(context);
        init();
    }

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardViewNative(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        if (getBackground() == null) {
            GradientDrawable frame = new GradientDrawable();
            frame.setColor(Color.WHITE);
            frame.setCornerRadius(2 * density);
            frame.setStroke(Math.max(1, Math.round(density / 2)), 0x1F000000);
            setBackground(frame);
        }
        setElevation(2 * density);
        mContent = new FrameLayout(getContext());
        if (getPaddingLeft() == 0 && getPaddingTop() == 0 && getPaddingRight() == 0 && getPaddingBottom() == 0) {
            int pad = Math.round(4 * density);
            setPadding(pad, pad, pad, pad);
        }
    }

    /**
     * Shows the card. The inner layout is inflated again only when it differs from the one shown,
     * so a recycled view keeps its inflated views and the card only fills them.
     */
    public void setCard(Card card) {
        mCard = card;
        if (mContent.getParent() == null) {
            addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        int layout = card == null ? 0 : card.getInnerLayout();
        if (layout != mInnerLayout) {
            mContent.removeAllViews();
            mInnerView = null;
            if (layout != 0) {
                mInnerView = LayoutInflater.from(getContext()).inflate(layout, mContent, false);
                mContent.addView(mInnerView);
            }
            mInnerLayout = layout;
        }
        if (card == null) {
            setOnClickListener(null);
            setClickable(false);
            return;
        }
        card.setupInnerViewElements(mContent, mInnerView);
        if (card.getOnClickListener() != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Card.OnCardClickListener listener = mCard == null ? null : mCard.getOnClickListener();
                    if (listener != null) {
                        listener.onClick(mCard, CardViewNative.this);
                    }
                }
            });
        } else {
            setOnClickListener(null);
            setClickable(false);
        }
    }
}
