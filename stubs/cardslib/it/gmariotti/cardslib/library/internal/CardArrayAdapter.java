/*
 * Stand-in for cardslib's CardArrayAdapter (it.gmariotti.cardslib.library.internal.CardArrayAdapter),
 * written from this project's callers: an ArrayAdapter of cards (getItem, clear, addAll,
 * notifyDataSetChanged come from ArrayAdapter) whose rows are CardViewNative views showing each card.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.List;

public class CardArrayAdapter extends ArrayAdapter<Card> {

    public CardArrayAdapter(Context context, List<Card> cards) {
        super(context, 0, cards);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardViewNative cardView;
        if (convertView instanceof CardViewNative) {
            cardView = (CardViewNative) convertView;
        } else {
            cardView = new CardViewNative(getContext());
            cardView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }
        cardView.setCard(getItem(position));
        return cardView;
    }
}
