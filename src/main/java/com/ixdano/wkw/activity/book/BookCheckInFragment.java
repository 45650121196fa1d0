/*
 * Builds a check-in screen where the user records a note against a book, app, resource, course or
 * task, optionally with a photo and a target, and sends it to the server. onCreateView reads the
 * launching intent's extras and, from otype, decides which object id (bid), server type and header
 * image to use and whether the check-in belongs to a task. A photo goes from the camera or gallery
 * into the photo edit SDK, and the edited file path is stored in fields that submitMark later
 * reads. Submitting from the options menu validates the input, uploads the resized image first
 * when one is attached, and then calls submitMarkWithoutImage, which posts EventBus messages on
 * success.
 */
package com.ixdano.wkw.activity.book;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.Spinner;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.umeng.analytics.MobclickAgent;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.setting.AccountTimeActivity;
import com.ixdano.wkw.application.ApplicationTemplate;
import com.ixdano.wkw.model.App;
import com.ixdano.wkw.model.Book;
import com.ixdano.wkw.model.TaskDetailEO;
import com.ixdano.wkw.net.Request;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.DialogUtil;
import com.ixdano.wkw.utils.adapter.IconTextAdapter;
import com.ixdano.wkw.utils.event.MessageEvent;
import com.ixdano.wkw.utils.mywidget.FlowTitle;
import com.ixdano.wkw.utils.mywidget.RoundAngleImageView;
import com.ixdano.wkw.utils.mywidget.RoundProgressBar;
import com.ixdano.wkw.utils.util.ApplicationDataController;
import com.ixdano.wkw.utils.util.FileUtils;
import com.ixdano.wkw.utils.util.FlowTitleControl;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import us.pinguo.edit.sdk.PGEditActivity;
import us.pinguo.edit.sdk.base.PGEditResult;
import us.pinguo.edit.sdk.base.PGEditSDK;

public class BookCheckInFragment extends BaseFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, ApplicationDataController {

    /**
     * Request codes for the gallery and camera intents; onActivityResult tells the two results
     * apart by these values.
     */
    private static final int INTENT_ACTION_PICTURE = 0;
    private static final int INTENT_ACTION_CAREMA = 1;
    /**
     * Request code used when starting the timer screen; a result that carries this same value as
     * both request and result code is ignored in onActivityResult.
     */
    public static final int TIMERREQUEST=1001;
    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";

    /**
     * Thumbnail returned by the edit SDK and shown in the preview; it is recycled whenever it is
     * replaced or the image is removed.
     */
    private Bitmap thumbNail;

    /**
     * File the camera writes into through EXTRA_OUTPUT; a gallery pick overwrites this field with
     * the picked image's real path, so showCameraLibaryDialog resets it before each new pick.
     */
    private String tmpImageFilePath;
    /**
     * File the edit SDK writes to and the file that gets resized and uploaded; an edit result may
     * replace it with the SDK's returned photo path.
     */
    private String tmpOutputImageFilePath;
    /**
     * Set when a photo is attached; submitMark only uploads an image while this is true, and the
     * close button clears it.
     */
    private boolean hasImageExtra = false;
    private Book mBook;
    private long mAddtime;
    /**
     * Static, so it holds the task id from the most recent intent; when nonzero, setTargetSpinner
     * lists the task's targets instead of the user's own targets.
     */
    private static long tskid;
    private ImageView closeImageView;
    private ImageView previewImageView;
    private TextView dateTextView;
    private LinearLayout llTopBtn;
    private FlowTitle title;
    private DatePickerDialog datePickerDialog;

    private TimePickerDialog timePickerDialog;
    private Spinner mSpinner;

    /**
     * Check-in date sent to the server in yyyy-MM-dd form; it starts as today and onDateSet
     * replaces it.
     */
    private String mDate;
    /**
     * Id of the selected target, or 0 when none matches; submitMark refuses to send a non-task
     * check-in while it is 0.
     */
    private long mTargetID;


    /**
     * Inflates the layout, copies the intent extras into fields, and configures the header, image
     * and pickers according to otype. It must finish before any submit, because submitMark and
     * onClick read bid, type, istsk and the other fields it sets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_book_check_in, container, false);
        llTopBtn= (LinearLayout) rootView.findViewById(R.id.ll_top_btn);
        llTopBtn.setOnClickListener(this);
        setHasOptionsMenu(true);

        getMyActivity().getSupportActionBar().setTitle("阅读笔记");

        // Each extra falls back to a default when it is missing: 0 for the ids and otype, and 1111
        // for type, which then lands in the default branch of every switch on types.
        mBook = (Book) getActivity().getIntent().getParcelableExtra("book");
        mApp = (App) getActivity().getIntent().getParcelableExtra("app");
        mAddtime = getActivity().getIntent().getLongExtra("add_time", 0);
        tskid = getActivity().getIntent().getLongExtra("tskid", 0);
        otype = getActivity().getIntent().getIntExtra("otype", 0);
        types = getActivity().getIntent().getIntExtra("type", 1111);
        name = getActivity().getIntent().getStringExtra("name");
        oid = getActivity().getIntent().getLongExtra("oid", 0);
        gid = getActivity().getIntent().getLongExtra("gid",0);
        icon = getActivity().getIntent().getStringExtra("icon");
        title= (FlowTitle) rootView.findViewById(R.id.ft_title);
        TextView title_textView= (TextView) rootView.findViewById(R.id.title_textView);
        iv_img= (ImageView) rootView.findViewById(R.id.iv_img);
        FlowTitleControl.setStyle(title,otype);
        // otype picks the object being checked in. 1 uses the book id, 4 uses the app's own oid
        // and otype, 51 uses tskid and marks a task check-in, and 6 and 7 use the oid extra with
        // the name extra as the title. Any other value only hides the header, leaving bid and type
        // unset.
        if(otype==1){
            istsk=false;
            bid=Long.valueOf(mBook.getId());
            type=otype;
            title_textView.setText(mBook.getTitle());
        }else if(otype==4){
            title_textView.setText(mApp.oname);
            bid=mApp.oid;
            type=mApp.otype;
            istsk=false;
        }else if(otype==51){
            // For a task, the header is styled by the inner object type (types) rather than by
            // otype 51.
            FlowTitleControl.setStyle(title, types);
            istsk=true;
            bid=tskid;
            type=otype;
            title_textView.setText(mBook.getTitle());
        }else if (otype == 6){
            istsk = false;
            bid = oid;
            type = otype;
            title_textView.setText(name);
        }else if (otype == 7){
            istsk = false;
            bid = oid;
            type = otype;
            title_textView.setText(name);
        }else{
            title.setVisibility(View.GONE);
        }


        // Default input and output files in the cache directory; showCameraLibaryDialog resets
        // these same paths before every pick.
        tmpImageFilePath = FileUtils.getCachePath() + "/com_ixdano_wkw_input.jpg";
        tmpOutputImageFilePath = FileUtils.getCachePath() + "/com_ixdano_wkw_output.jpg";

        Calendar calendar = Calendar.getInstance();
        // The date picker opens on today's date and reports back to onDateSet; the time picker
        // starts at 0:00 and reports to onTimeSet.
        datePickerDialog = DatePickerDialog.newInstance(BookCheckInFragment.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),false);
        timePickerDialog = TimePickerDialog.newInstance(BookCheckInFragment.this, 0, 0, false, false);

        ImageView bookImageView = (ImageView) rootView.findViewById(R.id.book_imageView);
        bookImageView.setOnClickListener(this);
        RoundAngleImageView appImageView= (RoundAngleImageView) rootView.findViewById(R.id.app_imageView);
        appImageView.setOnClickListener(this);

        dateTextView = (TextView) rootView.findViewById(R.id.date_textView);

        tvComment = (MaterialEditText) rootView.findViewById(R.id.tv_content);

        mSpinner = (Spinner) rootView.findViewById(R.id.spinner);

        input = (RelativeLayout) rootView.findViewById(R.id.input_line5);
        frameLayout = (FrameLayout) rootView.findViewById(R.id.fl_img);
        bookImageView.requestFocus();

        // Exactly one of the two image views is shown. Book, resource and course covers use the
        // rectangular bookImageView, while app and group icons use the rounded appImageView, each
        // with its own display options.
        if(otype==1){
            ImageLoader.getInstance().displayImage(mBook.getBitmap(), bookImageView, ApplicationTemplate.getBookImageDisplayImageOptions());
            appImageView.setVisibility(View.GONE);
            bookImageView.setVisibility(View.VISIBLE);
        }else if(otype==4){
            ImageLoader.getInstance().displayImage(mApp.small_icon, appImageView, ApplicationTemplate.getAppImageDisplayImageOptions());
            appImageView.setVisibility(View.VISIBLE);
            bookImageView.setVisibility(View.GONE);
        }else if(otype==6){
            ImageLoader.getInstance().displayImage(icon, bookImageView, ApplicationTemplate.getResourceImageDisplayImageOptions());
            appImageView.setVisibility(View.GONE);
            bookImageView.setVisibility(View.VISIBLE);
        }else if(otype==7){
            ImageLoader.getInstance().displayImage(icon, bookImageView, ApplicationTemplate.getCourseDisplayImageOptions());
            appImageView.setVisibility(View.GONE);
            bookImageView.setVisibility(View.VISIBLE);
        }else if(otype==51){
            // A task header shows the image of the object the task points to. For example, types 0
            // shows a group icon rounded by 20, and the default value 1111 shows no image at all.
            switch (types){
                case 0:
                    ImageLoader.getInstance().displayImage(icon, appImageView, ApplicationTemplate.getGroupImageDisplayImageOptions());
                    appImageView.setRound(20);
                    appImageView.setVisibility(View.VISIBLE);
                    bookImageView.setVisibility(View.GONE);
                    break;
                case 1:
                    ImageLoader.getInstance().displayImage(mBook.getBitmap(), bookImageView, ApplicationTemplate.getBookImageDisplayImageOptions());
                    appImageView.setVisibility(View.GONE);
                    bookImageView.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    ImageLoader.getInstance().displayImage(icon, appImageView, ApplicationTemplate.getAppImageDisplayImageOptions());
                    appImageView.setVisibility(View.VISIBLE);
                    bookImageView.setVisibility(View.GONE);
                    break;
                case 6:
                    ImageLoader.getInstance().displayImage(icon, bookImageView, ApplicationTemplate.getResourceImageDisplayImageOptions());
                    appImageView.setVisibility(View.GONE);
                    bookImageView.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    ImageLoader.getInstance().displayImage(icon, bookImageView, ApplicationTemplate.getCourseDisplayImageOptions());
                    appImageView.setVisibility(View.GONE);
                    bookImageView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        previewImageView = (ImageView) rootView.findViewById(R.id.imageView9);
        // The preview starts as an add icon; tapping it opens the camera or gallery choice.
        previewImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_black_48dp));

        previewImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCameraLibaryDialog();
            }
        });

        closeImageView = (ImageView) rootView.findViewById(R.id.imageView11);
        // Hidden until a photo is attached, so there is nothing to remove.
        closeImageView.setVisibility(View.GONE);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the photo frees the thumbnail, clears hasImageExtra so submitMark skips
                // the upload, and puts the add icon back in the preview.
                BookCheckInFragment.this.closeImageView.setVisibility(View.GONE);
                if (thumbNail != null) {
                    thumbNail.recycle();
                }

                hasImageExtra = false;
                thumbNail = null;
                BookCheckInFragment.this.previewImageView.setImageDrawable(BookCheckInFragment.this.getResources().getDrawable(R.drawable.ic_add_black_48dp));
            }
        });

        ImageView pickerTargetImageView = (ImageView) rootView.findViewById(R.id.picktarget_imageView);
        pickerTargetImageView.setColorFilter(getResources().getColor(R.color.secondaryColor));

        // Looks up the same view as closeImageView and tints it red.
        ImageView closeIcon = (ImageView) rootView.findViewById(R.id.imageView11);
        closeIcon.setColorFilter(getResources().getColor(R.color.red));

        iv_img.setColorFilter(getResources().getColor(R.color.secondaryColor));

        // mTargetID is reset before setTargetSpinner installs its listener, which sets the id
        // again when an item is selected.
        mTargetID = 0;
        setTargetSpinner();
        mDate = "";
        // The label shows the current time to the minute, while mDate keeps only the day, because
        // that is the form the server request receives.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        String dateString = sdf.format(new Date());
        dateTextView.setText("打卡时间 " + dateString);
        SimpleDateFormat datas = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String date = datas.format(new Date());
        mDate = date;

        return rootView;
    }

    /**
     * Drives the photo flow. A gallery pick or camera shot shows progress and opens the edit SDK
     * from tmpImageFilePath to tmpOutputImageFilePath, and the results with request code 50016
     * then finish the attachment. The camera branch needs no data intent because the camera has
     * already written to tmpImageFilePath.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==TIMERREQUEST && resultCode==TIMERREQUEST) {
            // 计时器返回的结果在此不作处理
        }
        else if (requestCode == INTENT_ACTION_PICTURE && resultCode == Activity.RESULT_OK && null != data) {
            getMyActivity().showProgress();
            // The picked content URI is turned into a file path, since the edit SDK is given a
            // path. A URI with an unsupported scheme gives null here.
            tmpImageFilePath=getRealPathFromURI(data.getData());
            PGEditSDK.instance().startEdit(getActivity(), PGEditActivity.class, tmpImageFilePath,tmpOutputImageFilePath);
        } else if (requestCode == INTENT_ACTION_CAREMA && resultCode == Activity.RESULT_OK) {
            getMyActivity().showProgress();
            PGEditSDK.instance().startEdit(getMyActivity(), PGEditActivity.class, tmpImageFilePath,tmpOutputImageFilePath);
        } else if (requestCode == 50016 && resultCode == 2) {
            closeImageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("file://" + tmpImageFilePath, previewImageView, ApplicationTemplate.getPreviewImageDisplayImageOptions());
            FileUtils.copyFile(tmpImageFilePath, tmpOutputImageFilePath);
            hasImageExtra = true;
            getMyActivity().dismissProgress();
        } else if (requestCode == 50016 && resultCode == Activity.RESULT_OK) {
            // An edited result replaces the old thumbnail, which is recycled first, and points
            // tmpOutputImageFilePath at the SDK's returned photo, so the upload sends the edited
            // file.
            PGEditResult editResult = PGEditSDK.instance().handleEditResult(data);
            if (thumbNail != null) {
                thumbNail.recycle();
            }
            hasImageExtra = true;
            thumbNail = null;
            thumbNail = editResult.getThumbNail();
            previewImageView.setImageBitmap(thumbNail);
            closeImageView.setVisibility(View.VISIBLE);
            tmpOutputImageFilePath = editResult.getReturnPhotoPath();
            getMyActivity().dismissProgress();
        } else if (requestCode == 50016 && resultCode == 1) {
            getMyActivity().dismissProgress();
        }
    }

    /**
     * Returns a file path for the URI. content URIs are queried for MediaStore's DATA column,
     * using the first row, and file URIs return their path. Any other scheme, or a content result
     * without that column, returns null.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String result=null;
        //如果是media，使用cursor查询真实路径
        if (contentUri.getScheme().toString().compareTo("content") == 0) {
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = getMyActivity().getContentResolver().query(contentUri,proj,null,null,null);
            try {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column_index >= 0) {
                    cursor.moveToFirst();
                    result = cursor.getString(column_index);
                }
            } finally {
                // The cursor is closed in finally, so it is released even when reading the column
                // throws.
                cursor.close();
            }
        } else if(contentUri.getScheme().compareTo("file") == 0)
        {
            //如果是file，就直接得到路径
            result = contentUri.getPath();
        }
        return result;
    }
    /**
     * The camera is told to write the full-size photo to tmpImageFilePath, which the camera branch
     * of onActivityResult passes to the editor. The intent is started on the host activity rather
     * than on the fragment.
     */
    private void getCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tmpImageFilePath)));
        getMyActivity().startActivityForResult(intent, INTENT_ACTION_CAREMA);
    }

    /**
     * Tries three ways to pick a picture in turn. Each helper returns true when it could not start
     * anything, so a false result stops the chain: the system picker first, then a chooser for any
     * ACTION_GET_CONTENT app, and finally a toast asking the user to install one.
     */
    private  void getPicture() {
        if (launchSys(getMyActivity(), INTENT_ACTION_PICTURE)) {
            if (launch3partyBroswer(getMyActivity(), INTENT_ACTION_PICTURE)) {
                if (launchFinally(getMyActivity())) {


                }
            }
        }
    }

    /**
     * Returns false once the system image picker has started. The result stays true only when
     * ActivityNotFoundException shows that no picker exists.
     */
    private static boolean launchSys(Activity activity, int actResultCode) {
        boolean ret = true;
        Intent it = new Intent(Intent.ACTION_PICK, null);
        it.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            activity.startActivityForResult(it, actResultCode);
            ret = false;
        } catch (ActivityNotFoundException e) {
        }
        return ret;
    }
    /**
     * Shows a toast about falling back to a file browser, then opens a chooser for any app that
     * can provide image content. It returns false when that chooser starts.
     */
    private static boolean launch3partyBroswer(Activity activity, int requestCode) {
        boolean ret = true;
        Toast.makeText(activity, "没有相册软件，运行文件浏览器", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");

        Intent wrapperIntent = Intent.createChooser(intent, null);
        try {
            activity.startActivityForResult(wrapperIntent, requestCode);
            ret = false;
        } catch (ActivityNotFoundException e) {

        }
        return ret;
    }
    /**
     * End of the fallback chain: only tells the user that no gallery or file browser is available.
     */
    private static boolean launchFinally(Activity activity) {
        Toast.makeText(activity, "您的系统没有文件浏览器或则相册支持,请安装！", Toast.LENGTH_LONG).show();
        return false;
    }
    /**
     * Offers a bottom sheet with two choices, camera (position 0) or gallery (any other position).
     * Exceptions thrown while starting either one are shown as a notice suggesting the other
     * choice, and the sheet closes after any tap.
     */
    private void showCameraLibaryDialog()
    {
        // The paths are reset because an earlier gallery pick or edit result may have pointed
        // these fields at other files.
        tmpImageFilePath = FileUtils.getCachePath() + "/com_ixdano_wkw_input.jpg";
        tmpOutputImageFilePath = FileUtils.getCachePath() + "/com_ixdano_wkw_output.jpg";
        ArrayList<TargetListFragment.TargetEntry> newTargets = new ArrayList<TargetListFragment.TargetEntry>();
        newTargets.add(new TargetListFragment.TargetEntry(0, R.drawable.ic_photo_camera_black_48dp, "打开照相机"));
        newTargets.add(new TargetListFragment.TargetEntry(0, R.drawable.ic_photo_library_black_48dp, "从已有照片选择"));
        IconTextAdapter<TargetListFragment.TargetEntry> adapter = new IconTextAdapter<TargetListFragment.TargetEntry>(getMyActivity(), newTargets);
        OnItemClickListener itemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                if (position == 0) {
                    // 打开照相机
                    try {
                        getCamera();
                    }catch(Exception e)
                    {
                        DialogUtil.notice(getMyActivity(),"内存不足无法打开照相机,请尝试相册");
                    }
                } else {
                    // 打开相册
                    try {
                        getPicture();
                    }catch(Exception e)
                    {
                        DialogUtil.notice(getMyActivity(),"内存不足无法打开相册,请尝试照相机");
                    }

                }
                dialog.dismiss();
            }
        };
        DialogPlus dialog = DialogPlus.newDialog(getMyActivity())
                .setContentHolder(new ListHolder())
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setAdapter(adapter)
                .setOnItemClickListener(itemClickListener)
                .create();
        dialog.show();
    }
    private void showTimerMenuDilog(){
        ArrayList<TargetListFragment.TargetEntry> newTargets = new ArrayList<TargetListFragment.TargetEntry>();
        newTargets.add(new TargetListFragment.TargetEntry(0, R.drawable.ic_av_timer_black_48dp, "打开计时器"));
        newTargets.add(new TargetListFragment.TargetEntry(0, R.drawable.ic_mode_edit_black_48dp, "手动选择时间"));
        IconTextAdapter<TargetListFragment.TargetEntry> adapter = new IconTextAdapter<TargetListFragment.TargetEntry>(getMyActivity(), newTargets);
        OnItemClickListener itemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                if(position == 0){
                    Intent intent=new Intent(getActivity(),AccountTimeActivity.class);
                    intent.putExtra("book",mBook);
                    getMyActivity().startActivityForResult(intent,TIMERREQUEST);
                }else{
                    if (timePickerDialog.isAdded()) return;
                    timePickerDialog.setCloseOnSingleTapMinute(false);
                    timePickerDialog.show(getActivity().getSupportFragmentManager(), TIMEPICKER_TAG);
                    timePickerDialog.setCancelable(false);
                }
                dialog.dismiss();
            }
        };
        DialogPlus dialog = DialogPlus.newDialog(getMyActivity())
                .setContentHolder(new ListHolder())
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setAdapter(adapter)
                .setOnItemClickListener(itemClickListener)
                .create();
        dialog.show();
    }
    /**
     * Fills the target spinner, with the default title string always at index 0. When tskid is
     * nonzero, the entries are the task's targets and the first real target is preselected;
     * otherwise they are the logged-in user's targets. The selection listener turns the chosen
     * title back into an id in mTargetID.
     */
    private void setTargetSpinner() {
        ArrayList<String> list = new ArrayList<String>();
        list.add(getActivity().getString(R.string.title_default_target));
        if(tskid!=0){
            if(TaskDetailEO.task.tars.size()>0){
                for( TaskDetailEO.Tars t : TaskDetailEO.task.tars){
                    list.add(t.getTname());
                }
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getMyActivity(), R.layout.spinner_row, list);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpinner.setAdapter(adapter);
            mSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(Spinner spinner, View view, int i, long l) {
                    boolean bFound = false;

                    // The title is matched with endsWith, and the first target whose name ends
                    // with the selected text wins. For example, with targets "英语阅读" then "阅读",
                    // picking "阅读" selects the first one's id. Choosing the default entry at index
                    // 0 normally matches nothing and leaves mTargetID at 0.
                    String selected = (String) spinner.getAdapter().getItem(i);
                    if(TaskDetailEO.task.tars.size()>0) {
                        for (TaskDetailEO.Tars t : TaskDetailEO.task.tars) {
                            if (t.getTname().endsWith(selected)) {
                                bFound = true;
                                mTargetID = t.getTid();
                                break;
                            }
                        }
                    }
                    if (!bFound) {
                        mTargetID = 0;
                    }
                }
            });
            mSpinner.setSelection(1);
        }else{

            // With no logged-in user or no target list, only the default entry is offered, so
            // mTargetID stays 0 and a non-task submit is rejected.
            if (getApplicationData.userLogin != null && getApplicationData.userLogin.targets != null) {
                for (TargetListFragment.TargetNewEntry t : getApplicationData.userLogin.targets) {
                    list.add(t.getTitle());
                }
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getMyActivity(), R.layout.spinner_row, list);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown);
            mSpinner.setAdapter(adapter);
            mSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(Spinner spinner, View view, int i, long l) {
                    boolean bFound = false;

                    String selected = (String) spinner.getAdapter().getItem(i);
                    if (getApplicationData.userLogin != null && getApplicationData.userLogin.targets != null) {
                        for (TargetListFragment.TargetNewEntry t : getApplicationData.userLogin.targets) {
                            if (t.getTitle().endsWith(selected)) {
                                bFound = true;
                                mTargetID = t.getId();
                                break;
                            }
                        }
                    }
                    if (!bFound) {
                        mTargetID = 0;
                    }
                }
            });
        }


    }

    /**
     * Adds the global menu, whose action_add item submits the check-in in onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.global, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * action_add submits the check-in. Before that, a task check-in (otype 51) logs a taskcheckin
     * analytics event whose type label comes from types. For example, 1 becomes book, 6 netres,
     * and 5, 51 or the 1111 default become other.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            HashMap<String, String> map = new HashMap<String, String>();
            if(otype==51){
                switch (types){
                    case 1:
                        map.put("type", "book");
                        MobclickAgent.onEvent(getMyActivity(), "taskcheckin", map);
                        break;
                    case 4:
                        map.put("type", "app");
                        MobclickAgent.onEvent(getMyActivity(), "taskcheckin", map);
                        break;
                    case 5:
                        map.put("type", "other");
                        MobclickAgent.onEvent(getMyActivity(), "taskcheckin", map);
                        break;
                    case 6:
                        map.put("type", "netres");
                        MobclickAgent.onEvent(getMyActivity(), "taskcheckin", map);
                        break;
                    case 7:
                        map.put("type", "netcourse");
                        MobclickAgent.onEvent(getMyActivity(), "taskcheckin", map);
                        break;
                    case 51:
                        map.put("type", "other");
                        MobclickAgent.onEvent(getMyActivity(), "taskcheckin", map);
                        break;
                    default:
                        map.put("type", "other");
                        MobclickAgent.onEvent(getMyActivity(), "taskcheckin", map);
                        break;
                }
            }
            submitMark();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The picker's month is zero-based, hence month + 1. Month 0 and day 5 produce "-01-05" after
     * the year, so the label and mDate keep the yyyy-MM-dd shape the submit expects.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        Formatter fmt = new Formatter();
        fmt.format("%02d-%02d-%02d", year, month + 1, day);
        dateTextView.setText(fmt.toString());
        mDate = fmt.toString();
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        Formatter fmt = new Formatter();
        fmt.format("%02d 小时 %02d 分钟", hourOfDay, minute);
    }

    /**
     * Validates, then sends. The checks run in order: an empty date, more than 140 characters of
     * comment, and a missing target when this is not a task check-in. Only the first failure is
     * reported, and nothing is sent.
     */
    private void submitMark() {
        String comments;
        if (tvComment.getText().toString().isEmpty()) {
            comments = "";
        } else {
            comments = tvComment.getText().toString();
        }

        if (mDate.isEmpty()) {
            showToast(getMyActivity(), getActivity().getString(R.string.error_submit_mark_date_require), Toast.LENGTH_LONG);
        }
        else if (tvComment.length() > 140){
            tvComment.setError("输入内容太长了");
        }
        else if (!istsk && mTargetID == 0) {
            showToast(getMyActivity(), getActivity().getString(R.string.error_submit_mark_target_require), Toast.LENGTH_LONG);
        }


        else {

            final String submit_progress = "";
            final String submit_comments =  comments;
            getMyActivity().showProgress();
            // With a photo attached, any earlier upload request is cancelled so only one runs. The
            // output file is then shrunk in place by resizeImage and uploaded, and the check-in is
            // only sent from the upload's success callback.
            if (hasImageExtra) {
                if (mRequest != null) {
                    mRequest.cancel();
                    mRequest = null;
                }
                resizeImage(tmpOutputImageFilePath);
                mRequest = Server.uploadImg(getMyActivity(), tmpOutputImageFilePath, new ResultListener<JSONObject>(getMyActivity()) {
                    @Override
                    public void onSucc(JSONObject result) {
                        // The server's image id (image.iid_str) links the uploaded picture to the
                        // check-in.
                        String imageid = result.optJSONObject("image").optString("iid_str");
                        Log.d("BookCheckInFragment", result.toString());
                        submitMarkWithoutImage(submit_progress,type, submit_comments, imageid);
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
                        // The percentage is computed in long arithmetic before becoming a double,
                        // so it drops fractions. For example, 1000 of 3000 bytes gives 100000 /
                        // 3000 = 33, shown as "33%".
                        double progress = 100 * bytesWritten / totalSize;
                        getMyActivity().setProgress("正在上传 (" + String.format("%.0f%%", progress) + ")");
                        Log.d("BookCheckInFragment", "正在上传 (" + String.format("%.0f%%", progress) + ")");
                    }
                });
                // The request is handed to the activity along with being stored in mRequest.
                getMyActivity().setHttpRequest(mRequest);
            } else {
                // Without a photo, the check-in is sent directly with an empty image id.
                submitMarkWithoutImage(submit_progress,type, submit_comments, "");
            }

        }
    }

    /**
     * Sends the check-in with the object id (bid), target id, date, a fixed 0, an empty progress
     * string, the comment and the image id. It is reached both directly and from the upload
     * callback, so it shows progress again itself.
     */
    private void submitMarkWithoutImage(String submit_progress,int type, String submit_comments, String imageid) {
        getMyActivity().showProgress();
        Server.submitMark(getMyActivity(),type,bid,mTargetID,  mDate,  0,  submit_progress,  submit_comments, imageid, new ResultListener<JSONObject>(getMyActivity()) {
            @Override
            public void onSucc(JSONObject result) {
                JSONObject count = result.optJSONObject("count");
                int msum = count.optInt("msum");
                double mavr = count.optDouble("mavr");
                int mSum = 0;
                int progress = (int)(msum*100.0/mavr);
                try{
                    mSum = Math.max(1, progress);
                }catch (Exception e){}

                // On success, a book check-in announces the book id. Every success also posts
                // refresh messages for the task lists, the task detail and the book main
                // selection, plus a request to close the activity.
                if(mBook!=null) {

                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_BOOK_CHECKIN, mBook.getId()));
                }
                EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_FLASH_TASK, 0));
                EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_FLASH_TASK_DETAIL, 0));
                EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_CLOSE_ACTIVITY, 0));
                EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_BOOKMAINSELECTION, 0));
                getMyActivity().dismissProgress();

            }
            @Override
            public void onFail(int code) {
                // On failure, the server error code is added to the message, and the screen stays
                // open so the user can retry.
                String errMessage = getActivity().getString(R.string.error_submit_mark) + " (" + String.valueOf(code) + ")";
                showToast(getMyActivity(), errMessage, Toast.LENGTH_LONG);
                getMyActivity().dismissProgress();
            }
        });
    }

    private void openDialog(final int perValue) {
        Dialog.Builder builder = new Dialog.Builder(R.style.SimpleDialogLight) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.setCanceledOnTouchOutside(false);
                RoundProgressBar roundProgressbar=(RoundProgressBar) dialog.findViewById(R.id.round_progressbar);
                roundProgressbar.setProgress(perValue);
                TextView contentText = (TextView) dialog.findViewById(R.id.contentText);
                contentText.setText("你的进度是平均进度的 " + perValue + "%！");
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                if (fragment.getDialog() != null) {
                    fragment.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_CLOSE_ACTIVITY, 0));
                        }
                    });
                    fragment.getDialog().dismiss();
                    fragment.dismiss();
                }
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                if (fragment.getDialog() != null) {
                    fragment.getDialog().dismiss();
                    fragment.dismiss();
                }
            }
        };

        builder.title("")
                .positiveAction("确定")
                .negativeAction("")
                .contentView(R.layout.layout_dialog_checkresult);

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getFragmentManager(), null);
    }

    /**
     * Shrinks the image at srcPath in place, then saves it as JPEG at quality 90. A landscape
     * image wider than 1080 is scaled by its width, and a portrait image taller than 1920 by its
     * height. For example, 4000x3000 gives be = 4000/1080 ≈ 3.70 and inSampleSize = (int)4.20 = 4,
     * while 1080x2400 gives be = 1.25 and inSampleSize = 1. A square image never scales.
     */
    private boolean resizeImage(String srcPath) {
        // 按1080宽、1920高估算采样率缩小图片，再存为质量90的JPEG
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;//只读边,不读内容
        // The first decode only fills outWidth and outHeight, so the size is known without loading
        // any pixels.
        BitmapFactory.decodeFile(srcPath, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 1920f;
        float ww = 1080f;
        float be = 1;//be=1表示不缩放
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = newOpts.outWidth / ww;
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = newOpts.outHeight / hh;
        }
        if (be <= 0) be = 1;

        newOpts.inSampleSize = (int) (be + 0.5);
        try {
            Bitmap bitmap1 = BitmapFactory.decodeFile(srcPath, newOpts);//重新读入图片，读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds 设为 false
            // The stream is opened on srcPath itself, so the original file is overwritten, and the
            // stream is closed in finally even when compress throws.
            FileOutputStream fileOutPutStream=new FileOutputStream(srcPath);
            try {
                bitmap1.compress(Bitmap.CompressFormat.JPEG, 90, fileOutPutStream);
            } finally {
                fileOutPutStream.close();
            }
            bitmap1.recycle();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;

    }

    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getMyActivity().getBaseContext().getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    private static boolean istsk=false;
    private ImageView iv_img;
    private MaterialEditText tvComment;
    private static RelativeLayout input;
    private FrameLayout frameLayout;
    private int type;
    private Long bid;
    private App mApp;
    private String icon;
    private String name;
    private int otype;
    private Long oid;
    private Long gid;
    private int types;
    private boolean isFirst = false;
    private Request mRequest = null;

    /**
     * Each header view opens BookInfoActivity for the object being checked in. Task check-ins
     * choose the extras by types: book uses oid, resource and course use oid, and other types pass
     * tskid as cid. Other check-ins use bid, and books also add detail "1". The app entries only
     * start the activity when mApp is present.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(getMyActivity(), BookInfoActivity.class);
        switch (view.getId()) {
            case R.id.book_imageView:
            case R.id.app_imageView:
            case R.id.ll_top_btn:
                if(otype==51){
                    switch (types){
                        case 1:
                            intent.putExtra("bookid", oid);
                            intent.putExtra("otype",types);
                            getMyActivity().startActivity(intent);
                            break;
                        case 4:
                            if (mApp != null){
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("app",mApp);
                                intent.putExtras(bundle);
                                intent.putExtra("otype",types);
                                getMyActivity().startActivity(intent);
                            }
                            break;
                        case 5:
                            intent.putExtra("otype",types);
                            intent.putExtra("cid",tskid);
                            getMyActivity().startActivity(intent);
                            break;
                        case 6:
                            intent.putExtra("oid", oid);
                            intent.putExtra("otype",types);
                            getMyActivity().startActivity(intent);
                            break;
                        case 7:
                            intent.putExtra("oid", oid);
                            intent.putExtra("otype",types);
                            getMyActivity().startActivity(intent);
                            break;
                        default:
                            intent.putExtra("otype",types);
                            intent.putExtra("cid",tskid);
                            getMyActivity().startActivity(intent);
                            break;
                    }
                }else{
                    switch (otype){
                        case 1:
                            intent.putExtra("detail", "1");
                            intent.putExtra("bookid", bid);
                            intent.putExtra("otype",otype);
                            getMyActivity().startActivity(intent);
                            break;
                        case 4:
                            if (mApp != null){
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("app",mApp);
                                intent.putExtras(bundle);
                                intent.putExtra("otype",otype);
                                getMyActivity().startActivity(intent);
                            }
                            break;
                        case 6:
                            intent.putExtra("oid", bid);
                            intent.putExtra("otype",otype);
                            getMyActivity().startActivity(intent);
                            break;
                        case 7:
                            intent.putExtra("oid", bid);
                            intent.putExtra("otype",otype);
                            getMyActivity().startActivity(intent);
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
