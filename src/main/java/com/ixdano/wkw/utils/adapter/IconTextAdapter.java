/*
 * Lists items of any type as rows, each an icon tinted with the secondary color next to a name.
 * The icon and name come from each item's imgResID and name fields, read by reflection. Rows are
 * inflated from listview_targetitem with the delete button hidden. A ViewHolder tagged on each new
 * row lets recycled rows skip the view lookups.
 */
package com.ixdano.wkw.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;
import com.ixdano.wkw.R;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Reusable adapter for icon - text items; reads the "imgResID" and "name" fields by reflection.
 */
public class IconTextAdapter<T> extends BaseAdapter {

	private Context context;

	public List<T> mlist;

	public IconTextAdapter(Context context, List<T> mlist){
		this.context = context;
		this.mlist=mlist;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mlist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The row position doubles as the item id, so ids change when the list is reordered.
		return arg0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent ){
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=inflater.inflate(R.layout.listview_targetitem, null);
			holder.text = (TextView) convertView.findViewById(R.id.targetname_textView);
			holder.image = (ImageView) convertView.findViewById(R.id.profile_imageView);

			ButtonRectangle delete_button= (ButtonRectangle) convertView.findViewById(R.id.delete_button);
			delete_button.setVisibility(View.GONE);
			// The tag is read back when this row is recycled, so later calls skip inflation and
			// findViewById.
			convertView.setTag(holder);

		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// getDeclaredField sees only fields declared on the item's own class, not inherited ones.
		// Failures are caught and printed, such as a missing field or a null imgResID that cannot
		// unbox. Views not yet set keep their earlier content, which for a recycled row is the
		// previous item's.
		try {
			T singlelist= mlist.get(position);
			Class<?> clazz=singlelist.getClass();
			Field f = clazz.getDeclaredField("imgResID");
			f.setAccessible(true);
			Integer imageid1=(Integer)f.get(singlelist);
			holder.image.setImageDrawable(context.getResources().getDrawable(imageid1));
			holder.image.setColorFilter(context.getResources().getColor(R.color.secondaryColor));

			Field f2 = clazz.getDeclaredField("name");
			f2.setAccessible(true);
			String name =(String) f2.get(singlelist);
			holder.text.setText(name);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder{
		TextView text;
		ImageView image;
	}

}
