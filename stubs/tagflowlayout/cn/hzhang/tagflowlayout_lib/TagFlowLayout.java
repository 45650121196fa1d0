/*
 * Stand-in for the tagflowlayout library's TagFlowLayout (cn.hzhang.tagflowlayout_lib.TagFlowLayout),
 * written from this project's callers: a FlowLayout filled from a TagAdapter. Tapping a tag
 * toggles its selected state (View.setSelected, so a selector background shows it) and reports the
 * positions of all selected tags, as Longs, to the OnTagSelectedListener.
 */
package cn.hzhang.tagflowlayout_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;

public class TagFlowLayout extends FlowLayout {

    public interface OnTagSelectedListener {
        void onTagSelected(HashSet<Long> selected);
    }

    private OnTagSelectedListener mListener;
    private final HashSet<Long> mSelected = new HashSet<Long>();

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTagSelectedListener(OnTagSelectedListener listener) {
        mListener = listener;
    }

    /** Replaces the tags with the adapter's views; the selection starts empty. */
    public <T> void setAdapter(TagAdapter<T> adapter, Context context) {
        mSelected.clear();
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.getView(this, i, adapter.getItem(i));
            final long position = i;
            tag.setClickable(true);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean select = !mSelected.contains(position);
                    if (select) {
                        mSelected.add(position);
                    } else {
                        mSelected.remove(position);
                    }
                    v.setSelected(select);
                    if (mListener != null) {
                        mListener.onTagSelected(new HashSet<Long>(mSelected));
                    }
                }
            });
            addView(tag);
        }
    }
}
