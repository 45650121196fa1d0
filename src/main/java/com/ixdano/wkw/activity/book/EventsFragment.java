/*
 * Shows a group's detail page in a JsBridge WebView and feeds it the group's member icons.
 * onAttach copies the group fields from the host activity's intent extras. onCreateView then reads
 * the groupdetail.html asset and calls getValue, which builds the WebView, wires the progress
 * callbacks, and either loads desc as a URL or loads the asset page and pushes the group content
 * to it. The page drives member loading: the loadGroupMembers handler and the reload URL both call
 * listGroupMember, which reports back through the loadUserIconsLoading, loadUserIcons and
 * loadUserIconsFailed JavaScript handlers, while the open URL starts WebViewActivity with the same
 * group fields.
 */
package com.ixdano.wkw.activity.book;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gc.materialdesign.views.ProgressBarDeterminate;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.chat.WebViewActivity;
import com.ixdano.wkw.model.MembersBundleEO;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link EventsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EventsFragment extends BaseFragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Group fields copied from the host activity's intent extras in onAttach. They are forwarded
     * unchanged to WebViewActivity and partly sent to the page as Content. gid is read with a
     * default of 1, so a missing key yields group 1.
     */
    private Long gid;
    private int mbnum;
    private String name;
    private String desc;
    private Long time;
    private String icons;
    private String title_url;
    private boolean is_a;
    private String nickname;
    private String url;


    /**
     * Paging state for listGroupMember: mFromIndex is the start offset and is reset to 0 on every
     * non-append call, and mPageSize caps how many members are kept from each reply.
     */
    private Integer mFromIndex;
    private Integer mPageSize;

    private ProgressBarDeterminate progressView;

    /**
     * Created in getValue and added to llWeb rather than inflated from the layout; onDestroy tears
     * it down.
     */
    private BridgeWebView webView;
    private LinearLayout llWeb;
    /**
     * Text of the groupdetail.html asset, set in onCreateView before getValue loads it; it stays
     * null if reading the asset throws.
     */
    String html;

    /**
     * Page-load hooks installed on the WebView in getValue: the progress bar is shown while a page
     * loads and hidden when it finishes, and two custom URLs are intercepted.
     */
    BridgeWebView.WebViewClientInterFace interFace = new BridgeWebView.WebViewClientInterFace() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressView.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The open URL hands the group over to WebViewActivity, passing each group field under
            // the same key it was read from in onAttach, so the next screen receives the same
            // extras.
            if (url.equals("tiaotiao://groupmembers/open")) {
                Bundle bundles = new Bundle();
                bundles.putLong("gid", gid);
                bundles.putInt("mbnum", mbnum);
                bundles.putString("name", name);
                bundles.putString("desc", desc);
                bundles.putLong("c_time", time);
                bundles.putString("icon", icons);
                bundles.putString("title_url", title_url);
                bundles.putBoolean("is_a", is_a);
                bundles.putString("nickname", nickname);
                // Qualified with EventsFragment.this because the url parameter of this method
                // shadows the field.
                bundles.putString("url", EventsFragment.this.url);
                Intent mIntent = new Intent(getMyActivity(), WebViewActivity.class);
                mIntent.putExtras(bundles);
                getMyActivity().startActivity(mIntent);
                return true;
            } else if (url.equals("tiaotiao://groupmembers/reload")) {
                // The reload URL refetches the first page of members; returning true stops the
                // WebView from trying to load either custom URL itself.
                listGroupMember(gid, false, null);
                return true;
            }
            // Any other URL is left to the WebView to load normally.
            return false;
        }
    };

    // hex digits used by encode()
    final String digits = "0123456789ABCDEF";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EventsFragment.
     */
    public static EventsFragment newInstance(String param1, String param2) {
        EventsFragment fragment = new EventsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public EventsFragment() {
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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle != null) {
            gid = bundle.getLong("gid", 1);
            mbnum = bundle.getInt("mbnum");
            name = bundle.getString("name");
            desc = bundle.getString("desc");
            time = bundle.getLong("c_time");
            icons = bundle.getString("icon");
            title_url = bundle.getString("title_url");
            is_a = bundle.getBoolean("is_a");
            nickname = bundle.getString("nickname");
            url = bundle.getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_events, container, false);

        mFromIndex = 0;
        mPageSize = 20;
        llWeb = (LinearLayout) rootView.findViewById(R.id.ll_web);
        progressView = (ProgressBarDeterminate) rootView.findViewById(R.id.progressView);

        progressView.setMax(100);
        progressView.setMin(0);

        try {
            html = getHtml(getMyActivity());
            Log.d("html", html);
        } catch (Exception e) {
            e.printStackTrace();
        }

        getValue();

        return rootView;
    }

    /**
     * Reads the whole groupdetail.html asset and decodes it as UTF-8; any I/O error propagates to
     * the caller, which onCreateView catches.
     */
    public static String getHtml(Context context) throws Exception {
        //新建一个输入流将这个html文件读进来
        InputStream inStream = context.getAssets().open("groupdetail.html");
        byte[] data = readInputStream(inStream);
        //对读取到的内容用指定编码格式进行编码,避免乱码
        String html = new String(data, "utf-8");
        return html;
    }

    /**
     * Copies the stream into memory in 1024-byte chunks until read returns -1, then closes the
     * stream, so the caller must not reuse it; an empty stream yields an empty array.
     */
    public static byte[] readInputStream(InputStream inStream) throws Exception {
        //新建一个内存输出流
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        //关闭一边,完成读的操作
        inStream.close();
        return outStream.toByteArray();
    }

    /**
     * Child views are detached before destroy so the WebView releases its resources; the null
     * check covers a fragment whose view was never created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * Builds the WebView and connects it to the page: it installs the default bridge handler and
     * the URL and progress hooks, chooses what to load, and registers the handler JavaScript calls
     * to request members. It needs llWeb, progressView and html set first, so onCreateView calls
     * it last.
     */
    private void getValue() {
        webView = new BridgeWebView(getActivity());
        llWeb.addView(webView);


        /*
         * register DefaultHandler, hanlder data Client return default data
         * register customerHanlder, hanlder data from Client
		 */
        webView.setDefaultHandler(new DefaultHandler());
        // The URL hooks defined above go in through this field of BridgeWebView.
        webView.webViewClientInterFace = interFace;

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // WebView progress runs from 0 to 100, matching the bar range set in onCreateView.
                progressView.setProgress(newProgress);
            }
        });

        // A desc beginning with http is treated as a page address and loaded directly, with no
        // content pushed; otherwise desc is plain text shown inside the asset page.
        if ((desc != null) && (!desc.isEmpty()) && (desc.startsWith("http"))) {
            webView.loadUrl(desc);
        } else {
            // The base URL points at the assets folder, so relative references in the page resolve
            // to bundled assets.
            webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
            getMyActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Gson names the JSON keys after the Content fields: content, title_url,
                    // member and name. A null desc or name is left out of the JSON, because Gson
                    // skips nulls by default.
                    Content content = new Content();
                    content.content = desc;
                    content.title_url = title_url;
                    content.member = mbnum;
                    content.name = name;
                    Gson gson = new Gson();
                    String jsons = gson.toJson(content);
                    webView.callHandler("setupContent", jsons, null);
                }
            });
        }

        // Each call from the page always fetches the first page of the group's members.
        webView.registerHandler("loadGroupMembers", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                listGroupMember(gid,false,null);
            }
        });

    }

    /**
     * Asks the server for one page of group members and pushes up to nine head image URLs to the
     * page. The page is first told that loading has started. On success it receives a JSON array
     * through loadUserIcons; on failure a toast shows the error code and loadUserIconsFailed is
     * called. Every webView call goes through runOnUiThread, since WebView calls must be made on
     * the UI thread.
     */
    private void listGroupMember(final long gid, final boolean append, Object extra) {
        getMyActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.callHandler("loadUserIconsLoading", null, null);
            }
        });
        final Integer index;
        // A non-append call restarts at offset 0 and resets mFromIndex; an append call continues
        // from mFromIndex.
        if (!append) {
            index = 0;
            mFromIndex = 0;
        } else {
            index = mFromIndex;
        }
        // One more member than mPageSize is requested: with mPageSize 20 the server is asked for
        // 21, and the loop below keeps at most 20.
        Server.listGroupMember(getMyActivity(), gid, index, mPageSize + 1, new ResultListener<MembersBundleEO>(getMyActivity()) {
            @Override
            public void onSucc(MembersBundleEO result) {
                List<MembersBundleEO.Members> member = new ArrayList<>();
                Integer count = result.members.size();
                // Copies only the account fields, attr and j_time of each kept member; if the
                // reply holds 21 members, indices 0 to 19 are copied.
                for (int i = 0; i < count && i < mPageSize; i++) {

                    MembersBundleEO.Members members = new MembersBundleEO.Members();

                    members.account = new MembersBundleEO.Account();
                    members.account.uid = result.members.get(i).account.uid;
                    members.account.uid_str = result.members.get(i).account.uid_str;
                    members.account.nickname = result.members.get(i).account.nickname;
                    members.account.headurl = result.members.get(i).account.headurl;
                    members.attr = result.members.get(i).attr;
                    members.j_time = result.members.get(i).j_time;
                    member.add(members);
                }

                final List<String> strings = new ArrayList<>();
                // Only the first nine members get an icon, and an empty head URL is replaced by
                // the default icon file name. For 20 kept members the page receives a 9-element
                // JSON string array.
                for (int j = 0; j < Math.min(9, member.size()); j++) {
                    if (member.get(j).account.getHeadurl().equals("")) {
                        strings.add("ic_default_icon_48dp.jpg");
                    } else {
                        strings.add(member.get(j).account.getHeadurl());
                    }
                }
                getMyActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new Gson();
                        String json = gson.toJson(strings);
                        webView.callHandler("loadUserIcons", json, null);
                    }
                });
            }

            @Override
            public void onFail(int code) {
                // The toast text is just the numeric failure code.
                Toast.makeText(getMyActivity(), String.valueOf(code), Toast.LENGTH_SHORT).show();
                getMyActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.callHandler("loadUserIconsFailed", null, null);
                    }
                });
            }
        });
    }


    /**
     * Percent-encodes s. ASCII letters, digits and the characters . - * _ are kept. Every other
     * character is turned into bytes with the platform default charset, and each byte is written
     * as % plus two uppercase hex digits. For example, "a b" becomes "a%20b": the space byte 0x20
     * gives (0x20 & 0xf0) >> 4 = 2 and 0x20 & 0xf = 0. s must not be null.
     */
    public String encode(String s) {
        // The capacity leaves 16 spare chars for escapes; the builder grows if more are needed.
        StringBuilder buf = new StringBuilder(s.length() + 16);

        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9'))
                    || ".-*_".indexOf(ch) > -1) {
                buf.append(ch);
            } else {
                byte[] bytes = new String(new char[]{ch}).getBytes();
                for (int j = 0; j < bytes.length; j++) {
                    buf.append('%');
                    // Masking before shifting keeps negative bytes in range: byte 0xE4 is -28, -28
                    // & 0xf0 is 0xE0, and shifting gives 14, the digit E.
                    buf.append(digits.charAt((bytes[j] & 0xf0) >> 4));
                    buf.append(digits.charAt(bytes[j] & 0xf));
                }
            }
        }
        return buf.toString();
    }

    static class Url {
        List<String> url;
    }

    /**
     * Payload sent to the page's setupContent handler; member carries mbnum and content carries
     * desc.
     */
    static class Content {
        String content;
        String title_url;
        int member;
        String name;
    }

}
