/*
 * Integer result codes declared as public static final ints, so each is a compile-time constant
 * usable as a switch case and copied into callers when they compile. Changing a value therefore
 * needs the callers rebuilt too.
 */
package com.ixdano.wkw.net;

/**
 * The class has no state or methods and only groups the constants below. Every value is distinct,
 * so a code maps to at most one name.
 */
public class ServerError {

    /**
     * These three negative codes sit well below UNKNOWN and outside every positive range used
     * below.
     */
    public static final int CLIENT_EXCEPTION = -253;
    public static final int CONNECT_EXCEPTION = -254;
    public static final int CONNECT_ERROR = -255;

    /**
     * OK is 0 and UNKNOWN is -1. Codes 1 to 14 form the general group.
     */
    public static final int OK = 0;
    public static final int UNKNOWN = -1;
    public static final int SERVER_EXCEPTION = 1;
    public static final int SERVER_RPC_EXCEPTION = 2;
    public static final int ILLEGAL_PACKAGE = 3;
    public static final int SESSION_ERROR = 4;
    public static final int PARAMETER_ERROR = 11;
    /**
     * METHOD_ERROR (14) is declared before 12 and 13, so declaration order differs from numeric
     * order here. Search by value, not by position.
     */
    public static final int METHOD_ERROR = 14;
    public static final int UNKNOWN_CLIENT_IP = 12;
    public static final int RSA_DECRYPT_FAILED = 13;

    /**
     * The 100s cover accounts and login. 106 and 112 to 120 have no constant, and the mobile code
     * values resume at 131.
     */
    public static final int NOT_LOGIN = 101;
    public static final int PASSWORD_ERROR = 102;
    public static final int ACCOUNT_DUPLICATE = 103;
    public static final int ACCOUNT_NOT_FOUND = 104;
    public static final int ONLY_FOR_MOBILE_ACCOUNT = 105;
    public static final int MOBILE_DUPLICATE = 107;
    public static final int MOBILE_NOT_FOUND = 108;
    public static final int LOGIN_COOLING = 109;
    public static final int MOBILE_EMPTY = 110;
    public static final int MOBILE_BOUND = 111;
    public static final int MOBILECODE_ILLEGAL = 131;
    public static final int MOBILECODE_COOLING = 132;

    /**
     * Codes 151 to 156 cover head uploads, one code per rejection case.
     */
    public static final int UPLOAD_HEAD_FAILED = 151;
    public static final int UPLOAD_HEAD_DATA_TOO_LARGE = 152;
    public static final int UPLOAD_HEAD_SIZE_TOO_LARGE = 153;
    public static final int UPLOAD_HEAD_UNKNOWN_IMAGE_TYPE = 154;
    public static final int UPLOAD_HEAD_DECODE_FAILED = 155;
    public static final int UPLOAD_HEAD_COOLING = 156;

    /**
     * Codes 161 to 163 cover friends, and 171 to 174 cover invites.
     */
    public static final int FRIEND_NOT_EXIST = 161;
    public static final int FRIEND_EXISTED = 162;
    public static final int FRIEND_TO_SELF = 163;
    public static final int INVITE_NOT_EXIST = 171;
    public static final int INVITE_NO_MORE = 172;
    public static final int INVITE_EXPIRED = 173;
    public static final int INVITE_CREATE_FAILED = 174;

    /**
     * Numerically these codes fall between 111 and 131, even though they are declared after the
     * invite codes.
     */
    public static final int THIRD_NOT_FOUND = 121; //第三方登陆账户未找到
    public static final int THIRD_HAD_BOUND_SAME_ACCOUNT = 122; //同一账号第三方已经被绑定过了
    public static final int THIRD_HAD_BOUND_SAME_PLATFORM = 123; //同一平台下账户已经绑定了其他第三方平台
    public static final int THIRD_HAD_BOUND_TO_OTHER = 124; //第三方登陆已经被绑定过了
    public static final int THIRD_FORBID_UNBIND = 125; //第三方登陆账户不允许单独解绑

    /**
     * These codes are out of order: EXAMTYPE_NOT_EXIST (201) is declared after 208, and 207 has no
     * constant.
     */
    public static final int DICT_NOT_EXIST = 202;
    public static final int INTERVAL_NOT_EXIST = 203;
    public static final int EXAM_NOT_EXIST = 204;
    public static final int EXAMSITE_NOT_EXIST = 205;
    public static final int INTERVAL_LEVEL_NOT_EXIST = 206;
    public static final int SCHEDULE_NOT_EXIST = 208;
    public static final int EXAMTYPE_NOT_EXIST = 201;
    public static final int SCHOOL_NOT_EXIST = 209;

    /**
     * Codes 303 to 305 and 307 to 310 have no constant.
     */
    public static final int EXAMTEST_NEVER_SUBMIT = 301;
    public static final int EXAMTEST_REDUCE_EXPECT = 302;
    public static final int LEARNWORD_SUBMIT_EMPTY = 306;
    public static final int EXAM_NOT_FOLLOWING = 311;
    public static final int EXAM_NOT_SET_SITE = 312;
    public static final int EXAM_NEVER_CHECKIN = 313;
    public static final int EXAM_SCORE_NEVER_SET = 314;
    public static final int EXAM_SCORE_DOUBLE_SET = 315;
    public static final int EXAM_SCORE_ILLEGAL = 316;

    /**
     * 221 and 501 are declared here, away from their numeric neighbours. The checklist codes
     * continue the 300s at 331.
     */
    public static final int DICT_WORD_NOT_ENOUGH = 221;
    public static final int PALACE_LEARN_WORD_NOT_ENOUGH = 501;
    public static final int CHECKLIST_NOT_EXIST = 331;
    public static final int CHECKLIST_NOT_END = 332;
    public static final int CHECKLIST_OVER_PERIOD= 333;

    /**
     * Codes 251 to 260 are input validation codes.
     */
    public static final int ILLEGAL_EMAIL = 251;
    public static final int ILLEGAL_MOBILE = 252;
    public static final int ILLEGAL_OPENID = 253;
    public static final int ILLEGAL_PLATFORM = 254;
    public static final int ILLEGAL_SOURCE = 255;
    public static final int ILLEGAL_PASSWORD = 256;
    public static final int NICKNAME_TOO_SHORT = 257;
    public static final int NICKNAME_TOO_LONG = 258;
    public static final int NICKNAME_BLACKED = 259;
    public static final int ILLEGAL_DATE_FORMAT = 260;


    /**
     * Codes 261 to 265 reject over-long text and 266 to 270 reject blacked text, in the same
     * order: title, content, choice, reply, vote.
     */
    public static final int THREAD_TITLE_TOO_LONG = 261;
    public static final int THREAD_CONTENT_TOO_LONG = 262;
    public static final int THREAD_CHOICE_TOO_LONG = 263;
    public static final int REPLY_TOO_LONG = 264;
    public static final int VOTE_TOO_LONG = 265;
    public static final int THREAD_TITLE_BLACKED = 266;
    public static final int THREAD_CONTENT_BLACKED = 267;
    public static final int THREAD_CHOICE_BLACKED = 268;
    public static final int REPLY_BLACKED = 269;
    public static final int VOTE_BLACKED = 270;
    public static final int THREAD_CHOICE_ID_ERROR = 271;

    /**
     * Codes 409 and 410 have no constant before the vote codes.
     */
    public static final int ILLEGAL_FORUM_ID = 401;
    public static final int THREAD_NOT_FOUND = 402;
    public static final int REPLY_NOT_FOUND = 403;
    public static final int VOTE_NOT_FOUND = 404;
    public static final int THREAD_NOT_OWNER = 405;
    public static final int REPLY_NOT_OWNER = 406;
    public static final int THREAD_COOLING = 407;
    public static final int REPLY_COOLING = 408;
    public static final int VOTE_DOUBLE_SUBMIT = 411;
    public static final int VOTE_CHOICE_ILLEGAL = 412;



}
