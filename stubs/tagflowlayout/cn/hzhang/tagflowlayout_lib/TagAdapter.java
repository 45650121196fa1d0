/*
 * Stand-in for the tagflowlayout library's TagAdapter (cn.hzhang.tagflowlayout_lib.TagAdapter),
 * written from this project's callers: holds the tag data; a subclass makes each tag's view in
 * getView. The third constructor argument is kept as given; the layout does not use it.
 */
package cn.hzhang.tagflowlayout_lib;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class TagAdapter<T> {

    private final Context mContext;
    private final List<T> mDatas;
    private final int mCount;

    public TagAdapter(Context context, List<T> datas, int count) {
        mContext = context;
        mDatas = datas == null ? new ArrayList<T>() : datas;
        mCount = count;
    }

    public int getCount() {
        return mDatas.size();
    }

    public T getItem(int position) {
        return mDatas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
