/*
 * Lists the user's registration codes from the server and marks up to three check icons by how
 * many codes have been used. onCreateView attaches a CodeAdapter over an empty list, draws the
 * icons for a count of 0 and calls getCodes. getCodes shows a progress indicator, reads codes and
 * use_count from the server reply, redraws the icons and replaces the adapter's list. Tapping a
 * row's refresh icon on an unused code asks the server to refresh that code and then runs getCodes
 * again; usedCount and the adapter's mlist are the state shared between these steps.
 */
package com.ixdano.wkw.activity.book;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdano.wkw.R;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link InvitationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InvitationFragment extends BaseFragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Its adapter is set once in onCreateView as a CodeAdapter, which getCodes relies on when it
     * casts.
     */
    private ListView listView;
    /**
     * Number of used codes from the last reply; showUsedCount turns that many icons into green
     * checks for values 1 to 3.
     */
    private Integer usedCount;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment InvitationFragment.
     */
    public static InvitationFragment newInstance(String param1, String param2) {
        InvitationFragment fragment = new InvitationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public InvitationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_invitation, container, false);

        ArrayList<CodeEntry> codes = new ArrayList<>();
        // usedCount is 0 until getCodes reads use_count and shows the icons again.
        usedCount = 0;

        listView = (ListView) rootView.findViewById(R.id.listView2);
        listView.setAdapter(new CodeAdapter(getMyActivity(), codes));
        showUsedCount(rootView);

        getCodes();

        return rootView;
    }

    /**
     * Every icon is first tinted with the primary color; for usedCount 1, 2 or 3 the first that
     * many icons get the done drawable and a green tint. For use_count 2, icons one and two show
     * green checks and icon three keeps the primary tint; 0 or any value above 3 changes no
     * drawable.
     */
    private void showUsedCount(View rootView) {
        ImageView img1 = (ImageView) rootView.findViewById(R.id.imageView_check1);
        ImageView img2 = (ImageView) rootView.findViewById(R.id.imageView_check2);
        ImageView img3 = (ImageView) rootView.findViewById(R.id.imageView_check3);

        img1.setColorFilter(getResources().getColor(R.color.primaryColor));
        img2.setColorFilter(getResources().getColor(R.color.primaryColor));
        img3.setColorFilter(getResources().getColor(R.color.primaryColor));

        if (usedCount == 1) {
            img1.setImageDrawable(getResources().getDrawable(R.drawable.ic_done_black_24dp));
            img1.setColorFilter(getResources().getColor(R.color.green));
        } else if (usedCount == 2) {
            img1.setImageDrawable(getResources().getDrawable(R.drawable.ic_done_black_24dp));
            img2.setImageDrawable(getResources().getDrawable(R.drawable.ic_done_black_24dp));
            img1.setColorFilter(getResources().getColor(R.color.green));
            img2.setColorFilter(getResources().getColor(R.color.green));
        } else if (usedCount == 3) {
            img1.setImageDrawable(getResources().getDrawable(R.drawable.ic_done_black_24dp));
            img2.setImageDrawable(getResources().getDrawable(R.drawable.ic_done_black_24dp));
            img3.setImageDrawable(getResources().getDrawable(R.drawable.ic_done_black_24dp));
            img1.setColorFilter(getResources().getColor(R.color.green));
            img2.setColorFilter(getResources().getColor(R.color.green));
            img3.setColorFilter(getResources().getColor(R.color.green));
        }
    }

    /**
     * Fetches the codes and the use count and refreshes both views; it runs on creation and after
     * each successful code refresh. The progress indicator shown here is dismissed on both success
     * and failure, but only while the fragment still has an activity.
     */
    private void getCodes() {
        getMyActivity().showProgress();
        Server.listRegCodes(getMyActivity(), new ResultListener<JSONObject>(getMyActivity()) {
            @Override
            public void onSucc(JSONObject result) {
                CodeAdapter adapter = (CodeAdapter) listView.getAdapter();
                ArrayList<CodeEntry> codes = new ArrayList<>();
                // optJSONArray returns null when "codes" is absent, which is read as no codes.
                // A missing "use_count" reads as 0.
                JSONArray array = result.optJSONArray("codes");
                usedCount = result.optInt("use_count");
                // The reply can arrive after the view is gone, so the icons are redrawn only while
                // a view exists.
                if (getView() != null) {
                    showUsedCount(getView());
                }
                Integer count = array == null ? 0 : array.length();
                for (int i = 0; i < count; i++) {
                    JSONObject code = array.optJSONObject(i);
                    // A missing code reads as an empty string and a missing use as 0, which the
                    // adapter shows as unused.
                    codes.add(new CodeEntry(code.optString("code"), code.optInt("use")));
                }
                // An empty reply leaves the previously shown codes in place instead of clearing
                // the list.
                if (!codes.isEmpty()) {
                    adapter.mlist.clear();
                    adapter.mlist.addAll(codes);
                    adapter.notifyDataSetChanged();
                }
                if (getMyActivity() != null) {
                    getMyActivity().dismissProgress();
                }
            }

            @Override
            public void onFail(int code) {
                if (getMyActivity() != null) {
                    getMyActivity().dismissProgress();
                    // The message is the list-error text followed by the code in parentheses; code
                    // 500, for example, appends " (500)".
                    String errMessage = getActivity().getString(R.string.error_list_code) + " (" + String.valueOf(code) + ")";
                    showToast(getMyActivity(), errMessage, Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Adapter over CodeEntry rows; mlist is public so that getCodes can replace its contents in
     * place before notifyDataSetChanged.
     */
    private class CodeAdapter extends BaseAdapter {
        private Context context;
        public List<CodeEntry> mlist;

        public CodeAdapter(Context context, List<CodeEntry> mlist) {
            this.context = context;
            this.mlist = mlist;
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the entry; code that needs the entry reads mlist.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row view gets its holder and a single click listener, both kept in the view
            // tag for reuse when the row is recycled.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = ((LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.listview_codeitem, null);
                holder.listener = new OnClick();
                holder.code = (TextView) convertView.findViewById(R.id.textView_code);
                holder.used = (TextView) convertView.findViewById(R.id.textView_used);
                holder.refresh = (ImageView) convertView.findViewById(R.id.imageView_refresh);
                holder.refresh.setOnClickListener(holder.listener);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the listener's position changes on each bind, so a tap on a recycled row acts
            // on the entry it now shows.
            holder.listener.setPosition(position);
            CodeEntry code = mlist.get(position);
            holder.code.setText(code.code);
            // A use value of 1 marks the code as used, with a green label and a secondaryColor
            // refresh icon; any other value shows the unused label in red with a lightgray refresh
            // icon.
            if (code.used == 1) {
                holder.used.setText("已使用");
                holder.used.setTextColor(getResources().getColor(R.color.green));
                holder.refresh.setColorFilter(context.getResources().getColor(R.color.secondaryColor));
            } else {
                holder.used.setText("未使用");
                holder.used.setTextColor(getResources().getColor(R.color.red));
                holder.refresh.setColorFilter(context.getResources().getColor(R.color.lightgray));
            }
            return convertView;
        }

        public class ViewHolder {
            TextView code;
            TextView used;
            ImageView refresh;
            OnClick listener;
        }

        /**
         * Click handler for a row's refresh icon, reused across every bind of the same row view.
         */
        class OnClick implements View.OnClickListener {

            int position;

            public void setPosition(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                final CodeEntry item = mlist.get(position);
                // Used codes are not refreshed; the tap does nothing.
                if (item.used == 1) {
                    return;
                }
                // An unused code is swapped for a new one, and the list is read again.
                Server.refreshRegCode(getMyActivity(), item.code, new ResultListener<JSONObject>(getMyActivity()) {
                    @Override
                    public void onSucc(JSONObject result) {
                        getCodes();
                    }

                    @Override
                    public void onFail(int code) {
                        // A failed refresh shows the same list-error message and leaves the list
                        // as it was.
                        showToast(getMyActivity(), getString(R.string.error_list_code) + " (" + code + ")", Toast.LENGTH_LONG);
                    }
                });
            }
        }
    }

    /**
     * One registration code and its use value as read from the server; a value of 1 means used.
     */
    private class CodeEntry {
        public CodeEntry(String code, Integer used) {
            this.code = code;
            this.used = used;
        }

        public String code;
        public Integer used;
    }
}
