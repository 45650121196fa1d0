/*
 * Shows one group's chat as a paged, pull-to-refresh list and lets a member post text, a photo or
 * a reply. onAttach reads the group id and membership flag from the host activity's extras.
 * onCreateView binds the views and loads the first page, and getGroupMessage fills or extends the
 * list held by ChatListAdapter, with mFromIndex and mIsFreshing tracking paging. A send goes
 * through submitMessage: a picked or captured photo, once the photo editor returns and resizeImage
 * shrinks it, is uploaded first, and submitMessageWithoutImage then posts the text. A successful
 * post reloads page one, and reply targets are held in static fields set by each row's reply
 * button.
 */
package com.ixdano.wkw.activity.chat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.gc.materialdesign.views.ButtonRectangle;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.BaseFragment;
import com.ixdano.wkw.activity.book.ImageViewActivity;
import com.ixdano.wkw.activity.book.TargetListFragment;
import com.ixdano.wkw.application.ApplicationTemplate;
import com.ixdano.wkw.model.GroupMessageBundleEO;
import com.ixdano.wkw.net.Request;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.DateTimeUtil;
import com.ixdano.wkw.utils.DialogUtil;
import com.ixdano.wkw.utils.adapter.IconTextAdapter;
import com.ixdano.wkw.utils.util.ApplicationDataController;
import com.ixdano.wkw.utils.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import us.pinguo.edit.sdk.PGEditActivity;
import us.pinguo.edit.sdk.base.PGEditResult;
import us.pinguo.edit.sdk.base.PGEditSDK;

public class FragmentChatList extends BaseFragment implements ApplicationDataController {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Group id from the activity's "gid" extra; it is sent with every list and submit request.
     */
    private Long mMarkID;
    /**
     * Offset of the next page to request; set to 0 on a full reload and advanced by the number of
     * rows kept after each non-empty load.
     */
    private long mFromIndex;
    /**
     * Membership flag from the "is_m" extra; when it is false, the send button only shows a
     * notice.
     */
    private boolean is_m;
    /**
     * Rows shown per page; requests ask for one more, and that extra row only signals that another
     * page exists.
     */
    private Integer mPageSize;
    /**
     * True while a list request is in flight; onRefresh ignores pulls while it is set.
     */
    private boolean mIsFreshing;
    public static final int TIMERREQUEST = 1001;

    private OnImagePreviewListener mImageOreviewListener;
    private OnItemClick onItemClick;
    /**
     * Edited image's thumbnail shown in the preview; it is recycled before being replaced or
     * removed.
     */
    private Bitmap thumbNail;
    /**
     * Editor input path: either the camera's output file or the gallery file resolved from the
     * picked URI.
     */
    private String tmpImageFilePath;
    /**
     * Image that gets resized and uploaded. The editor writes here, a cancelled edit copies the
     * source here, and a finished edit replaces the path with the editor's returned path.
     */
    private String tmpOutputImageFilePath;
    private ImageView ivPhoto, ivDelete, ivTakePhoto;
    private LinearLayout llShowPhoto;

    /**
     * Set when an image is ready to send. It allows an empty text to be sent and makes
     * submitMessage upload first; it is cleared on delete and once an upload starts.
     */
    private boolean hasImageExtra = false;
    /**
     * Current upload; a new image send cancels the previous one before starting.
     */
    private Request mRequest = null;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentChatList.
     */
    public static FragmentChatList newInstance(String param1, String param2) {
        FragmentChatList fragment = new FragmentChatList();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentChatList() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_chatlist, container, false);
        ButterKnife.bind(this, rootView);
        // Paging state starts over with each new view, because the adapter created below also
        // starts empty.
        mFromIndex = 0;
        mPageSize = 20;
        mIsFreshing = false;
        // Only the bottom (load-more) pull is allowed at first. After each non-empty load,
        // getGroupMessage switches to BOTH when another page exists, or to TOP (reload only) when
        // it does not.
        swipyrefreshlayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A top pull reloads from offset 0 and a bottom pull appends the next page;
                // neither starts while a load is running.
                if (!mIsFreshing) {
                    if (direction == SwipyRefreshLayoutDirection.TOP) {
                        getGroupMessage(false);
                    } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                        getGroupMessage(true);
                    }
                }
            }
        });

        ivPhoto = (ImageView) rootView.findViewById(R.id.iv_photo);
        ivDelete = (ImageView) rootView.findViewById(R.id.delete);
        ivTakePhoto = (ImageView) rootView.findViewById(R.id.iv_take_photo);
        llShowPhoto = (LinearLayout) rootView.findViewById(R.id.photo);
        ivDelete.setColorFilter(getResources().getColor(R.color.secondaryColor));
        ivTakePhoto.setColorFilter(getResources().getColor(R.color.gray));
        ivTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is taken off the field before the keyboard is hidden, and it is given back
                // only inside the isActive branch.
                inputEditText.setFocusable(false);
                InputMethodManager imm = (InputMethodManager) getMyActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    inputEditText.setFocusable(true);
                    inputEditText.setFocusableInTouchMode(true);
                    inputEditText.requestFocus();
                }
                showCameraLibaryDialog();
            }
        });
        // showCameraLibaryDialog overwrites both paths with other file names before every camera
        // or gallery pick.
        tmpImageFilePath = FileUtils.getCachePath() + "/com_ixdano_wkw_input1.jpg";
        tmpOutputImageFilePath = FileUtils.getCachePath() + "/com_ixdano_wkw_output1.jpg";
        listView.setEmptyView(rootView.findViewById(R.id.emptyView));
        // This adapter owns the message list that every later load, send and reply lookup reaches
        // through listView.getAdapter().
        listView.setAdapter(new ChatListAdapter(getMyActivity(), new ArrayList<GroupMessages>()));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview is hidden on every press, even when validation below rejects the
                // text; hasImageExtra keeps its value.
                llShowPhoto.setVisibility(View.GONE);
                ivPhoto.setImageBitmap(null);
                String text = inputEditText.getText().toString().trim();
                // Non-members get a notice only. Members may send trimmed text of 3 to 140
                // characters, so 2 or 141 characters are refused. Empty text goes out only when an
                // image is attached.
                if (is_m) {
                    if (!text.isEmpty()) {
                        if (text.length() > 140) {
                            DialogUtil.notice(getMyActivity(), "内容太长啦");
                        } else if (text.length() < 3) {
                            DialogUtil.notice(getMyActivity(), "内容太短啦，至少三个字符");
                        } else {
                            submitMessage(text);
                            inputEditText.setText("");
                        }
                    } else {
                        if (hasImageExtra) {
                            submitMessage(text);
                            inputEditText.setText("");
                        } else {
                            DialogUtil.notice(getMyActivity(), "输入不能为空！");
                        }
                    }
                } else {
                    DialogUtil.notice(getMyActivity(), "您暂未加入该群组无法进行聊天，请加入后再试");
                }
            }
        });
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the attachment: the thumbnail is recycled and dropped, hasImageExtra is
                // cleared so the next send is text only, and the preview is hidden.
                ivDelete.setVisibility(View.GONE);
                if (thumbNail != null)
                    thumbNail.recycle();
                hasImageExtra = false;
                thumbNail = null;
                llShowPhoto.setVisibility(View.GONE);
            }
        });
        // The first page is loaded as a full reload from offset 0.
        getGroupMessage(false);
        return rootView;
    }

    /**
     * Loads one page of messages. append=false starts at offset 0 and replaces the list, while
     * append=true requests from mFromIndex and adds rows at the end. It asks for mPageSize+1 rows
     * but keeps at most mPageSize.
     */
    private void getGroupMessage(final boolean append) {
        mIsFreshing = true;
        swipyrefreshlayout.setRefreshing(true);
        long index;
        if (!append){
            index = 0;
            mFromIndex = 0;
        }
        else{
            index = mFromIndex;
        }
        Server.listGroupMessage(FragmentChatList.this.getMyActivity(),
                mMarkID, index,
                mPageSize+1,
                new ResultListener<GroupMessageBundleEO>(getMyActivity()) {
                    @Override
                    public void onSucc(final GroupMessageBundleEO result) {

                        final ChatListAdapter adapter = (ChatListAdapter) listView.getAdapter();
                        List<GroupMessages> groups = new ArrayList<GroupMessages>();
                        Integer count = result.chatLists.size();
                        // Appended rows go straight into the adapter list; for a reload they are
                        // only collected in groups here.
                        for (int i = 0; i < count && i < mPageSize; i++) {
                            GroupMessages groupMessages = new GroupMessages();
                            groupMessages.headurl = result.chatLists.get(i).headurl;
                            groupMessages.nickname = result.chatLists.get(i).nickname;
                            groupMessages.content = result.chatLists.get(i).content;
                            groupMessages.time = result.chatLists.get(i).c_time;
                            groupMessages.smallPhotoUrl = result.chatLists.get(i).small_url;
                            groupMessages.largePhotoUrl = result.chatLists.get(i).large_url;
                            groupMessages.uid = result.chatLists.get(i).uid;
                            groupMessages.rp_uid = result.chatLists.get(i).rp_uid;
                            groupMessages.rp_username = result.chatLists.get(i).rp_nickname;
                            groupMessages.mid = result.chatLists.get(i).mid;
                            groups.add(groupMessages);
                            if (append) {
                                adapter.groupMessages.add(groupMessages);
                            }
                        }

                        // An empty result leaves the list, mFromIndex and the refresh direction
                        // unchanged, so on a reload the old rows stay visible.
                        if (!groups.isEmpty()) {
                            if (!append && adapter.groupMessages != null) {
                                adapter.groupMessages.clear();
                                adapter.groupMessages.addAll(groups);
                            }
                            // With mPageSize 20, 21 rows returned means 20 are shown, the offset
                            // grows by 20 and both pull directions are enabled. With 7 rows, the
                            // offset grows by 7 and only the TOP reload remains.
                            mFromIndex += count >= mPageSize + 1? count - 1: count;
                            if (count >= mPageSize + 1) {
                                swipyrefreshlayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                            }
                            else{
                                swipyrefreshlayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // Refresh state is cleared here and in onFail, so no outcome leaves later
                        // pulls blocked.
                        swipyrefreshlayout.setRefreshing(false);
                        mIsFreshing = false;
                    }

                    @Override
                    public void onFail(int code) {
                        mIsFreshing = false;
                        swipyrefreshlayout.setRefreshing(false);
                    }
                });
    }

    /**
     * With an image, uploads the resized output file and posts the message from the upload
     * callback with the returned image id. Without one, it posts the text at once.
     */
    private void submitMessage(String str) {
        final String content = str;
        if (hasImageExtra) {
            // Any earlier upload still tracked is cancelled, so mRequest only ever refers to the
            // newest upload.
            if (mRequest != null) {
                mRequest.cancel();
                mRequest = null;
            }
            // Resizes in place: the file at tmpOutputImageFilePath is overwritten with the scaled
            // JPEG before it is uploaded.
            resizeImage(tmpOutputImageFilePath);
            mRequest = Server.uploadImg(getMyActivity(), tmpOutputImageFilePath, new ResultListener<JSONObject>(getMyActivity()) {
                @Override
                public void onSucc(final JSONObject result) {
                    // The image id comes from result.image.iid_str and becomes the second argument
                    // of submitMessageWithoutImage.
                    String imageid = result.optJSONObject("image").optString("iid_str");
                    Log.d("BookCheckInFragment", result.toString());
                    submitMessageWithoutImage(content, imageid);
                }

                @Override
                public void onFail(int code) {
                    Log.d("BookCheckInFragment", String.valueOf(code));
                    String errMessage = getActivity().getString(R.string.error_submit_mark_upload_image) + " (" + String.valueOf(code) + ")";
                    showToast(getMyActivity(), errMessage, Toast.LENGTH_LONG);
                    getMyActivity().dismissProgress();
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    // Percent from bytes: 512000 of 2048000 bytes gives 25, shown as "25%". The
                    // product and quotient are long arithmetic, so the result is already truncated
                    // before it becomes a double.
                    double progress = 100L * bytesWritten / totalSize;
                    getMyActivity().setProgress("正在上传 (" + String.format("%.0f%%", progress) + ")");
                    Log.d("BookCheckInFragment", "正在上传 (" + String.format("%.0f%%", progress) + ")");
                }
            });
            getMyActivity().setHttpRequest(mRequest);
            // The picture goes with this message only.
            hasImageExtra = false;
            llShowPhoto.setVisibility(View.GONE);
        } else {
            submitMessageWithoutImage(content, null);
        }
    }

    /**
     * Puts the message at the top of the list at once, built from the logged-in user's profile and
     * the current time, then posts it; str is the uploaded image id or null. A successful post
     * reloads from offset 0, replacing the local entry with the server's rows.
     */
    private void submitMessageWithoutImage(String content, String str) {
        final ChatListAdapter adapter = (ChatListAdapter) listView.getAdapter();
        GroupMessages group = new GroupMessages();
        group.content = content;
        group.nickname = ApplicationDataController.getApplicationData.userLogin.getNickname();
        group.headurl = ApplicationDataController.getApplicationData.userLogin.getHeadurl();
        // Stored as whole seconds in text form, because getView parses time with Long.parseLong.
        long timeMillis = System.currentTimeMillis() / 1000;
        group.time = String.valueOf(timeMillis);
        String str1 = "输入消息";

        // Any hint other than the default means OnItemClick chose a reply target, which is then
        // attached to the local entry. Otherwise the static reply fields are reset, so the post
        // below sends reply id 0.
        if (!str1.equals(inputEditText.getHint())) {
            group.rp_uid = mReplyUserID;
            group.rp_username = mReplyUserName;
        } else {
            mReplyUserID = 0;
            mReplyUserName = null;
        }
        // Restoring the default hint makes the next send take the reset branch above; the current
        // reply id is still the one passed to submitGroupMessage below.
        inputEditText.setHint(str1);

        // Inserted at index 0 so the sent message shows first without waiting for the server.
        adapter.groupMessages.add(0, group);
        Log.i("tag", "1" + adapter.groupMessages.size());
        adapter.notifyDataSetChanged();


        Server.submitGroupMessage(getMyActivity(), mMarkID, content, str, mReplyUserID,
                new ResultListener<JSONObject>(getMyActivity()) {
                    @Override
                    public void onSucc(final JSONObject result) {
                        getGroupMessage(false);
                    }

                    @Override
                    public void onFail(final int code) {
                        // Failures show only the numeric code; the local entry stays in the list
                        // until the next reload.
                        Toast.makeText(getMyActivity(), String.valueOf(code), Toast.LENGTH_SHORT).show();
                    }
                });


    }

    /**
     * Rewrites the image at srcPath as a JPEG at quality 90, decoded with a sample size chosen so
     * it comes near 1080 wide or 1920 tall. Only a failure to open the file for writing returns
     * false.
     */
    private boolean resizeImage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, newOpts);            //此时返回的bitmap为null
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 1920; // 这里设置高度为1920f
        float ww = 1080; // 这里设置宽度为1080f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        float be = 1; // be=1表示不缩放
        // A 4000×3000 landscape gives be = 4000/1080 ≈ 3.7, and inSampleSize is (int)(3.7+0.5) =
        // 4, so it decodes at 1000×750. A 3000×4000 portrait gives 2. A square image matches
        // neither branch and keeps size 1.
        if (w > h && w > ww) { // 如果宽度大的话根据宽度固定大小缩放
            be = newOpts.outWidth / ww;
        } else if (w < h && h > hh) { // 如果高度高的话根据高度固定大小缩放
            be = newOpts.outHeight / hh;
        }
        // Keeps the sample size at least 1.
        if (be <= 0)
            be = 1;
        // 重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false
        try {
            newOpts.inSampleSize = (int) (be + 0.5);
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

            // The same path is read and overwritten, so the full-size file is replaced by the
            // scaled one.
            FileOutputStream fileOutPutStream = new FileOutputStream(srcPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutPutStream);
            bitmap.recycle();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Clears the four fields that ButterKnife.bind filled in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Group id and membership come from the host activity's intent extras, not from the fragment
     * arguments, so those extras must be present here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle budle = activity.getIntent().getExtras();
        mMarkID = budle.getLong("gid");
        is_m = budle.getBoolean("is_m");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Filled by ButterKnife.bind in onCreateView and nulled in onDestroyView.
     */
    @Bind(R.id.listView)
    ListView listView;
    @Bind(R.id.swipyrefreshlayout)
    SwipyRefreshLayout swipyrefreshlayout;
    @Bind(R.id.input_editText)
    MaterialEditText inputEditText;
    @Bind(R.id.send_button)
    ButtonRectangle sendButton;

    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera shot.
     */
    private static final int INTENT_ACTION_PICTURE = 0;
    private static final int INTENT_ACTION_CAREMA = 1;

    private void getCamera() {
        // The camera writes its photo to tmpImageFilePath, which onActivityResult then hands to
        // the editor as its input.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tmpImageFilePath)));
        getMyActivity().startActivityForResult(intent, INTENT_ACTION_CAREMA);
    }

    /**
     * Tries the system picker, then a chooser for any app that returns image content, then only a
     * notice. Each launcher returns true when it could not start, so the next one runs only after
     * a failure.
     */
    private void getPicture() {
        if (launchSys(getMyActivity(), INTENT_ACTION_PICTURE)) {
            if (launch3partyBroswer(getMyActivity(), INTENT_ACTION_PICTURE)) {
                if (launchFinally(getMyActivity())) {
                }
            }
        }
    }

    /**
     * Returns true when no activity handles ACTION_PICK for images, and false once the picker has
     * started.
     */
    private static boolean launchSys(final Activity activity, final int actResultCode) {
        boolean failed = true;
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            activity.startActivityForResult(intent, actResultCode);
            failed = false;
        } catch (final ActivityNotFoundException e) {
            failed = true;
        }
        return failed;
    }

    private static boolean launch3partyBroswer(final Activity activity, final int requestCode) {
        boolean failed = true;
        Toast.makeText(activity, "没有相册软件，运行文件浏览器", Toast.LENGTH_LONG).show();
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The chooser lets the user pick among the apps that can answer ACTION_GET_CONTENT for
        // images.
        final Intent wrapperIntent = Intent.createChooser(intent, null);
        try {
            activity.startActivityForResult(wrapperIntent, requestCode);
            failed = false;
        } catch (final ActivityNotFoundException e) {
            failed = true;
        }
        return failed;
    }

    /**
     * Last step of the fallback chain: it shows a notice and always returns false.
     */
    private static boolean launchFinally(final Activity activity) {
        Toast.makeText(activity, "您的系统没有文件浏览器或则相册支持,请安装！", Toast.LENGTH_LONG).show();
        return false;
    }

    private void showCameraLibaryDialog() {
        // Fresh temp names for this pick: the camera writes to the input path and the editor to
        // the output path.
        tmpImageFilePath = FileUtils.getCachePath() + "/com_ixdano_wkw_input.jpg";
        tmpOutputImageFilePath = FileUtils.getCachePath() + "/com_ixdano_wkw_output.jpg";

        ArrayList<TargetListFragment.TargetEntry> newTargets = new ArrayList<TargetListFragment.TargetEntry>();
        // Order matters: position 0 opens the camera and any other position opens the gallery, as
        // onItemClick checks.
        newTargets.add(new TargetListFragment.TargetEntry(0L, R.drawable.ic_photo_camera_black_48dp, "打开照相机"));
        newTargets.add(new TargetListFragment.TargetEntry(0L, R.drawable.ic_photo_library_black_48dp, "打开相册"));
        IconTextAdapter<TargetListFragment.TargetEntry> targetListAdapter = new IconTextAdapter<TargetListFragment.TargetEntry>(getMyActivity(), newTargets);
        OnItemClickListener clickListener = new OnItemClickListener() {

            @Override
            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                if (position == 0) {
                    // An exception from starting either source becomes a notice that suggests the
                    // other one; the dialog is dismissed in both cases.
                    try {
                        getCamera();
                    } catch (Exception e) {
                        DialogUtil.notice(getMyActivity(), "内存不足无法打开照相机,请尝试相册");
                    }
                } else {
                    try {
                        getPicture();
                    } catch (Exception e) {
                        DialogUtil.notice(getMyActivity(), "内存不足无法打开相册,请尝试照相机");
                    }
                }
                dialog.dismiss();
            }
        };
        final DialogPlus dialog = DialogPlus.newDialog(getMyActivity()).setContentHolder(new ListHolder())
                .setCancelable(true).setGravity(Gravity.BOTTOM)
                .setAdapter(targetListAdapter).setOnItemClickListener(clickListener).create();
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery result: the picked URI is resolved to a file path that becomes the editor's
        // input, and the output path stays as set in showCameraLibaryDialog. The progress shown
        // here is dismissed in the 50016 branches.
        if (requestCode == INTENT_ACTION_PICTURE && resultCode == Activity.RESULT_OK && data != null) {
            getMyActivity().showProgress();
            tmpImageFilePath = getRealPathFromURI(data.getData());
            PGEditSDK.instance().startEdit(getActivity(), PGEditActivity.class, tmpImageFilePath, tmpOutputImageFilePath);
        } else if (requestCode == INTENT_ACTION_CAREMA && resultCode == Activity.RESULT_OK) {
            getMyActivity().showProgress();
            PGEditSDK.instance().startEdit(getMyActivity(), PGEditActivity.class, tmpImageFilePath, tmpOutputImageFilePath);
        } else if (requestCode == 50016 && resultCode == 2) {
            // editing cancelled: use the unedited image
            ivDelete.setVisibility(View.VISIBLE);
            llShowPhoto.setVisibility(View.VISIBLE);
            // The unedited source is previewed and copied to the output path, so submitMessage
            // uploads the original image.
            ImageLoader.getInstance().displayImage("file://" + tmpImageFilePath, ivPhoto, ApplicationTemplate.getPreviewImageDisplayImageOptions());
            FileUtils.copyFile(tmpImageFilePath, tmpOutputImageFilePath);

            hasImageExtra = true;
            getMyActivity().dismissProgress();
        } else if (requestCode == 50016 && resultCode == Activity.RESULT_OK) {
            // Successful edit: the previous thumbnail is recycled, the editor's thumbnail is
            // shown, and its returned path becomes the upload path.
            PGEditResult result = PGEditSDK.instance().handleEditResult(data);
            if (thumbNail != null)
                thumbNail.recycle();
            hasImageExtra = true;
            thumbNail = null;
            thumbNail = result.getThumbNail();
            ivPhoto.setImageBitmap(thumbNail);
            llShowPhoto.setVisibility(View.VISIBLE);

            tmpOutputImageFilePath = result.getReturnPhotoPath();

            getMyActivity().dismissProgress();
        } else if (requestCode == 50016 && resultCode == 1) {
            // Result code 1 only ends the progress; no image is attached.
            getMyActivity().dismissProgress();
        }
    }

    /**
     * Turns a picked image URI into a file path. Content URIs are queried for the MediaStore DATA
     * column and file URIs give their path. Other schemes, a missing column or an empty cursor
     * give null.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String result;
        if (contentUri.getScheme().toString().compareTo("content") == 0) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getMyActivity().getContentResolver().query(contentUri, proj, null, null, null);
            try {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                result = (column_index >= 0 && cursor.moveToFirst()) ? cursor.getString(column_index) : null;
            } finally {
                // Closing in finally releases the cursor even when reading the column throws.
                cursor.close();
            }
        } else if (contentUri.getScheme().compareTo("file") == 0) {
            result = contentUri.getPath();
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Opens ImageViewActivity with the small and large URLs as path1 and path2. getView makes one
     * per photo row, so each row keeps its own URLs.
     */
    class OnImagePreviewListener implements View.OnClickListener {

        private String smallImg;
        private String largeImg;

        public void setUrl(String smallImg, String largeImg) {
            this.smallImg = smallImg;
            this.largeImg = largeImg;
        }

        @Override
        public void onClick(final View v) {
            Intent intent = new Intent(getMyActivity(), ImageViewActivity.class);
            intent.putExtra("path1", smallImg);
            intent.putExtra("path2", largeImg);
            getMyActivity().startActivity(intent);
            getMyActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
    }

    /**
     * Static, so the chosen reply target is shared by all instances of this fragment. OnItemClick
     * sets it, and the no-reply branch of submitMessageWithoutImage clears it.
     */
    private static String mReplyUserName = "";
    private static long mReplyUserID = 0;

    /**
     * Reply button handler for one row: it puts the author's nickname in the hint and records
     * their uid and nickname as the reply target. The position is looked up in the adapter's list
     * at click time.
     */
    private class OnItemClick implements View.OnClickListener {


        int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(final View v) {
            final ChatListAdapter adapter = (ChatListAdapter) listView.getAdapter();
            String hintext = getString(R.string.do_reply) + " " + adapter.groupMessages.get(position).nickname + ": ";
            inputEditText.setHint(hintext);
            mReplyUserID = adapter.groupMessages.get(position).uid;
            mReplyUserName = adapter.groupMessages.get(position).nickname;
        }
    }

    /**
     * Adapter over a list the fragment reaches directly: getGroupMessage and
     * submitMessageWithoutImage change groupMessages and then call notifyDataSetChanged, and
     * OnItemClick reads it by position.
     */
    public class ChatListAdapter extends BaseAdapter {
        private List<GroupMessages> groupMessages;
        private Context context;

        public ChatListAdapter(Context context, List<GroupMessages> groupMessages) {
            this.context = context;
            this.groupMessages = groupMessages;
        }

        @Override
        public int getCount() {
            return groupMessages.size();
        }

        @Override
        public Object getItem(final int position) {
            return groupMessages.get(position);
        }

        /**
         * Every row reports id 0.
         */
        @Override
        public long getItemId(final int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ViewHolder holder;
            // Row views are inflated once and reused; the ViewHolder in the tag saves repeated
            // findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_chatitem, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.profile_imageView);
                holder.name = (TextView) convertView.findViewById(R.id.nickname_textView);
                holder.content = (TextView) convertView.findViewById(R.id.comment_textView);
                holder.time = (TextView) convertView.findViewById(R.id.date_textView);
                holder.ivPhoto = (ImageView) convertView.findViewById(R.id.comment_imagePreview);
                holder.reSend = (TextView) convertView.findViewById(R.id.reSend_textView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImageLoader.getInstance().displayImage(groupMessages.get(position).headurl, holder.icon, ApplicationTemplate.getProfileImageDisplayImageOptions());
            holder.name.setText(groupMessages.get(position).nickname);
            // Rows with uid 0 show the plain content. Other rows get an "@" + reply name + ": "
            // prefix when a reply name is set.
            if (groupMessages.get(position).uid == 0){
                holder.content.setText(groupMessages.get(position).content);

            }else{
                if(groupMessages.get(position).rp_username!=null){
                    holder.content.setText("@"+groupMessages.get(position).rp_username+": "+groupMessages.get(position).content);
                }else
                holder.content.setText(groupMessages.get(position).content);

            }
            // time must hold a number in text form, since Long.parseLong throws on null or
            // non-numeric text.
            String timeString = DateTimeUtil.getReadableTimeString(Long.parseLong(groupMessages.get(position).time));
            holder.time.setText(timeString);
            // A small photo URL turns on the preview with its own click listener. Without one the
            // image view is hidden, which also clears the photo a reused row may still show.
            if (groupMessages.get(position).smallPhotoUrl != null) {
                holder.ivPhoto.setVisibility(View.VISIBLE);
                mImageOreviewListener = new OnImagePreviewListener();
                mImageOreviewListener.setUrl(groupMessages.get(position).getSmallPhotoUrl(),
                        groupMessages.get(position).getLargePhotoUrl());
                holder.ivPhoto.setOnClickListener(mImageOreviewListener);
                ImageLoader.getInstance().displayImage(groupMessages.get(position).getSmallPhotoUrl(), holder.ivPhoto, ApplicationTemplate.getImageDisplayImageOptions());
            } else {
                holder.ivPhoto.setVisibility(View.GONE);

            }
            // A new listener on each bind ties the reply button to this row's current position;
            // the fragment field only keeps the last one made.
            onItemClick = new OnItemClick();
            onItemClick.setPosition(position);
            holder.reSend.setOnClickListener(onItemClick);
            return convertView;
        }
    }

    /**
     * Cached child views of one chat row, kept in the row view's tag.
     */
    private class ViewHolder {
        private ImageView icon;
        private TextView name, content, time;
        private ImageView ivPhoto;
        private TextView reSend;
    }

    /**
     * One displayed message: time is a numeric string, uid 0 makes getView skip the reply prefix,
     * and a null smallPhotoUrl means no photo. Locally sent entries get no uid, mid or photo URLs.
     */
    private class GroupMessages {
        public long rp_uid;
        public String rp_username;
        public String content, nickname, headurl, time, largePhotoUrl, smallPhotoUrl;
        public long uid, mid;

        public String getContent() {
            return content;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHeadurl() {
            return headurl;
        }

        public String getTime() {
            return time;
        }

        public String getSmallPhotoUrl() {
            return smallPhotoUrl;
        }

        public String getLargePhotoUrl() {
            return largePhotoUrl;
        }

        public long getUid() {
            return uid;
        }

        public long getRp_uid() {
            return rp_uid;
        }

        public String getRp_username() {
            return rp_username;
        }

        public long getMid() {
            return mid;
        }
    }
}
