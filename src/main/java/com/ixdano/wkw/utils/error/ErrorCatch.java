/*
 * Maps integer result codes from the server to Chinese error dialogs for the login, registration,
 * profile-update and like or comment removal flows. Each static method switches on the code and
 * shows exactly one message through DialogUtil.error on the given Activity. Any code a method does
 * not list falls to a generic "server error, please try again later" message. Only the third-party
 * login handler also changes state: it resets the shared login data in ApplicationDataController
 * before showing its dialog. One numeric code can give different text depending on the method, so
 * callers must use the handler that matches the request they made.
 */
package com.ixdano.wkw.utils.error;

import android.app.Activity;

import com.ixdano.wkw.net.ServerError;
import com.ixdano.wkw.utils.DialogUtil;
import com.ixdano.wkw.utils.util.ApplicationDataController;

/**
 * 服务器返回错误捕获类
 */

public class ErrorCatch {
    /**
     * 本地登录
     */
    public static void loginLocalErrorCatch(int code, Activity activity) {
        // Cases mix ServerError constants with bare literals. A switch rejects duplicate labels at
        // compile time, so if a ServerError constant equalled one of the literals here, the class
        // would stop compiling.
        switch (code) {
            case ServerError.PASSWORD_ERROR:
                DialogUtil.error(activity, "密码错误");
                break;
            case ServerError.ACCOUNT_NOT_FOUND:
                DialogUtil.error(activity, "账号未注册");
                break;
            // Code 105 is matched as a literal, not a named constant. It tells the user the phone
            // number is not registered and that they should register by email instead.
            case 105:
                DialogUtil.error(activity, "手机号码未注册，请选择邮箱注册");
                break;
            case ServerError.ILLEGAL_MOBILE:
                DialogUtil.error(activity, "不正确的手机号");
                break;
            default:
                DialogUtil.error(activity, "服务器异常，请稍后再试");
        }
    }

    /**
     * 邮箱注册返回
     */
    public static void regMailErrorCatch(int code, Activity activity) {
        switch (code) {
            // Here code 126 means the email is already registered. upDateMail reuses the same
            // literal for an address that is already in use.
            case 126:
                DialogUtil.error(activity, "邮箱已注册");
                break;
            case ServerError.ILLEGAL_EMAIL:
                DialogUtil.error(activity, "邮箱格式错误");
                break;
            case ServerError.ILLEGAL_PASSWORD:
                DialogUtil.error(activity, "密码错误");
                break;
            default:
                DialogUtil.error(activity, "服务器异常，请稍后再试");
        }
    }

    /**
     * 邮箱登录
     */
    public static void loginMailErrorCatch(int code, Activity activity) {
        // This method has the same password and account cases as loginLocalErrorCatch. It swaps
        // the phone cases for email ones, and 127 says only email-registered users may do this.
        switch (code) {
            case ServerError.PASSWORD_ERROR:
                DialogUtil.error(activity, "密码错误");
                break;
            case ServerError.ACCOUNT_NOT_FOUND:
                DialogUtil.error(activity, "账号未注册");
                break;
            case 127:
                DialogUtil.error(activity, "只支持邮箱注册用户的操作");
                break;
            case ServerError.ILLEGAL_EMAIL:
                DialogUtil.error(activity, "邮箱格式错误");
                break;
            default:
                DialogUtil.error(activity, "服务器异常，请稍后再试");
        }
    }

    /**
     * 上传头像过程返回码
     */
    public static void upLoadHead(int code, Activity activity) {
        switch (code) {
            // Code 106 marks an operation the account type does not support. Here it says
            // third-party accounts can't change their avatar; the nickname, like and comment
            // removal handlers give their own wording for the same value.
            case 106:
                DialogUtil.error(activity, "第三方账号不支持头像更新");
                break;
            case ServerError.UPLOAD_HEAD_FAILED:
                DialogUtil.error(activity, "上传头像失败");
                break;
            default:
                DialogUtil.error(activity, "服务器异常，请稍后再试");
        }
    }

    /**
     * 修改昵称
     */
    public static void upDateNickName(int code, Activity activity) {
        switch (code) {
            case 106:
                DialogUtil.error(activity, "第三方账号不支持昵称更新");
                break;
            default:
                DialogUtil.error(activity, "服务器异常，请稍后再试");
        }
    }

    /**
     * 邮箱修改返回码捕获
     */
    public static void upDateMail(int code, Activity activity) {
        switch (code) {
            case 126:
                DialogUtil.error(activity, "已被使用的邮箱地址");
                break;
            case ServerError.ILLEGAL_EMAIL:
                DialogUtil.error(activity, "不正确的邮箱地址");
                break;
            default:
                DialogUtil.error(activity, "服务器异常，请稍后再试");
        }
    }

    /**
     * 第三方登录返回码
     */
    public static void loginPlarformErrorCatch(int code, Activity activity) {
        switch (code) {
            case ServerError.THIRD_NOT_FOUND:
                // Before the dialog, the shared login record is wiped: head URL and nickname
                // become empty strings, openid becomes null, and source and platform become 0. The
                // stored username and password are also nulled, so code that reads
                // ApplicationDataController afterwards finds no third-party identity or saved
                // credentials.
                ApplicationDataController.getApplicationData.userLogin.setHeadurl("");
                ApplicationDataController.getApplicationData.userLogin.setNickname("");
                ApplicationDataController.getApplicationData.userLogin.setOpenid(null);
                ApplicationDataController.getApplicationData.userLogin.setSource(0);
                ApplicationDataController.getApplicationData.userLogin.setPlatform(0);
                ApplicationDataController.getApplicationData.applicationTemplate.setUserName(null);
                ApplicationDataController.getApplicationData.applicationTemplate.setPassWord(null);
                DialogUtil.error(activity, "不存在的第三方账户，请选择邮箱注册登录");
                break;
            default:
                DialogUtil.error(activity, "服务器异常，请稍后再试");
        }
    }

    /**
     * 删除点赞或评论捕获的错误
     */
    public static void removeMarkComment(int code, Activity activity) {
        switch (code) {
            case 106:
                DialogUtil.error(activity, "本帐号不支持的操作");
                break;
            // 664 is matched only in this handler and 642 only in removeMark. Each message is
            // specific to its removal request.
            case 664:
                DialogUtil.error(activity, "删除失败!");
                break;
            default:
                DialogUtil.error(activity, "服务器异常，请稍后再试");
        }
    }

    /**
     * 删除点赞捕获错误
     */
    public static void removeMark(int code, Activity activity) {
        switch (code) {
            case 106:
                DialogUtil.error(activity, "本帐号不支持的操作");
                break;
            case 642:
                DialogUtil.error(activity, "打卡记录不存在!");
                break;
            default:
                DialogUtil.error(activity, "服务器异常，请稍后再试");
        }
    }
}
