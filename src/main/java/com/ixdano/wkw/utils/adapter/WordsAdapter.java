/*
 * Shows word cards as rows of word and meaning and marks each with up to three filled bars in a
 * green, orange or red frame. The color depends on the card's know value and on five string flags
 * passed to the constructor. Each list entry is a map holding its card under "wordsCard" + its row
 * index. Clicking a row builds an Intent with the one-based position, the flags and the list as
 * JSON. It adds a title with the list size only when know is "know" or "unKnow".
 */
package com.ixdano.wkw.utils.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdano.wkw.R;
import com.ixdano.wkw.domain.WordsCard;
import com.ixdano.wkw.utils.util.JacksonJsonUtil;

import java.util.List;
import java.util.Map;

public class WordsAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;
	protected Context mContext;
	protected List<Map<String, WordsCard>> mDatas;

	private ViewHolder holder;
	private int position;
	/**
	 * Each of these flags counts as on only when it equals "true"; null or any other text means
	 * off.
	 */
	private String rightTop = null;
	private String rightDown = null;
	private String rightTopt = null;
	private String rightMiddle = null;
	private String rightDownd = null;
	/**
	 * Chooses the title put into the click Intent; only "know" and "unKnow" add one.
	 */
	private String know = null;

	public WordsAdapter(Context context, List<Map<String, WordsCard>> mDatas, String rightTop,
			String rightDown,String rightTopt,String rightMiddle,String rightDownd,String know) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mDatas = mDatas;
		this.rightTop = rightTop;
		this.rightDown = rightDown;
		this.rightTopt = rightTopt;
		this.rightMiddle = rightMiddle;
		this.rightDownd = rightDownd;
		this.know =know;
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

		// A new row is inflated on every call. The holder field is replaced each time, so it only
		// points at the latest row built.
		View view = mInflater.inflate(R.layout.word_review_item, parent, false);
		this.position = position;
		holder = new ViewHolder();
		holder.word_review_item_tv = (TextView) view.findViewById(R.id.word_review_item_tv);
		holder.word_review_item_tvd = (TextView) view.findViewById(R.id.word_review_item_tvd);
		holder.word_review_item_fl_green = (FrameLayout) view.findViewById(R.id.word_review_item_fl_green);
		holder.word_review_item_fl_red = (FrameLayout) view.findViewById(R.id.word_review_item_fl_red);
		holder.word_review_item_fl_orange = (FrameLayout) view.findViewById(R.id.word_review_item_fl_orange);
		holder.word_review_item_fl_green_llt = (LinearLayout) view.findViewById(R.id.word_review_item_fl_green_llt);
		holder.word_review_item_fl_green_llm = (LinearLayout) view.findViewById(R.id.word_review_item_fl_green_llm);
		holder.word_review_item_fl_green_lld = (LinearLayout) view.findViewById(R.id.word_review_item_fl_green_lld);

		holder.word_review_item_fl_redt = (LinearLayout) view.findViewById(R.id.word_review_item_fl_redt);
		holder.word_review_item_fl_redm = (LinearLayout) view.findViewById(R.id.word_review_item_fl_redm);
		holder.word_review_item_fl_redd = (LinearLayout) view.findViewById(R.id.word_review_item_fl_redd);

		holder.word_review_item_fl_oranget = (LinearLayout) view.findViewById(R.id.word_review_item_fl_oranget);
		holder.word_review_item_fl_orangem = (LinearLayout) view.findViewById(R.id.word_review_item_fl_orangem);
		holder.word_review_item_fl_oranged = (LinearLayout) view.findViewById(R.id.word_review_item_fl_oranged);

		holder.word_review_item = (RelativeLayout) view.findViewById(R.id.word_review_item);
		// The card is looked up by "wordsCard" + position, so row 4 needs key "wordsCard4"; a
		// missing key throws when getWord is called on null.
		holder.word_review_item_tv.setText(getItem(position).get("wordsCard" + position).getWord());
		holder.word_review_item_tvd.setText(getItem(position).get("wordsCard" + position).getMeans());
		holder.word_review_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				// One-based: a click on row 0 sends 1.
				intent.putExtra("position", position + 1);
				intent.putExtra("in", "1");
				intent.putExtra("flag", "true");
				// Serializes the whole list at click time, so later changes to mDatas are
				// included.
				intent.putExtra("json", listToJson(mDatas));
				intent.putExtra("rightTop", rightTop);
				intent.putExtra("rightDown", rightDown);
				intent.putExtra("rightTopt", rightTopt);
				intent.putExtra("rightMiddle", rightMiddle);
				intent.putExtra("rightDownd", rightDownd);

				if ("know".equals(know)){
					// The size is read when the row is clicked: with 12 entries the title ends in
					// (12).
					intent.putExtra("title", "复习认识的单词(" + mDatas.size() +")");
				}else if ("unKnow".equals(know)){
					intent.putExtra("title", "复习错误的单词(" + mDatas.size() +")");
				}
			}
		});

		// Switching on a String dereferences it, so a null know value throws NullPointerException.
		// Values other than the two cases leave every frame hidden.
		switch (getItem(position).get("wordsCard" + position).getKnow()) {
		case "认识":
			// For a known card, rightTop is checked before rightDown and only the first one on
			// shows a frame.
			if ("true".equals(rightTop)) {
				holder.word_review_item_fl_green.setVisibility(View.VISIBLE);
				// The green count fills bars from the top: 1 fills the top bar, 2 adds the middle
				// one, 3 fills all three. Any other value shows the frame with no bar filled.
				switch (getItem(position).get("wordsCard" + position).getGreen()) {
				case 1:
					holder.word_review_item_fl_green_llt
							.setBackground(view.getResources().getDrawable(R.color.green));
					break;
				case 2:
					holder.word_review_item_fl_green_llt
							.setBackground(view.getResources().getDrawable(R.color.green));
					holder.word_review_item_fl_green_llm
							.setBackground(view.getResources().getDrawable(R.color.green));
					break;
				case 3:
					holder.word_review_item_fl_green_llt
							.setBackground(view.getResources().getDrawable(R.color.green));
					holder.word_review_item_fl_green_llm
							.setBackground(view.getResources().getDrawable(R.color.green));
					holder.word_review_item_fl_green_lld
							.setBackground(view.getResources().getDrawable(R.color.green));
					break;
				default:
					break;
				}
				// Leaves the outer switch so a known card shown in green does not also get the 不认识
				// handling.
				break;
			} else if ("true".equals(rightDown)) {
				holder.word_review_item_fl_orange.setVisibility(View.VISIBLE);
				// Fills orange bars from the top by the card's orange count, 1 to 3, in the same
				// way as the green ones.
				switch (getItem(position).get("wordsCard" + position).getOrange()) {
				case 1:
					holder.word_review_item_fl_oranget
							.setBackground(view.getResources().getDrawable(R.color.orange));
					break;
				case 2:
					holder.word_review_item_fl_oranget
							.setBackground(view.getResources().getDrawable(R.color.orange));
					holder.word_review_item_fl_orangem
							.setBackground(view.getResources().getDrawable(R.color.orange));
					break;
				case 3:
					holder.word_review_item_fl_oranget
							.setBackground(view.getResources().getDrawable(R.color.orange));
					holder.word_review_item_fl_orangem
							.setBackground(view.getResources().getDrawable(R.color.orange));
					holder.word_review_item_fl_oranged
							.setBackground(view.getResources().getDrawable(R.color.orange));
					break;
				default:
					break;
				}
				// Leaves the outer switch once the orange frame is drawn.
				break;
			}
			// 两者都未开启时继续按“不认识”处理
		case "不认识":
			// The flags are tried in the order rightTopt, rightMiddle, rightDownd, and only the
			// first set to "true" shows a frame. If none is set, the row gets no bars.
			if ("true".equals(rightTopt)) {
				holder.word_review_item_fl_green.setVisibility(View.VISIBLE);
				switch (getItem(position).get("wordsCard" + position).getGreen()) {
				case 1:
					holder.word_review_item_fl_green_llt
							.setBackground(view.getResources().getDrawable(R.color.green));
					break;
				case 2:
					holder.word_review_item_fl_green_llt
							.setBackground(view.getResources().getDrawable(R.color.green));
					holder.word_review_item_fl_green_llm
							.setBackground(view.getResources().getDrawable(R.color.green));
					break;
				case 3:
					holder.word_review_item_fl_green_llt
							.setBackground(view.getResources().getDrawable(R.color.green));
					holder.word_review_item_fl_green_llm
							.setBackground(view.getResources().getDrawable(R.color.green));
					holder.word_review_item_fl_green_lld
							.setBackground(view.getResources().getDrawable(R.color.green));
					break;
				default:
					break;
				}
			} else if ("true".equals(rightMiddle)) {
				holder.word_review_item_fl_orange.setVisibility(View.VISIBLE);
				switch (getItem(position).get("wordsCard" + position).getOrange()) {
				case 1:
					holder.word_review_item_fl_oranget
							.setBackground(view.getResources().getDrawable(R.color.orange));
					break;
				case 2:
					holder.word_review_item_fl_oranget
							.setBackground(view.getResources().getDrawable(R.color.orange));
					holder.word_review_item_fl_orangem
							.setBackground(view.getResources().getDrawable(R.color.orange));
					break;
				case 3:
					holder.word_review_item_fl_oranget
							.setBackground(view.getResources().getDrawable(R.color.orange));
					holder.word_review_item_fl_orangem
							.setBackground(view.getResources().getDrawable(R.color.orange));
					holder.word_review_item_fl_oranged
							.setBackground(view.getResources().getDrawable(R.color.orange));
					break;
				default:
					break;
				}
			} else if ("true".equals(rightDownd)) {
				// Shows the red frame and fills its top, middle and bottom bars for counts 1, 2
				// and 3 in turn.
				holder.word_review_item_fl_red.setVisibility(View.VISIBLE);
				switch (getItem(position).get("wordsCard" + position).getOrange()) {
				case 1:
					holder.word_review_item_fl_redt.setBackground(view.getResources().getDrawable(R.color.red));
					break;
				case 2:
					holder.word_review_item_fl_redt.setBackground(view.getResources().getDrawable(R.color.red));
					holder.word_review_item_fl_redm.setBackground(view.getResources().getDrawable(R.color.red));
					break;
				case 3:
					holder.word_review_item_fl_redt.setBackground(view.getResources().getDrawable(R.color.red));
					holder.word_review_item_fl_redm.setBackground(view.getResources().getDrawable(R.color.red));
					holder.word_review_item_fl_redd.setBackground(view.getResources().getDrawable(R.color.red));
					break;
				default:
					break;
				}
			}
			// Ends the 不认识 case whichever flag, if any, matched.
			break;

		default:
			break;
		}
		return view;
	}

	/**
	 * Returns null after printing the error when the list cannot be turned into JSON.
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

	/**
	 * Holds the row's views looked up in getWordCard: the two text views, the three colored frames
	 * with three bars each, and the clickable row layout.
	 */
	public final class ViewHolder {

		private FrameLayout word_review_item_fl_green, word_review_item_fl_red, word_review_item_fl_orange;

		private TextView word_review_item_tv, word_review_item_tvd;

		private LinearLayout word_review_item_fl_green_llt, word_review_item_fl_green_llm,
				word_review_item_fl_green_lld,

				word_review_item_fl_redt, word_review_item_fl_redm, word_review_item_fl_redd,

				word_review_item_fl_oranget, word_review_item_fl_orangem, word_review_item_fl_oranged;

		private RelativeLayout word_review_item;

	}

}
