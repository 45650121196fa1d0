/*
 * A cardslib card that shows one caption string in its inner layout. setThirdPartLogin must be
 * called before the card's inner views are set up, since setupInnerViewElements copies the field
 * into the text view at that point.
 */
package com.ixdano.wkw.utils.mywidget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdano.wkw.R;

import it.gmariotti.cardslib.library.internal.Card;

public class RegisterThirdPartLoginCard extends Card {
    private TextView tvThirdPartLogin;
    public String thirdPartLogin;


    public void setThirdPartLogin(String thirdPartLogin) {
        this.thirdPartLogin = thirdPartLogin;
    }

    public RegisterThirdPartLoginCard(Context context) {
        super(context);

    }

    public RegisterThirdPartLoginCard(Context context, int innerLayout) {
        super(context, innerLayout);

    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        tvThirdPartLogin = (TextView)parent.findViewById(R.id.tv_thirdpartlogin_top);
        // A caption that is still unset here is null, which the TextView shows as empty text.
        tvThirdPartLogin.setText(thirdPartLogin);

        super.setupInnerViewElements(parent, view);

    }

    private void init() {
        //listener
        setOnClickListener(new OnCardClickListener() {
            @Override
            public void onClick(Card card, View view) {
            }
        });
    }

}
