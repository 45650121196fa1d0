package com.ixdano.wkw.domain.exam;

/**
 * The shared exam data object (ApplicationDataController.getApplicationData.examData). No caller
 * reads or writes a member of it.
 */
public class ExamData {
}
