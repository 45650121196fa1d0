/*
 * Stand-in for cardslib's Card (it.gmariotti.cardslib.library.internal.Card), written from this
 * project's callers: a card is a model object with an inner layout. A CardViewNative inflates that
 * layout, calls setupInnerViewElements to fill it, and reports clicks to the OnCardClickListener.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class Card {

    /** Called when the card's view is clicked. */
    public interface OnCardClickListener {
        void onClick(Card card, View view);
    }

    protected Context mContext;
    /** Layout resource of the card's content; 0 means an empty content area. */
    protected int mInnerLayout;
    protected OnCardClickListener mOnClickListener;

    public Card(Context context) {
        this(context, 0);
    }

    public Card(Context context, int innerLayout) {
        mContext = context;
        mInnerLayout = innerLayout;
    }

    public Context getContext() {
        return mContext;
    }

    public int getInnerLayout() {
        return mInnerLayout;
    }

    /**
     * Fills the inflated inner layout. parent is the card's content container and view the view
     * inflated from the inner layout. Subclasses override it; the base card has nothing to fill.
     */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }

    public void setOnClickListener(OnCardClickListener listener) {
        mOnClickListener = listener;
    }

    public OnCardClickListener getOnClickListener() {
        return mOnClickListener;
    }
}
