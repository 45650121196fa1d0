/*
 * Defines an immutable event that pairs an integer id for the kind of event with an arbitrary
 * payload object. It also holds the id constants, numbered consecutively from 1001 to 1046 with no
 * repeats. Nothing here ties an id to a payload type, so whoever handles an event must know which
 * type data holds for each messageid before casting it.
 */
package com.ixdano.wkw.utils.event;

/**
 * 通用消息事件类
 */

public class MessageEvent {
    /** 消息标志ID */
    public final int messageid;
    /** 消息数据*/
    public final Object data;

    /** 关闭 Activity */
    public static final int MESSAGE_CLOSE_ACTIVITY = 1001;
    /** 增加书本 */
    public static final int MESSAGE_ADD_BOOK = 1002;
    /** 删除书本 */
    public static final int MESSAGE_DEL_BOOK = 1003;
    /** 增加目标 */
    public static final int MESSAGE_ADD_TARGET = 1004;
    /** 更新用户信息（昵称、头像） */
    public static final int MESSAGE_UPDATE_PROFILE = 1005;
    /** 弹出 Toast 提示 */
    public static final int MESSAGE_SHOW_TOAST = 1006;
    /** 更新昵称 */
    public static final int MESSAGE_UPDATE_NICKNAME = 1007;
    /** 显示按钮 和 TextView */
    public static final int MESSAGE_SHOW_BUTTON = 1008;
    /** 获取验证码 */
    public static final int MESSAGE_REGCODE = 1009;
    /** 切换 APP title */
    public static final int MESSAGE_CHANGE_TITLE = 1010;
    /** 切换目标 title */
    public static final int MESSAGE_CHANGEAIM_TITLE = 1011;
    /** 刷新 TimeLine */
    public static final int MESSAGE_FLUSH_TIMELINE = 1012;
    /** 刷新 TimeLine */
    public static final int MESSAGE_FLUSH_TIMELINE01 = 1013;
    public static final int MESSAGE_REFRESH_CHART = 1014;
    public static final int MESSAGE_RESPONESE_CHART = 1015;
    /** 小组合并 */
    public static final int MESSAGE_REPLACE_GROUP = 1016;
    /** 刷新小组 */
    public static final int MESSAGE_REFRESH_GROUP = 1017;
    /** 打卡刷新 */
    public static final int MESSAGE_BOOK_CHECKIN = 1018;
    /** 改变打卡状态 */
    public static final int MESSAGE_CHECKIN_CHANGE = 1019;
    /** 搜索小组 */
    public static final int MESSAGE_SEARCH_GROUP = 1020;
    /** 打卡刷新 */
    public static final int MESSAGE_FLASH_TASK = 1021;
    /** 刷新任务打卡状态 */
    public static final int MESSAGE_APPCHECKIN_CHANGE = 1022;
    public static final int MESSAGE_FLASH_TASK_DETAIL = 1023;
    /** 增加App */
    public static final int MESSAGE_ADD_APP = 1024;
    /** 删除App */
    public static final int MESSAGE_DELETE_APP = 1025;
    /** tooltip */
    public static final int MESSAGE_TOOTIPS = 1026;
    /** 动画 */
    public static final int MESSAGE_ANIMATION = 1027;

    /** 书本 */
    public static final int MESSAGE_BOOKADDED = 1028;
    /** 刷新 */
    public static final int MESSAGE_BOOKREFRESH = 1029;
    public static final int MESSAGE_APPADDED = 1030;



    /** Timeline */
    public static final int MESSAGE_TIMELINE = 1031;
    /** Timeline Group*/
    public static final int MESSAGE_TIMELINE_GROUP = 1032;
    /** Timeline Group Freind */
    public static final int MESSAGE_TIMELINE_GROUP_FREND = 1033;
    /** 热度刷新*/
    public static final int MESSAGE_HOTREFRESH = 1034;
    /** 跳转到timeline */
    public static final int MESSAGE_FTIMELINE = 1035;
    /** 跳转到docking */
    public static final int MESSAGE_DFTIMELINE = 1036;
    /** 跳转到dtimeline */
    public static final int MESSAGE_DTIMELINE = 1037;
    public static final int MESSAGE_ADDTARGETS = 1038;
    /** 跳转到timeline */
    public static final int MESSAGE_TIMELINE01 = 1039;
    /** 跳转到timeline */
    public static final int MESSAGE_FTIMELINE01 = 1040;
    /** tooltips */
    public static final int MESSAGE_REFRESHTOOLTIPS = 1041;
    /**
     * The values stay unique and consecutive through 1046, just below. A new id should take 1047
     * onward, because a reused value would make two kinds of event indistinguishable by messageid.
     */
    public static final int MESSAGE_BOOKMAINSELECTION = 1042;
    /** 点赞时间线 */
    public static final int MESSAGE_TIMELINECOMMENT = 1043;
    /** 资源打开*/
    public static final int MESSAGE_RESOURCE = 1044;
    /** Tooltips 资源*/
    public static final int MESSAGE_FIRSTRESOURCE = 1045;
    /** App引导页*/
    public static final int MESSAGE_FIRSTRESOURCES = 1046;

    /**
     * messageid is taken as an Integer and auto-unboxed into the int field, so passing null throws
     * a NullPointerException here. An int argument such as MESSAGE_ADD_BOOK (1002) is boxed at the
     * call and unboxed again.
     */
    public MessageEvent(Integer messageid, Object data) {
        this.messageid = messageid;
        // data is stored as given, null included. Both fields are final, so an event can't be
        // repointed after construction, though the object that data refers to can still change.
        this.data = data;
    }
}
