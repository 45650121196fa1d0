/*
 * Stores and reads small user and exam records as XML property-list files under
 * FileUtils.getAppPath(), using the dd-plist NSDictionary API. Each put method builds a root
 * dictionary that holds one named inner dictionary and overwrites its fixed file. The matching get
 * method parses that file and reads the same keys back, so put and get must agree on file path,
 * root key and field names. Mail users and local users share the LocalUserLogin type, with the
 * mail address stored in its mob field. getRandomString is a separate static helper.
 */
package com.ixdano.wkw.utils.util;

import android.content.Context;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.ixdano.wkw.domain.LocalUserLogin;
import com.ixdano.wkw.domain.PlatUserLogin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Random;

public class PlistUtils implements ApplicationDataController {
    //不需要用到的文件
    public static final String[] nousedFiles = {"/Messages/MyPictures/localReturn.plist"};
    /**
     * 得到指定长度的随机字符串
     */
    public static String getRandomString(int length) { //length表示生成字符串的长度
        // Each character is drawn independently from the 36 lowercase letters and digits. A length
        // of zero or less skips the loop and returns an empty string, while length 4 yields four
        // such characters.
        String base = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    /**
     * putUserIntoPlist
     *
     * @param userid
     * @param nickname
     * @param headurl
     * @param context
     */
    public void putUserIntoPlist(String userid, String nickname, String headurl, int platform, Context context) throws Exception {

        // Writes {user:{userid, nickname, headurl, platform}} to user.plist, replacing any earlier
        // file. platform is boxed so that dd-plist stores it as a number node rather than a
        // string.
        NSDictionary root = new NSDictionary();
        NSDictionary User = new NSDictionary();
        User.put("userid", userid);
        User.put("nickname", nickname);
        User.put("headurl", headurl);
        User.put("platform", Integer.valueOf(platform));
        root.put("user", User);
        File file = new File(FileUtils.getAppPath() + "/Messages/MyPictures/user.plist");
        PropertyListParser.saveAsXML(root, file);

    }


    /**
     * putLocalUserPlist
     *
     * @param mob
     * @param pass
     * @param context
     */
    public void putLocalUserPlist(String mob, String pass, Context context) throws Exception {
        // The root key localUser and the fields mob and pass must match what getLocalUserPlist
        // reads back.
        NSDictionary root = new NSDictionary();
        NSDictionary User = new NSDictionary();
        User.put("mob", mob);
        User.put("pass", pass);
        root.put("localUser", User);
        context.getFilesDir().toString();
        File file = new File(FileUtils.getAppPath() + "/Messages/MyPictures/localUser.plist");
        PropertyListParser.saveAsXML(root, file);
    }

    /**
     * 邮箱注册用户保存至本地文件
     *
     * @param mail
     * @param pass
     * @param context
     */
    public void putMailUserPlist(String mail, String pass, Context context) throws Exception {
        // The root key is mailUser, with fields mail and pass. getMailUserPlist returns these
        // values in a LocalUserLogin, with the address placed in mob.
        NSDictionary root = new NSDictionary();
        NSDictionary User = new NSDictionary();
        User.put("mail", mail);
        User.put("pass", pass);
        root.put("mailUser", User);
        context.getFilesDir().toString();
        File file = new File(FileUtils.getAppPath() + "/Messages/MyPictures/mailUser.plist");
        PropertyListParser.saveAsXML(root, file);
    }


    /**
     * 平台登录所用的platUser.plist
     *
     * @param openid
     * @param nickname
     * @param headurl*/

    public void putPlatUserPlist(String openid, String nickname, String headurl, String device, int platform, Context context) throws Exception {
        // Unlike the other user files, platUser.plist sits directly under the app path rather than
        // under Messages/MyPictures. getPlatUserPlist reads from the same location.
        NSDictionary root = new NSDictionary();
        NSDictionary User = new NSDictionary();
        User.put("openid", openid);
        User.put("nickname", nickname);
        User.put("headurl", headurl);
        User.put("device", device);
        User.put("platform", Integer.valueOf(platform));
        root.put("platUser", User);
        File file = new File(FileUtils.getAppPath() + "/platUser.plist");
        PropertyListParser.saveAsXML(root, file);
    }

    /**
     * 获取平台登录保存的数据
     * @param context
     * @return
     */
    public PlatUserLogin getPlatUserPlist(Context context) throws Exception {
         // A missing file throws FileNotFoundException. A missing root or field key leaves get
         // returning null, so the following toString call throws NullPointerException.
         PlatUserLogin platUserLogin = new PlatUserLogin();
        File file = new File(FileUtils.getAppPath() + "/platUser.plist");
        InputStream in = new FileInputStream(file);
        NSDictionary plist = (NSDictionary) PropertyListParser.parse(in);
        NSDictionary User = (NSDictionary) plist.get("platUser");
        String openid = User.get("openid").toString();
        String  nickname= User.get("nickname").toString();
        String headurl = User.get("headurl").toString();
        String device = User.get("device").toString();
        // platform was saved as a number node. Its text form is the decimal value, so parseInt
        // recovers the int that putPlatUserPlist wrote.
        int platform = Integer.parseInt(User.get("platform").toString());
        platUserLogin.openid = openid;
        platUserLogin.nickname = nickname;
        platUserLogin.headurl = headurl;
        platUserLogin.device = device;
        platUserLogin.platform = platform;
        return platUserLogin;
    }

    /**
     * 获取mailUser保存的数据
     * @param context
     * @return
     */
    public LocalUserLogin getMailUserPlist(Context context) throws Exception {
        // Reads mail and pass back from mailUser.plist. The mail address goes into the mob field,
        // so the returned object alone does not show whether it came from a mail login or a phone
        // login.
        LocalUserLogin localUserLogin = new LocalUserLogin();
        File file = new File(FileUtils.getAppPath() + "/Messages/MyPictures/mailUser.plist");
        InputStream in = new FileInputStream(file);
        NSDictionary plist = (NSDictionary) PropertyListParser.parse(in);
        NSDictionary User = (NSDictionary) plist.get("mailUser");
        String mail = User.get("mail").toString();
        String pass = User.get("pass").toString();
        localUserLogin.setMob(mail);
        localUserLogin.setPass(pass);
        return localUserLogin;
    }

    /**
     * 获取ExamType信息
     * @param context
     * @return
     * @throws Exception
     */
    public String getExamTypePlist(Context context) throws Exception{
        // ExamType and ExamKey are read straight from the root dictionary, with no inner
        // dictionary, and joined by one space. For example, "A" and "B" give "A B", so splitting
        // on the space recovers both parts only when ExamType itself contains no space.
        File file = new File(FileUtils.getAppPath() + "/Messages/MyPictures/ExamType.plist");
        InputStream in = new FileInputStream(file);
        NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(in);
        String ExamType = rootDict.get("ExamType").toString();
        String ExamKey = rootDict.get("ExamKey").toString();
        String examTypeAndKey = ExamType+" "+ExamKey;
        return examTypeAndKey;
    }

    /**
     * getLocalUserPlist
     *
     * @param context
     * @return
     */
    public LocalUserLogin getLocalUserPlist(Context context) throws Exception {
        //定义一个临时存储登录信息的变量
        LocalUserLogin localUserLogin = new LocalUserLogin();
        // Mirrors putLocalUserPlist, using the same path, the root key localUser and the fields
        // mob and pass.
        File file = new File(FileUtils.getAppPath() + "/Messages/MyPictures/localUser.plist");
        InputStream in = new FileInputStream(file);
        NSDictionary plist = (NSDictionary) PropertyListParser.parse(in);
        NSDictionary User = (NSDictionary) plist.get("localUser");
        String mob = User.get("mob").toString();
        String pass = User.get("pass").toString();
        localUserLogin.setMob(mob);
        localUserLogin.setPass(pass);
        return localUserLogin;
    }
}
