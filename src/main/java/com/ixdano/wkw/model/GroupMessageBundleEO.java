/*
 * Parses a group chat payload with a messages array and an accounts array, then joins them into
 * ChatList rows for display. Each message is matched to its sender by uid to copy the nickname and
 * headurl. It is also matched to the account whose uid equals rp_uid to fill rp_nickname. The
 * three lists are filled in order, since the join reads the first two. Parsing runs through
 * org.json over the reader's text, and errors are caught and printed.
 */
package com.ixdano.wkw.model;

import com.ixdano.wkw.utils.json.JsonStreamReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupMessageBundleEO {
    public List<Messages> messages;
    public List<Accounts> accounts;
    public List<ChatList> chatLists;

    /**
     * Returns null for a null reader. All three lists exist before parsing starts, so a parse
     * exception returns the item with the entries completed so far. A failure while reading
     * messages or accounts leaves chatLists empty, because the join runs only after both are read.
     */
    public static GroupMessageBundleEO creatByJson(JsonStreamReader reader) {
        GroupMessageBundleEO item;
        if (reader.isNull()) {
            item = null;
        } else {
            item = new GroupMessageBundleEO();
            item.messages = new ArrayList<>();
            item.accounts = new ArrayList<>();
            item.chatLists = new ArrayList<>();

            if (item.messages.size() > 0) {
                item.messages.clear();
            } else if (item.accounts.size() > 0) {
                item.accounts.clear();
            } else if (item.chatLists.size() > 0) {
                item.chatLists.clear();
            }

            try {
                JSONObject root = new JSONObject(reader.toString());
                // Both arrays are fetched before either loop, so a missing accounts key stops
                // parsing even when messages are present.
                JSONArray messgeArray = root.getJSONArray("messages");
                JSONArray accountArray = root.getJSONArray("accounts");

                for (int i = 0; i < messgeArray.length(); i++) {
                    Messages message = new Messages();
                    // Every message key here is read with get and must be present. c_time is kept
                    // as text, unlike the numeric ids, and imgs must be an array but may be empty.
                    JSONObject obj = new JSONObject(messgeArray.get(i).toString());
                    message.mid = obj.getLong("mid");
                    message.mid_str = obj.getString("mid_str");
                    message.gid = obj.getLong("gid");
                    message.gid_str = obj.getString("gid_str");
                    message.uid = obj.getLong("uid");
                    message.uid_str = obj.getString("uid_str");
                    message.content = obj.getString("content");
                    message.c_time = obj.getString("c_time");
                    message.rp_uid = obj.getLong("rp_uid");
                    message.rp_uid_str = obj.getString("rp_uid_str");

                    message.imgs = new ArrayList<>();
                    JSONArray imgArray = obj.getJSONArray("imgs");
                    for (int j = 0; j < imgArray.length(); j++) {
                        Imgs img = new Imgs();
                        JSONObject o = new JSONObject(imgArray.get(j).toString());
                        img.iid = o.getLong("iid");
                        img.iid_str = o.getString("iid_str");
                        img.small_url = o.getString("small_url");
                        img.mid_url = o.getString("mid_url");
                        img.large_url = o.getString("large_url");
                        message.imgs.add(img);
                    }
                    item.messages.add(message);
                }

                for (int j = 0; j < accountArray.length(); j++) {
                    Accounts account = new Accounts();
                    JSONObject obj = new JSONObject(accountArray.get(j).toString());
                    account.uid = obj.getLong("uid");
                    account.uid_str = obj.getString("uid_str");
                    account.nickname = obj.getString("nickname");
                    account.headurl = obj.getString("headurl");

                    item.accounts.add(account);
                }

                // One ChatList is added for each message even when no account matches its uid.
                // Such a row keeps null strings and zero ids, including mid, because message
                // fields are copied only inside the sender match.
                for (int k = 0; k < item.messages.size(); k++) {
                    ChatList list = new ChatList();
                    // All accounts are scanned without stopping at a match, so when several share
                    // a uid the last one wins for both the sender and the reply fields.
                    for (int i = 0; i < item.accounts.size(); i++) {
                        if (item.messages.get(k).uid == item.accounts.get(i).uid) {
                            list.nickname = item.accounts.get(i).nickname;
                            list.content = item.messages.get(k).content;
                            list.headurl = item.accounts.get(i).headurl;
                            list.c_time = item.messages.get(k).c_time;
                            list.uid = item.accounts.get(i).uid;
                            list.rp_uid = item.messages.get(k).rp_uid;
                            list.mid = item.messages.get(k).mid;

                            // Each pass overwrites the previous one, so only the last image's
                            // small and large URLs survive. For example, with three images the row
                            // shows the third image's URLs. A message with no images leaves both
                            // null.
                            for (int l = 0; l < item.messages.get(k).imgs.size(); l++) {
                                list.small_url = item.messages.get(k).imgs.get(l).small_url;
                                list.large_url = item.messages.get(k).imgs.get(l).large_url;
                            }
                        }

                        // This check is independent of the sender match above, so a message
                        // replying to its own sender fills both in the same pass. With no account
                        // for rp_uid, rp_nickname stays null.
                        if (item.messages.get(k).rp_uid == item.accounts.get(i).uid) {
                            list.rp_nickname = item.accounts.get(i).nickname;

                        }
                    }
                    item.chatLists.add(list);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    public List<Messages> getMessages() {
        return messages;
    }

    public List<Accounts> getAccounts() {
        return accounts;
    }

    public List<ChatList> getChatLists() {
        return chatLists;
    }

    public static class Messages {
        public long mid;
        public String mid_str;
        public long gid;
        public String gid_str;
        public long uid;
        public String uid_str;
        public String content;
        public String c_time;
        public long rp_uid;
        public String rp_uid_str;
        public List<Imgs> imgs;

        public long getMid() {
            return mid;
        }

        public String getMid_str() {
            return mid_str;
        }

        public long getGid() {
            return gid;
        }

        public String getGid_str() {
            return gid_str;
        }

        public long getUid() {
            return uid;
        }

        public String getUid_str() {
            return uid_str;
        }

        public String getContent() {
            return content;
        }

        public String getC_time() {
            return c_time;
        }

        public List<Imgs> getImgs() {
            return imgs;
        }

        public long getRp_uid() {
            return rp_uid;
        }

        public String getRp_uid_str() {
            return rp_uid_str;
        }
    }

    public static class Imgs {
        public long iid;
        public String iid_str;
        public String small_url;
        public String mid_url;
        public String large_url;

        public long getIid() {
            return iid;
        }

        public String getIid_str() {
            return iid_str;
        }

        public String getSmall_url() {
            return small_url;
        }

        public String getMid_url() {
            return mid_url;
        }

        public String getLarge_url() {
            return large_url;
        }
    }

    public static class Accounts {
        public long uid;
        public String uid_str;
        public String nickname;
        public String headurl;

        public long getUid() {
            return uid;
        }

        public String getUid_str() {
            return uid_str;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHeadurl() {
            return headurl;
        }
    }

    /**
     * A display row assembled from one message and the accounts it refers to, rather than read
     * directly from JSON.
     */
    public static class ChatList {
        public String nickname;
        public String headurl;
        public String content;
        public String c_time;
        public long uid;
        public long rp_uid;
        public String rp_nickname;
        public long mid;
        public String small_url;
        public String large_url;

        public String getNickname() {
            return nickname;
        }

        public String getHeadurl() {
            return headurl;
        }

        public String getContent() {
            return content;
        }

        public String getC_time() {
            return c_time;
        }

        public String getSmall_url() {
            return small_url;
        }

        public String getLarge_url() {
            return large_url;
        }

        public long getUid() {
            return uid;
        }

        public long getRp_uid() {
            return rp_uid;
        }

        public String getRp_nickname() {
            return rp_nickname;
        }

        public long getMid() {
            return mid;
        }
    }

}
