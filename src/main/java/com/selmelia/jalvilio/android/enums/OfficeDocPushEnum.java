/*
 * Describes each office-document push type: its W code, a Chinese label, the list activity and the
 * detail activity that go with it. Three kinds of code are in play: push codes such as W0502,
 * document-type strings such as "2", and module strings. The static methods convert between them,
 * with CUSTOM as the fallback for anything unrecognised. A push code can go through
 * getOfficeDocType to a document type, which getDocEnum and getNum then turn into a constant or an
 * index.
 */
package com.selmelia.jalvilio.android.enums;

import com.selmelia.jalvilio.android.activity.officedoc.OfficeDocDetailActivity;
import com.selmelia.jalvilio.android.workFragment.WorkDispatchActivity;
import com.selmelia.jalvilio.android.workFragment.WorkMainActivity;

public enum OfficeDocPushEnum {
    
    /**
     * 发文待处理 0401
     */
    OFFICE_DOC_SEND {
        @Override
        public String getValue() {
            return "W0401";
        }
        
        public String getDescribe() {
            return DOC_SEND_NAME;
        }
        
        // Only this constant lists in WorkDispatchActivity. The other known types use
        // WorkMainActivity, and CUSTOM has none.
        public Class getListClassName() {
            return WorkDispatchActivity.class;
        }
        
        // Every known type returns OfficeDocDetailActivity for its detail view.
        @Override
        public Class getClassName() {
            return OfficeDocDetailActivity.class;
        }
    },

    //@formatter:off
    /**
     * 收文督办 0501
     */
    OFFICE_DOC_SUPERVISE {
        @Override
        public String getValue() {
            return "W0501";
        }
        
        public String getDescribe() {
            return DOC_SUPERVISE_NAME;
        }
        public Class getListClassName() {
            return WorkMainActivity.class;
        }
        @Override
        public Class getClassName() {
            return OfficeDocDetailActivity.class;
        }
    },
       
    /**
     * 收文阅办 0502
     */
    OFFICE_DOC_READ {
        @Override
        public String getValue() {
            return "W0502";
        }
        
        public String getDescribe() {
            return DOC_READ_NAME;
        }
        
        public Class getListClassName() {
            return WorkMainActivity.class;
        }
        @Override
        public Class getClassName() {
            return OfficeDocDetailActivity.class;
        }
    },
    
    /**
     * 收文签收
     */
    OFFICE_DOC_SIGN {
        @Override
        public String getValue() {
            return "W0503";
        }
        
        public String getDescribe() {
            return DOC_SIGN_NAME;
        }
        
        public Class getListClassName() {
            return WorkMainActivity.class;
        }
        @Override
        public Class getClassName() {
            return OfficeDocDetailActivity.class;
        }
    },
    /**
     * 收文转发
     */
    OFFICE_DOC_FORWARD {
        @Override
        public String getValue() {
            return "W0504";
        }
        
        public String getDescribe() {
            return DOC_FORWARD_NAME;
        }
        
        
        public Class getListClassName() {
            return WorkMainActivity.class;
        }
        @Override
        public Class getClassName() {
            return OfficeDocDetailActivity.class;
        }
    },

    /**收文传阅 W0505*/
    OFFICE_DOC_CIRCULATION{
        @Override
        public String getValue() {
            return "W0505";
        }

        @Override
        public String getDescribe() {
            return DOC_CIRCULATION_NAME;
        }

        public Class getListClassName() {
            return WorkMainActivity.class;
        }
        @Override
        public Class getClassName() {
            return OfficeDocDetailActivity.class;
        }
    },

    /**
     * 未知类型
     */
    CUSTOM {
        // Fallback for unmatched codes. Both activity getters return null here, so callers must
        // check them before use.
        @Override
        public String getValue() {
            return "-1";
        }
        
        public String getDescribe() {
            return CUSTOM_NAME;
        }
        public Class getListClassName() {
            return null;
        }
        @Override
        public Class getClassName() {
            return null;
        }
    }; //@formatter:on
    
    private final static String CUSTOM_NAME = "未知";
    private final static String DOC_SEND_NAME = "发文待处理";
    private final static String DOC_SUPERVISE_NAME = "收文督办";
    private final static String DOC_READ_NAME = "收文阅办";
    private final static String DOC_SIGN_NAME = "收文签收";
    private final static String DOC_FORWARD_NAME = "收文转发";
    private final static String DOC_CIRCULATION_NAME = "收文传阅";
    
    public abstract String getValue();
    
    public abstract String getDescribe();
    
    /**
     * Per-constant activity classes. Both getters return null only for CUSTOM.
     */
    public abstract Class getListClassName();
    public abstract Class getClassName();
    /**
     * Resolves a push code to its constant. Unmatched strings, including CUSTOM's own "-1", fall
     * to default and give CUSTOM, so the result is never null. A null argument throws
     * NullPointerException.
     */
    public static OfficeDocPushEnum getOfficeDocPushEnum(String value) {
        switch (value) {
            case "W0401":
                return OFFICE_DOC_SEND;
            case "W0501":
                return OFFICE_DOC_SUPERVISE;
            case "W0502":
                return OFFICE_DOC_READ;
            case "W0503":
                return OFFICE_DOC_SIGN;
            case "W0504":
                return OFFICE_DOC_FORWARD;
            case "W0505":
                return OFFICE_DOC_CIRCULATION;
            default:
                return CUSTOM;
        }
    }
    
    /**
     * Resolves a document-type string to a constant and is the inverse of getOfficeDocType, e.g.
     * getOfficeDocType("W0503") gives "0" and getDocEnum("0") gives OFFICE_DOC_SIGN. Anything
     * else, including the empty string that getOfficeDocType returns for unknown codes, gives
     * CUSTOM.
     */
    public static OfficeDocPushEnum getDocEnum(String value) {
        switch (value) {
            case "1":
                return OFFICE_DOC_SEND;
            case "3":
                return OFFICE_DOC_SUPERVISE;
            case "2":
                return OFFICE_DOC_READ;
            case "0":
                return OFFICE_DOC_SIGN;
            case "7":
                return OFFICE_DOC_FORWARD;
            case "9":
                return OFFICE_DOC_CIRCULATION;
            default:
                return CUSTOM;
        }
    }
    
    /**
     * Turns a document-type string into an index from 0 to 4, or -1 when unmatched. Types "1" and
     * "3" share index 0, so an index cannot be mapped back to one type. For example,
     * getNum(getOfficeDocType("W0504")) = getNum("7") = 3.
     */
    public static int getNum(String officeDocType) {
        int picId;
        
        switch (officeDocType) {
            case "1": //发文待处理
            case "3": //督办
                picId = 0;
                break;
            case "2":
                picId = 1; //阅办
                break;
            case "0":
                picId = 2; //签收
                break;
            case "7":
                picId = 3; //转发
                break;
            case "9":
                picId = 4; //传阅
                break;
            default:
                picId = -1; //未知
                break;
        }
        
        return picId;
        
    }
    
    /**
     * Converts a push code to its document-type string, using the same pairs that getDocEnum
     * reverses. Unknown codes give an empty string.
     */
    public static String getOfficeDocType(String custom) {
        String docType;
        switch (custom) {
            case "W0401":
                docType = "1";
                break;
            case "W0501":
                docType = "3";
                break;
            case "W0502":
                docType = "2";
                break;
            case "W0503":
                docType = "0";
                break;
            case "W0504":
                docType = "7";
                break;
            case "W0505":
                docType = "9";
                break;
            default:
                docType = "";
                break;
        }
        return docType;
        
    }
    
    /**
     * Converts a push code to a module string. It agrees with getOfficeDocType for W0401, W0501
     * and W0502 but differs for the rest: W0503 gives "4" here against "0" there, W0504 gives "5"
     * against "7", and W0505 gives "6" against "9". Unknown codes give an empty string.
     */
    public static String getOfficeDocModule(String custom) {
        String docType;
        switch (custom) {
            case "W0401":
                docType = "1";
                break;
            case "W0501":
                docType = "3";
                break;
            case "W0502":
                docType = "2";
                break;
            case "W0503":
                docType = "4";
                break;
            case "W0504":
                docType = "5";
                break;
            case "W0505":
                docType = "6";
                break;
            default:
                docType = "";
                break;
        }
        return docType;
        
    }
    
}
