/*
 * Stand-in for cardslib's CardListView (it.gmariotti.cardslib.library.view.CardListView), written
 * from this project's callers: a ListView of cards, filled by a CardArrayAdapter whose rows are
 * CardViewNative views. It adds spacing between cards and no divider line.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CardListView extends ListView {

    public CardListView(Context context) {
        super(context);
        init();
    }

    public CardListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setDivider(null);
        setDividerHeight(Math.round(6 * getResources().getDisplayMetrics().density));
    }
}
