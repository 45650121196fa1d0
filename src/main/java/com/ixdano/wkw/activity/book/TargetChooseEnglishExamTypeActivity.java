/*
 * Lets the user pick an exam target from a server list selected by the "path" extra. The titles
 * the user already holds arrive as a "size" extra plus one string per title, and a tap on one of
 * them only shows a notice. Any other tap posts two EventBus messages, first an add-target message
 * carrying the chosen entity and then a close-activity message, and finishes. listTargets2 fills
 * the adapter from Server.getListTargets, mapping each target into an ExamTypeEntity. onDestroy
 * unregisters this activity from EventBus.
 */
package com.ixdano.wkw.activity.book;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdano.wkw.R;
import com.ixdano.wkw.model.TargetsEO;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.DialogUtil;
import com.ixdano.wkw.utils.event.MessageEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TargetChooseEnglishExamTypeActivity extends BaseAppCompatActivity {

    private ListView listView;
    private String path;
    private Long id;
    private List<ExamTypeEntity> typeList;
    /**
     * Titles the user already holds; a tap is rejected when the row's title matches one of them
     * exactly.
     */
    private List<String> stringList = new ArrayList<>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeList = new ArrayList<>();
        if (stringList.size() > 0) {
            stringList.clear();
        }

        // "size" must be a decimal string; a missing extra gives null and parseInt throws
        // NumberFormatException.
        int size = Integer.parseInt(getIntent().getStringExtra("size"));
        for (int i = 0; i < size; i++) {
            // Titles are read from keys "list0" up to "list" plus size minus 1; for example a size
            // of "2" reads list0 and list1.
            stringList.add(getIntent().getStringExtra("list" + i));
        }
        setContentView(R.layout.activity_choose_englishtype);
        path = getIntent().getStringExtra("path");
        id = getIntent().getLongExtra("id", 0);
        listView = (ListView)findViewById(R.id.listView);
        listView.setDrawSelectorOnTop(false);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The action bar title comes from the "name" extra.
            actionBar.setTitle(getIntent().getStringExtra("name"));
        }

        // The adapter starts on the empty typeList. listTargets2 later gives the adapter a new
        // list and points typeList at that same list, and onItemClick relies on this when it
        // indexes typeList and the adapter's list with the same position.
        TargetChooseTypeAdapter adapter = new TargetChooseTypeAdapter(getMyActivity(), typeList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TargetChooseTypeAdapter adapter = (TargetChooseTypeAdapter) listView.getAdapter();
                // The check compares titles only, so a different target that shares a title with
                // one already held is rejected too.
                if (stringList.contains(typeList.get(position).getTitle())) {
                    DialogUtil.notice(TargetChooseEnglishExamTypeActivity.this, "目标已存在，请选择其他目标");
                } else {
                    ExamTypeEntity target = (ExamTypeEntity) adapter.entityList.get(position);
                    // 1004: target chosen, 1001: close the target choosing screen
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_ADD_TARGET, target));
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_CLOSE_ACTIVITY, null));
                    if (stringList.size() > 0) {
                        stringList.clear();
                    }
                    // The screen closes only after both events are posted.
                    finish();
                }
            }
        });
        listTargets2(path);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        else if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * entityList is private but is reassigned from the outer activity in listTargets2; getView
     * reads from whichever list is current.
     */
    public class TargetChooseTypeAdapter extends BaseAdapter {
        private List<ExamTypeEntity> entityList;
        private Context context;

        public TargetChooseTypeAdapter(Context context, List<ExamTypeEntity> entityList) {
            this.entityList = entityList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return entityList.size();
        }

        @Override
        public Object getItem(int position) {
            return entityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item gets id 0, so rows can be told apart only by position.
            return 0;
        }

        private class ViewHolder {
            private TextView tvTitle;
            private TextView tvContent;
            private TextView tvCount;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row view is inflated only when none is recycled; the holder keeps the three text
            // views so later binds skip findViewById.
            if (convertView == null){
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_target_item, null);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tvContent = (TextView)convertView.findViewById(R.id.tv_content);
                holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder)convertView.getTag();
            }
            holder.tvTitle.setText(entityList.get(position).getTitle());
            // The content line shows the recommended numbers of books and check-ins, and the count
            // line shows how many users chose this target.
            holder.tvContent.setText("推荐完成 " + entityList.get(position).getNumberOfBook() + " 本书，" + "推荐完成 " + entityList.get(position).getNumberOfCheckIn() + " 次打卡");
            holder.tvCount.setText("使用人数 " + entityList.get(position).getNumberOfPerson() + " 人");
            return convertView;
        }

    }

    /**
     * Plain holder filled field by field in listTargets2, with getters used by the adapter.
     */
    public static class ExamTypeEntity {
        //标识
        public long getId() {
            return id;
        }

        public long id;
        //标题
        public String title;

        public String getTitle() {
            return title;
        }

        public int getNumberOfBook() {
            return numberOfBook;
        }

        public int getNumberOfCheckIn() {
            return numberOfCheckIn;
        }

        public int getNumberOfPerson() {
            return numberOfPerson;
        }

        public int numberOfBook;
        public int numberOfCheckIn;
        public int numberOfPerson;
    }

    /**
     * Builds a new list from the reply's targets, mapping tid to id, name to title, bnum to
     * numberOfBook, mnum to numberOfCheckIn and num to numberOfPerson.
     */
    private void listTargets2(String path) {
        showProgress();
        Server.getListTargets(getMyActivity(), path, false, new ResultListener<TargetsEO>(getMyActivity()) {
            @Override
            public void onSucc(TargetsEO result) {
                dismissProgress();
                List<ExamTypeEntity> entityList2 = new ArrayList<ExamTypeEntity>();
                for (int i = 0;i < result.targets.size();i++) {
                    ExamTypeEntity examTypeEntity = new ExamTypeEntity();
                    examTypeEntity.id = result.getTargets().get(i).getTid();
                    examTypeEntity.title = result.getTargets().get(i).getName();
                    examTypeEntity.numberOfBook = result.getTargets().get(i).getBnum();
                    examTypeEntity.numberOfCheckIn = result.getTargets().get(i).getMnum();
                    examTypeEntity.numberOfPerson = result.getTargets().get(i).getNum();
                    entityList2.add(examTypeEntity);
                }
                TargetChooseTypeAdapter adapter = (TargetChooseTypeAdapter) listView.getAdapter();
                // The adapter is given the new list itself rather than a copy, and typeList is
                // then pointed at it so both indexes stay in step.
                adapter.entityList = entityList2;
                adapter.notifyDataSetChanged();
                typeList = adapter.entityList;
            }

            @Override
            public void onFail(int code) {
                // A failure only hides the progress dialog; the list stays as it was and no
                // message is shown.
                dismissProgress();
            }
        });
    }
}
