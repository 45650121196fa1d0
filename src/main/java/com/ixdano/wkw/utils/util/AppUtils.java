/*
 * Static helpers that turn numeric exam-type and score-level codes into display text, plus one
 * that builds a version label from the installed package info. The Exam_Type constants are the
 * codes that both lookup methods test against.
 */
package com.ixdano.wkw.utils.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixdano.wkw.R;

public class AppUtils {

    /**
     * This interface only holds int constants, whose fields are implicitly public static final; 0
     * means no exam has been chosen.
     */
    public interface Exam_Type {

        int ExamTypeNA = 0;

        //考试类型ID
        int ExamTypeSAT=1;
        int ExamTypeTOEFL=2;
        int ExamTypeCET4 = 3;
        int ExamTypeCET6 = 4;
        int ExamTypeGao = 5;
        int ExamTypeZhong = 6;
        int ExamTypeIELTS = 7;
        int ExamTypeTEM4 = 8;
        int ExamTypeTEM8 = 9;
    }

    /**
     * Returns the Chinese exam label for a type code; 0 and any unlisted code both fall through to
     * the default prompt text.
     */
    public static String getExamNameByType(int type) {

        String examString;

        switch (type) {
            case Exam_Type.ExamTypeSAT:
                examString = "SAT考试";
                break;
            case Exam_Type.ExamTypeTOEFL:
                examString = "TOEFL考试";
                break;
            case Exam_Type.ExamTypeCET4:
                examString = "四级考试";
                break;
            case Exam_Type.ExamTypeCET6:
                examString = "六级考试";
                break;
            case Exam_Type.ExamTypeGao:
                examString = "高考考试";
                break;
            case Exam_Type.ExamTypeZhong:
                examString = "中考考试";
                break;
            case Exam_Type.ExamTypeIELTS:
                examString = "雅思考试";
                break;
            case Exam_Type.ExamTypeTEM4:
                examString = "专四考试";
                break;
            case Exam_Type.ExamTypeTEM8:
                examString = "专八考试";
                break;

            default:
                examString = "选择考试";
                break;

        }

        return examString;

    }


    /**
     * Maps a level index that starts at 1 to a score band for the given exam. The band counts
     * differ: SAT, Gao and IELTS have 7, Zhong 6, TOEFL 5, TEM4/TEM8 4 and CET4/CET6 3. For
     * example, examType 2 (TOEFL) with level 3 returns 90-100, while level 6 for the same exam
     * returns the empty string.
     */
    public static String getLevelString(int examType,int level){

        // Stays empty when no branch matches, which covers level 0 or below, levels past an exam's
        // last band, ExamTypeNA and unknown types.
        String levelString = "";

        if (examType == Exam_Type.ExamTypeSAT){

            if (level == 1) {
                levelString = "<1800";
            }else if (level == 2) {
                levelString = "1800-1900";
            }else if (level == 3) {
                levelString = "1900-2000";
            }else if (level == 4) {
                levelString = "2000-2100";
            }else if (level == 5){
                levelString = "2100-2200";
            }else if (level == 6) {
                levelString = "2200-2300";
            }else if (level == 7) {
                levelString = "2300-2400";
            }


        }else if (examType == Exam_Type.ExamTypeGao){

            if (level == 1) {
                levelString = "<90";
            }else if (level == 2) {
                levelString = "90-100";
            }else if (level == 3) {
                levelString = "100-110";
            }else if (level == 4) {
                levelString = "110-120";
            }else if (level == 5){
                levelString = "120-130";
            }else if (level == 6) {
                levelString = "130-140";
            }else if (level == 7) {
                levelString = "140-150";
            }

        }else if (examType == Exam_Type.ExamTypeTOEFL){

            if (level == 1) {
                levelString = "<80";
            }else if (level == 2) {
                levelString = "80-90";
            }else if (level == 3) {
                levelString = "90-100";
            }else if (level == 4) {
                levelString = "100-110";
            }else if (level == 5){
                levelString = "110-120";
            }

        }else if (examType == Exam_Type.ExamTypeIELTS){

            if (level == 1) {
                levelString = "<6";
            }else if (level == 2) {
                levelString = "6-6.5";
            }else if (level == 3) {
                levelString = "6.5-7";
            }else if (level == 4) {
                levelString = "7-7.5";
            }else if (level == 5){
                levelString = "7.5-8";
            }else if (level == 6) {
                levelString = "8-8.5";
            }else if (level == 7) {
                levelString = "8.5-9";
            }

        }else if (examType == Exam_Type.ExamTypeCET4 || examType == Exam_Type.ExamTypeCET6){

            if (level == 1) {
                levelString = "<425";
            }else if (level == 2) {
                levelString = "425-550";
            }else if (level == 3) {
                levelString = "550-710";
            }

        }else if (examType == Exam_Type.ExamTypeTEM4 || examType == Exam_Type.ExamTypeTEM8){

            if (level == 1) {
                levelString = "<60";
            }else if (level == 2) {
                levelString = "60-70";
            }else if (level == 3) {
                levelString = "70-80";
            }else if (level == 4) {
                levelString = "80-100";
            }

        }else if (examType == Exam_Type.ExamTypeZhong){

            if (level == 1) {
                levelString = "<100";
            }else if (level == 2) {
                levelString = "100-110";
            }else if (level == 3) {
                levelString = "110-120";
            }else if (level == 4) {
                levelString = "120-130";
            }else if (level == 5){
                levelString = "130-140";
            }else if (level == 6) {
                levelString = "140-150";
            }


        }

        return levelString;
    }


    // 获取当前版本
    public static String getVersion(Context context) {

        try {
            PackageManager packageManager = context.getPackageManager();
            // Flag 0 asks for no extra package data, since only versionName and versionCode are
            // read.
            PackageInfo packInfo = packageManager.getPackageInfo(context
                    .getPackageName(), 0);
            String version = packInfo.versionName;

            int versionCode = packInfo.versionCode;

            return context.getString(R.string.version_name) + " " + version + "." + versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


}
