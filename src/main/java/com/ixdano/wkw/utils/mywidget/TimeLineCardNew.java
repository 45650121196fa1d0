/*
 * A cardslib Card whose inner content comes from card_timeline_content_layout, or from a
 * caller-given layout in the two-argument constructor. The five-argument constructor stores the
 * context in the inherited mContext field and runs initViews, and setupInnerViewElements is the
 * hook through which the card's inner view is bound.
 */
package com.ixdano.wkw.utils.mywidget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixdano.wkw.R;
import com.ixdano.wkw.model.TimelineEO;
import com.ixdano.wkw.utils.util.ApplicationDataController;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardListView;

public class TimeLineCardNew extends Card implements ApplicationDataController {

    public TimeLineCardNew(Context context, TimelineEO timelineEO, CardListView cardListView, int position, boolean mIsFriend) {
        super(context, R.layout.card_timeline_content_layout);
        mContext = context;
        initViews();
    }

    public TimeLineCardNew(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    private void initViews() {

    }

    // 重写setupInnerViewElements方法
    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {

    }
}
