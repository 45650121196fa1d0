/*
 * Shows word cards as rows of word and meaning, with the word in checkred and the meaning in gray.
 * Each list entry is a map whose card for row i must be stored under key "wordsCard" + i. A
 * missing key yields null, and getWord then throws. Clicking a row builds an Intent with its
 * one-based position, fixed string flags and the whole list as JSON from listToJson.
 */
package com.ixdano.wkw.utils.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdano.wkw.R;
import com.ixdano.wkw.domain.WordsCard;
import com.ixdano.wkw.utils.util.JacksonJsonUtil;

import java.util.List;
import java.util.Map;

public class SecretWordsAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;
	protected Context mContext;
	protected List<Map<String, WordsCard>> mDatas;

	private ViewHolder holder;
	private int position;

	public SecretWordsAdapter(Context context, List<Map<String, WordsCard>> mDatas) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mDatas = mDatas;
	}

	@Override
	public int getCount() {

		return mDatas.size();
	}

	@Override
	public Map<String, WordsCard> getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getWordCard(position, convertView, parent);
	}

	// 获取单词卡
	public View getWordCard(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is never reused. The holder and
		// position fields are overwritten each time, so they refer only to the most recently built
		// row.
		View view = mInflater.inflate(R.layout.word_review_item, parent, false);
		this.position = position;
		holder = new ViewHolder();
		holder.word_review_item_tv = (TextView) view.findViewById(R.id.word_review_item_tv);
		holder.word_review_item_tvd = (TextView) view.findViewById(R.id.word_review_item_tvd);
		holder.word_review_item = (RelativeLayout) view.findViewById(R.id.word_review_item);
		holder.word_review_item_tv.setTextColor(view.getResources().getColor(R.color.checkred));
		holder.word_review_item_tvd.setTextColor(view.getResources().getColor(R.color.gray));
		// The key includes the row index: row 2 reads map.get("wordsCard2").
		holder.word_review_item_tv.setText(getItem(position).get("wordsCard" + position).getWord());
		holder.word_review_item_tvd.setText(getItem(position).get("wordsCard" + position).getMeans());
		holder.word_review_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				// The position extra is one-based, so a click on row 0 sends 1. It uses the final
				// parameter captured by the listener, not the position field.
				intent.putExtra("position", position + 1);
				intent.putExtra("in", "1");
				intent.putExtra("flag", "true");
				intent.putExtra("json", listToJson(mDatas));
				intent.putExtra("secret", "true");
			}
		});

		return view;
	}

	/**
	 * Serializes the entire list, not just the clicked row. It returns null after printing the
	 * error if serialization throws.
	 */
	public String listToJson(List<Map<String, WordsCard>> list) {
		new JacksonJsonUtil();
		String str = null;
		try {
			str = JacksonJsonUtil.listToJson(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	public final class ViewHolder {

		private TextView word_review_item_tv, word_review_item_tvd;

		private RelativeLayout word_review_item;

	}

}
