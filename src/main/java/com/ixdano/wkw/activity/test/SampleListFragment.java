/*
 * Loads the target list from Server.getListTargets and splits each target's name at "-" into a tag
 * name and a display name. The display names are shown as tags in tagflow. getName also records
 * each distinct tag name in count, and the size of count is passed to the tag adapter. Selecting
 * tags shows a toast with the selected Long values joined by commas.
 */
package com.ixdano.wkw.activity.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.hzhang.tagflowlayout_lib.FlowLayout;
import cn.hzhang.tagflowlayout_lib.TagAdapter;
import cn.hzhang.tagflowlayout_lib.TagFlowLayout;

import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.login.BasciFragment;
import com.ixdano.wkw.model.TargetsEO;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.event.MessageEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class SampleListFragment extends BasciFragment {


	@Bind( R.id.tagflow )
	TagFlowLayout tagflow;

	/**
	 * Distinct tag names in first-seen order; it is never cleared, so repeated loads keep earlier
	 * names.
	 */
	private List<String> count = new ArrayList<>();

	public static SampleListFragment newInstance() {
		SampleListFragment f = new SampleListFragment();
		return f;
	}

	@Override
	protected void findViewById( View view ) {

	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_list;
	}

	@Override
	protected void initParams() {
		tagflow.setOnTagSelectedListener( new TagFlowLayout.OnTagSelectedListener() {
			@Override
			public void onTagSelected( HashSet<Long> selectedViews ) {
				//遍历
				StringBuilder builder = new StringBuilder();
				// The set is copied to a list so it can be indexed; the order is the set's
				// iteration order, not the order of selection.
				List<Long> longList = new ArrayList<Long>();
				Iterator<Long> iterator = selectedViews.iterator();
				while( iterator.hasNext() ) {
					longList.add( iterator.next() );
				}
				for( int i = 0; i < longList.size(); i++ ) {
					// One element is appended without a comma; ids 3 and 7 give "3,7" or "7,3",
					// and an empty set gives an empty toast.
					if(longList.size()==1){
						builder.append( selectedViews.iterator().next() );
					}
					else if( i < longList.size() - 1 ) {
						builder.append( longList.get( i ) );
						builder.append( "," );
					}else{
						builder.append( longList.get( i ) );
					}
				}
				Toast.makeText( getMyActivity(), builder, Toast.LENGTH_SHORT ).show();
			}
		} );
		TreeTarget();

	}

	@Override
	public void onEventMainThread( MessageEvent messageEvent ) {

	}

	@Override
	public int[] getChildViewIds() {
		return new int[ 0 ];
	}

	@Override
	public int getRootViewId() {
		return 0;
	}

	private void TreeTarget() {
		Server.getListTargets( getMyActivity(), "*", false, new ResultListener<TargetsEO>( getMyActivity() ) {
			@Override
			public void onSucc( TargetsEO result ) {
				List<AddTarget> list = new ArrayList<>();
				for( int i = 0; i < result.targets.size(); i++ ) {
					AddTarget addTarget = new AddTarget();
					// The server's tid is cast to long and boxed into AddTarget's Long field.
					addTarget.tid =  ( long ) result.targets.get( i ).tid;
					List<String> stringList = getName( result.targets.get( i ).name );
					// Names are split by getName before this check. A name without "-" is used
					// whole for both parts.
					if( stringList.get( 0 )  != null ) {
						addTarget.tagName = stringList.get( 0 );
						addTarget.name = stringList.get( 1 );
					}
					list.add( addTarget );
				}
				// No adapter is set when the server returns no targets, so tagflow keeps what it
				// showed before.
				if( list.size()>0 ) {
					// count.size() is the number of distinct tag names collected so far by
					// getName.
					MyTagAdapter adapter = new MyTagAdapter( getMyActivity(), list, count.size() );
					tagflow.setAdapter( adapter, getMyActivity() );
				}
			}
			@Override
			public void onFail( int code ) {

			}
		} );
		}

	/**
	 * 按 "-" 拆分名称，返回标签名和名称，并记录不重复的标签名
	 */
	public List<String> getName( String name ) {
		// "A-B" gives ["A","B"]. For "A-B-C", "C" is dropped. A name without "-" gives
		// ["A","A"].
		String[] strings = name.split( "-" );
		List<String> stringList = new ArrayList<>();
		stringList.add( strings[ 0 ] );
		stringList.add( strings.length > 1 ? strings[ 1 ] : strings[ 0 ] );
		// Adds each tag name only once, so count holds no duplicates; name must be non-null, or
		// split throws.
		if( !count.contains( stringList.get( 0 ) ) ) {
			count.add( stringList.get( 0 ) );
		}
		return stringList;
	}

	class MyTagAdapter extends TagAdapter<AddTarget> {
		private LayoutInflater inflater;
		/**
		 * Shadows the fragment's count list and holds the number passed in.
		 */
		private int count;

		public MyTagAdapter( Context context, List<AddTarget> datas, int count ) {
			super( context, datas, count );
			inflater = LayoutInflater.from( context );
			this.count = count;
		}

		public View getView( FlowLayout parent, int position, AddTarget t ) {
			TextView tv = ( TextView ) inflater.inflate( R.layout.tv, parent, false );
			// Each tag shows the display name, not the tag name.
			tv.setText( t.getName() );
			return tv;
		}

		public AddTarget getItem( int posistion ) {
			return super.getItem( posistion );
		}

	}

	public class AddTarget {
		public Long tid;
		public String tagName;
		public String name;

		public String getName() {
			return name;
		}

		public Long getTid() {
			return tid;
		}

		public String getTagName() {
			return tagName;
		}
	}
}
