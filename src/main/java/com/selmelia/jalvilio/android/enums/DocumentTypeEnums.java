/*
 * Turns a file extension into a document type code 0 to 5, then turns that code into an icon
 * resource, a small icon, a dotted extension or an enum constant. Each lookup sends unmatched
 * codes to a default: UNKNOWN, icon_other, an empty extension, or the xls small icon.
 */
package com.selmelia.jalvilio.android.enums;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;

public enum DocumentTypeEnums {
    UNKNOWN(0),    
    DOC(1), 
    XLS(2), 
    PPT(3), 
    PDF(4), 
    TXT(5); 
    
    public int getValue(){
        return value;
    }
    /**
     * These carry a leading dot, so a base name plus getTypeExt(1) gives a name ending in ".doc".
     */
    private static String DOC_EXT=".doc";
    private static String XLS_EXT=".xls";
    private static String PPT_EXT=".ppt";
    private static String PDF_EXT=".pdf";
    private static String TXT_EXT=".txt";
    private static String UNKNOWN_EXT="";
    
    private int value =0;
    DocumentTypeEnums(int type){
        value = type;
    }
    
    public static int getTypeImage(int type){
        switch (type) {
        case 1:
            return R.drawable.icon_doc;
        case 2:
            return R.drawable.icon_xls;
        case 3:
            return R.drawable.icon_ppt;
        case 4:
            return R.drawable.icon_pdf;
        case 5:
            return R.drawable.icon_txt;
        default:
            return R.drawable.icon_other;
        }
    }
    
    /**
     * Expects the extension without its dot and compares after lowercasing: "DOCX" gives 1, but
     * ".doc" and "docm" give 0. When Validators.isEmpty reports the input empty, the result stays
     * 0.
     */
    public static int getType(String extName){
        int type = 0;
        if(!Validators.isEmpty(extName)){
        String ext = extName.toLowerCase();
            if(ext.equals("doc") || ext.equals("docx")){
                type = 1;
            }else if(ext.equals("xls") || ext.equals("xlsx")){
                type = 2;
            }else if(ext.equals("ppt") || ext.equals("pptx")){
                type = 3;
            }else if(ext.equals("pdf")){
                type = 4;
            }else if(ext.equals("txt")){
                type = 5;
            }
        }
        return type;
    }
    
    /**
     * There is no case 2, so XLS and every unmatched code, 0 included, share the xls small icon.
     */
    public static int getTypeSmallImage(int type){
        switch (type) {
        case 1:
            return R.drawable.icon_doc_s;
        case 3:
            return R.drawable.icon_ppt_s;
        case 4:
            return R.drawable.icon_pdf_s;
        case 5:
            return R.drawable.icon_txt_s;
        default:
            return R.drawable.icon_xls_s;
        }
    }
    
    public static DocumentTypeEnums valueOf(int type){
        switch (type) {
        case 1:
            return DOC;
        case 2:
            return XLS;
        case 3:
            return PPT;
        case 4:
            return PDF;
        case 5:
            return TXT;
        default:
            return UNKNOWN;
        }
    }
    
    /**
     * Only the short form comes back: getType("xlsx") is 2, and getTypeExt(2) is ".xls".
     */
    public static String getTypeExt(int type){
        switch (type) {
        case 1:
            return DOC_EXT;
        case 2:
            return XLS_EXT;
        case 3:
            return PPT_EXT;
        case 4:
            return PDF_EXT;
        case 5:
            return TXT_EXT;
        default:
            return UNKNOWN_EXT;
        }
    }
}
