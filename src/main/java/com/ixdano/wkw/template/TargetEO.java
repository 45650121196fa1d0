/*
 * Parses a JSON document of target groups into static maps that the whole app shares: treeMap
 * holds group titles, targets holds each group's entries by id, and titleMap holds id-to-title
 * pairs from a separate list. load(String) must run before the getters or the id-only TargetEntry
 * constructors are used, because until then those maps are null.
 */
package com.ixdano.wkw.template;

import com.ixdano.wkw.activity.book.TargetChooseEnglishExamTypeActivity;
import com.ixdano.wkw.utils.json.JsonStreamReader;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TargetEO {
    private static final String TAG = TargetEO.class.getSimpleName();

    private static final TargetEO instance = new TargetEO();
    public static Map<Long,String> treeMap;
    public static  Map<Long,String> titleMap;
    /**
     * After load, holds only the entries of the last group parsed; the id-only TargetEntry
     * constructors look names up here.
     */
    private static Map<Long,TargetEntry> targetsMap;
    public static Map<Long,Map<Long,TargetEntry>> targets;

    public static class TargetEntry{
        public long id;
        public String name;
        public int bnum;
        public int mnum;
        public int num;
        public List<TargetChooseEnglishExamTypeActivity.ExamTypeEntity> entityList;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getBnum() {
            return bnum;
        }

        public int getMnum() {
            return mnum;
        }

        public int getNum() {
            return num;
        }

        public List<TargetChooseEnglishExamTypeActivity.ExamTypeEntity> getEntityList() {
            return entityList;
        }

        public TargetEntry(){

        }
        TargetEntry(Integer id){
            init(id.longValue());
        }
        TargetEntry(Long id){
            init(id.longValue());
        }
        TargetEntry(long id,String name){
            this.id = id;
            this.name = name;
        }

        /**
         * Throws NullPointerException if the id is not in targetsMap.
         */
        private void init(Long id){
            this.id = id;
            this.name = TargetEO.targetsMap.get(id).name;
        }
    }

    public static void load(String content) {
        instance.load(JsonStreamReader.create(content));
    }

    private TargetEO() {
    }

    /**
     * Parses the reader's toString() text; a JSONException is printed, and the maps assigned
     * before the failure stay in place.
     */
    private void load(JsonStreamReader r){
        try {
            JSONObject jsonObject = new JSONObject(r.toString());
            JSONArray treeArray = jsonObject.getJSONArray("tree");
            treeMap = new TreeMap<Long, String>();
            targets = new TreeMap<Long, Map<Long, TargetEntry>>();
            if(!treeMap.isEmpty()){
                treeMap.clear();
            }
            if(!targets.isEmpty()){
                targets.clear();
            }
            for(int i=0;i<treeArray.length();i++){
                JSONArray tree = treeArray.getJSONArray(i);
                // A second element that parses as an integer marks a row without targets, which is
                // skipped; any other value is read as an array of [name, id] pairs.
                if(!isNumber(tree.getString(1)))
                {
                    JSONArray targetArray = tree.getJSONArray(1);
                    targetsMap = new TreeMap<Long, TargetEntry>();
                    for(int j=0;j<targetArray.length();j++){
                        JSONArray target = targetArray.getJSONArray(j);
                        targetsMap.put(Long.valueOf(target.getString(1)),new TargetEntry(Long.valueOf(target.getString(1)),target.getString(0)));
                    }
                    // Group keys come from the row position, so rows 0 and 2 give keys 100 and
                    // 300, and a skipped row leaves a gap.
                    targets.put(Long.valueOf((i+1) * 100),targetsMap);
                    treeMap.put(Long.valueOf((i+1) * 100),tree.getString(0));
                }
            }
            titleMap = new TreeMap<Long,String>();
            // Each "targets" row is [id, title]; when an id repeats, the last title wins.
            JSONArray titleArray = jsonObject.getJSONArray("targets");
            for(int i=0;i<titleArray.length();i++){
                JSONArray title = titleArray.getJSONArray(i);
                titleMap.put(Long.valueOf(title.getString(0)),title.getString(1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only for text that Integer.valueOf accepts, so "12" gives true, while a number beyond
     * int range or an array's text gives false.
     */
    private boolean isNumber(String str){
        boolean flag = false;
        try{
            int i = Integer.valueOf(str);
            flag = true;
        }catch (Exception e){
        }
        return flag;
    }

    public static Map<Long, String> getTreeMap() {
        return treeMap;
    }

    public static Map<Long, String> getTitleMap() {
        return titleMap;
    }

    public static Map<Long, Map<Long, TargetEntry>> getTargets() {
        return targets;
    }
}
