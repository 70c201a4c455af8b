/*
 * Holds shared constants: numeric codes for question categories, and the string flags that mark
 * whether a mock exam is completed.
 */
package com.ixnevel.mockexam.core.config;

public class MoldTestConfigure {

    public static class QuestionsCategory {
        //选择题
        public static final int CATEGORY_CHOICE = 106;
        //跟读
        public static final int CATEGORY_READ_ALOUD = 160;
        //情景对话
        public static final int CATEGORY_SCENE = 161;
        //口头作文
        public static final int CATEGORY_ORAL = 162;
        public static final int CATEGORY_171 = 171;
        public static final int CATEGORY_174 = 174;
        public static final int CAREGORY_173 = 173;

    }

    /**
     * These are strings because the completed values in the submit call and in
     * MockExamRecordsEntity are strings, so checks against them need equals.
     */
    public static class MockExamCompletedState {
        public static final String STATE_COMPLETED = "1";
        public static final String STATE_NO_COMPLETED = "0";
    }
}
