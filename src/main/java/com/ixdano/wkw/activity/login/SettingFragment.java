/*
 * Edits the signed-in account held in the shared getApplicationData.userLogin. onCreateView binds
 * the views, fills them through showAccount and wires the avatar, nickname and mail actions. Each
 * action shows the progress dialog and calls Server with an AccountReply subclass. That reply
 * hides the dialog and then either copies the server's account into userLogin and redraws, or
 * hands the error code to that action's own ErrorCatch method. The avatar goes through the system
 * picker first: onActivityResult decodes the chosen image at reduced size, turns it into Base64
 * and uploads it.
 */
package com.ixdano.wkw.activity.login;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.RegexpValidator;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.BaseFragment;
import com.ixdano.wkw.activity.book.InvitationFragment;
import com.ixdano.wkw.application.ApplicationTemplate;
import com.ixdano.wkw.model.AccountEO;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.StringUtil;
import com.ixdano.wkw.utils.error.ErrorCatch;
import com.ixdano.wkw.utils.util.ApplicationDataController;
import com.ixdano.wkw.utils.util.Debug;
import com.ixdano.wkw.utils.util.EncryptDecryptUtil;
import com.ixdano.wkw.utils.util.PlistUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 我的: the user's own account (drawer section 5 of BookMainActivity). It shows the avatar,
 * nickname and mail of the login; a tap on the avatar picks a photo and uploads it as the new
 * avatar (upload_head), and each 修改 button sends the field (update_nickname, update_mail). The
 * account the server answers with updates the login and the screen. Below it sit the user's
 * invitation codes (InvitationFragment).
 */
public class SettingFragment extends BaseFragment implements ApplicationDataController {

    /**
     * Request code checked in onActivityResult, so the picker's answer is told apart from other
     * results reaching this fragment.
     */
    private static final int REQUEST_HEAD_PICTURE = 1;
    /** The longer side of the uploaded avatar is brought down to at most this many pixels. */
    private static final int HEAD_MAX_SIDE = 640;

    private ImageView ivHead;
    private MaterialEditText etNickname;
    private MaterialEditText etMail;

    public static SettingFragment newInstance() {
        SettingFragment fragment = new SettingFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        ivHead = (ImageView) rootView.findViewById(R.id.iv_setting_head);
        etNickname = (MaterialEditText) rootView.findViewById(R.id.et_setting_nickname);
        etMail = (MaterialEditText) rootView.findViewById(R.id.et_setting_mail);
        showAccount();

        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK on the external images collection lets the user choose one picture;
                // its content Uri comes back as the data of the result Intent.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUEST_HEAD_PICTURE);
            }
        });
        rootView.findViewById(R.id.btn_setting_nickname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same rule as the register screen: 1 to 20 non-whitespace characters.
                if (etNickname.validateWith(new RegexpValidator("用户名格式错误！", "^[\\S]{1,20}$"))) {
                    // The raw text is sent untrimmed; the validator has already refused any
                    // whitespace in it.
                    updateNickName(etNickname.getText().toString());
                }
            }
        });
        rootView.findViewById(R.id.btn_setting_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the nickname, the mail is trimmed before it is checked and sent, so
                // surrounding spaces are dropped.
                String mail = etMail.getText().toString().trim();
                if (!StringUtil.isEmail(mail)) {
                    etMail.setError("邮箱格式有误！");
                } else {
                    updateMail(mail);
                }
            }
        });

        // When the view is rebuilt, for example after a rotation, the child manager already holds
        // the restored InvitationFragment; adding another would stack a second copy in the same
        // container.
        if (getChildFragmentManager().findFragmentById(R.id.fl_setting_invitation) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_setting_invitation, InvitationFragment.newInstance("", "")).commit();
        }
        return rootView;
    }

    /**
     * Reads userLogin afresh on every call, so after a successful answer the screen shows what
     * onSucc has just stored; the avatar shows the grey placeholder of the profile options while
     * loading or when the URL is empty.
     */
    private void showAccount() {
        ImageLoader.getInstance().displayImage(getApplicationData.userLogin.getHeadurl(), ivHead,
                ApplicationTemplate.getProfileImageDisplayImageOptions());
        etNickname.setText(getApplicationData.userLogin.getNickname());
        etMail.setText(getApplicationData.userLogin.mail);
    }

    /**
     * The answer to each of the three changes: the whole account, shown at once; a failure is told
     * by that change's own ErrorCatch message.
     */
    private abstract class AccountReply extends ResultListener<AccountEO> {
        AccountReply() {
            super(getMyActivity());
        }

        @Override
        public void onSucc(AccountEO account) {
            // Both onSucc and onFail close the dialog before anything else, so no answer leaves it
            // open.
            getMyActivity().dismissProgress();
            // All three fields are overwritten from the answer, whichever one was changed, so the
            // login mirrors the whole account the server returns.
            getApplicationData.userLogin.setNickname(account.getNickname());
            getApplicationData.userLogin.setHeadurl(account.getHeadImageUrl());
            getApplicationData.userLogin.mail = account.getMail();
            showAccount();
        }

        @Override
        public void onFail(int code) {
            getMyActivity().dismissProgress();
            failed(code);
        }

        abstract void failed(int code);
    }

    private void updateNickName(String nickname) {
        getMyActivity().showProgress();
        Server.updateNickName(getMyActivity(), nickname, new AccountReply() {
            @Override
            void failed(int code) {
                ErrorCatch.upDateNickName(code, getMyActivity());
            }
        });
    }

    private void updateMail(String mail) {
        getMyActivity().showProgress();
        Server.updateMail(getMyActivity(), mail, new AccountReply() {
            @Override
            public void onSucc(AccountEO account) {
                // super runs first, so the login and the screen are updated even if the saved
                // login below cannot be rewritten.
                super.onSucc(account);
                // the saved mail login signs in with the new address at the next start
                try {
                    // The saved mail login is rewritten with the server's new address and its
                    // existing password, which is read back from the same store.
                    PlistUtils plistUtils = new PlistUtils();
                    plistUtils.putMailUserPlist(account.getMail(),
                            plistUtils.getMailUserPlist(getMyActivity()).getPass(), getMyActivity());
                } catch (Exception e) {
                    Debug.print(e.toString());
                }
            }

            @Override
            void failed(int code) {
                ErrorCatch.upDateMail(code, getMyActivity());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker gives a result other than RESULT_OK, and then nothing is decoded
        // or sent.
        if (requestCode == REQUEST_HEAD_PICTURE && resultCode == Activity.RESULT_OK && data != null) {
            Bitmap bitmap = null;
            try {
                bitmap = decodeHead(data.getData());
            } catch (IOException e) {
                Debug.print(e.toString());
            }
            if (bitmap != null) {
                // The bitmap is freed as soon as its Base64 text exists; only the text is needed
                // for the upload.
                String base64 = EncryptDecryptUtil.compressBitmapToBase64(bitmap);
                bitmap.recycle();
                uploadHead(base64);
            }
        }
    }

    /**
     * Reads the picked photo, sampled down by powers of two until its longer side is at most
     * HEAD_MAX_SIDE. Returns null when it is not an image.
     */
    private Bitmap decodeHead(Uri uri) throws IOException {
        ContentResolver resolver = getMyActivity().getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass: with inJustDecodeBounds set, only the size is read into outWidth and
        // outHeight, and no pixels are allocated.
        options.inJustDecodeBounds = true;
        InputStream in = resolver.openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        // If the first pass cannot read a size, both outputs are -1, the loop below never runs,
        // and the second decode decides the result.
        int side = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Example: a 3000x2000 photo gives side 3000; 3000, 1500 and 750 are all above 640, so the
        // sample size doubles up to 8 and the decode comes out at about 375x250.
        while (side / options.inSampleSize > HEAD_MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        in = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private void uploadHead(String base64) {
        getMyActivity().showProgress();
        // The Base64 text is sent with the fixed format label "JPEG".
        Server.uploadHead(getMyActivity(), base64, "JPEG", new AccountReply() {
            @Override
            void failed(int code) {
                ErrorCatch.upLoadHead(code, getMyActivity());
            }
        });
    }
}
