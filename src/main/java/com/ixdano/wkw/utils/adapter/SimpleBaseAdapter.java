/*
 * Base for list adapters backed by a List: the count, item and id all come from datas, so a
 * subclass supplies only the row views. refreshDatas swaps the list and tells the attached list
 * view to redraw.
 */
package com.ixdano.wkw.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items; subclasses write only getView, using datas and
 * layoutInflater.
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

    public List<T> datas;
    protected LayoutInflater layoutInflater;

    public SimpleBaseAdapter(Context c, List<T> datas) {
        // Null becomes an empty list, so getCount never throws and the list shows zero rows.
        this.datas = datas == null ? new ArrayList<T>() : datas;
        this.layoutInflater = LayoutInflater.from(c);
    }

    /**
     * Replaces the shown items with newDatas and redraws the list.
     */
    public void refreshDatas(List<T> newDatas) {
        this.datas = newDatas == null ? new ArrayList<T>() : newDatas;
        // Without this call the list keeps the old row count and rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes when items move.
        return position;
    }
}
