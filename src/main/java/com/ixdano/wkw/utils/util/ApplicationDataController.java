/*
 * Marker interface whose nested interface holds one shared instance of each domain and application
 * data object. Interface fields are implicitly public static final, so each object is created
 * once, when getApplicationData is initialized, and every reference reaches that same instance.
 */
package com.ixdano.wkw.utils.util;

import com.ixdano.wkw.application.ApplicationTemplate;
import com.ixdano.wkw.domain.TestTemplate;
import com.ixdano.wkw.domain.exam.ExamData;
import com.ixdano.wkw.domain.exam.Exams;
import com.ixdano.wkw.domain.submitexamtest.SubmitExam;
import com.ixdano.wkw.domain.user.UserLogin;
import com.ixdano.wkw.domain.words.WordsTemplate;
import com.ixdano.wkw.domain.wordslist.WordsList;

public interface ApplicationDataController {


    interface getApplicationData{

        WordsTemplate wordsTemplate = new WordsTemplate();
        WordsList wordsList = new WordsList();
        SubmitExam submitExam = new SubmitExam();
        ApplicationTemplate applicationTemplate = new ApplicationTemplate();
        ExamData examData = new ExamData();
        Exams exams = new Exams();
        UserLogin userLogin = new UserLogin();
        TestTemplate test = new TestTemplate();

    }


}
