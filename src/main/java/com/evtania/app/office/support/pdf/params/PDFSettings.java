/*
 * Holds the PDF viewer's annotation pen options (packed color, deprecated RGB channels, stroke
 * width) and its mode flags, and moves them in three formats: SharedPreferences keys prefixed
 * "pdf_" through store, restore and clear, an Android Parcel through writeToParcel and the Parcel
 * constructor, and a DataOutputStream/DataInputStream pair through write and read. Each writer and
 * its reader rely on the same field order and the same encoding. viewMode and drawType travel as
 * int codes, while commentType and orientation travel as constant names. restore fills an existing
 * instance and returns it, while read builds a new one.
 */
package com.evtania.app.office.support.pdf.params;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.preference.PreferenceManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * PDF Activity 的设置<br/>
 * Settings of PDFActivity
 */
public class PDFSettings implements Parcelable {

    // 批注线条的颜色，设置此颜色后，下述标识将被废弃
    // Annotation line color. If this color is set, settings in the next
    // paragragh will be ignored.
    private int annotationColor = 0xffff0000;

    // 使用此设置覆盖应用的全局设置
    // Override app settings.
    private boolean overrideAppSettings;

    // 批注线条粗细（默认7.5f）
    // Annotation line width.(default 7.5f)
    private float annotationThickness;

    // 显示上传进度对话框
    // Show up a upload progress dialog.
    private boolean showUploadProgressDialog;

    // 批注笔颜色的RGB表示 开始
    // Color of pen(RGB format).
    @Deprecated
    private int annotationColorRed;
    @Deprecated
    private int annotationColorGreen;
    @Deprecated
    private int annotationColorBlack;
    // 批注笔颜色的RGB表示 结束 -

    // 是否删除本地文件
    // Whether to delete the local file.
    private boolean deleteLocalFile;

    // 阅读模式
    // Read mode.
    @Deprecated
    private boolean readMode;

    // 仅读模式
    // If read only.
    private boolean readOnly;

    // 查阅和批注模式
    // View mode (read or write).
    private PDFViewMode viewMode = PDFViewMode.READ;

    // PDF的文档翻页朝向
    // Page orientation of the viewing document.
    private PDFPageOrientation orientation = PDFPageOrientation.VERTICAL;

    // 批注方案 Use pen to Annotate or Finger to Annotate
    private PDFCommentType commentType = PDFCommentType.DEFAULT;

    // PDF文件上使用笔使用的绘图方法
    // Drawing type to draw on PDF.
    private PDFDrawType drawType = PDFDrawType.DEFAULT;

    /**
     * 构造方法
     */
    public PDFSettings(int annotationColor, float annotationThickness) {
        // Only this constructor starts in WRITE mode; the others keep the READ initializer, and
        // here the three RGB channel fields stay 0.
        super();
        this.annotationColor = annotationColor;
        this.annotationThickness = annotationThickness;
        this.viewMode = PDFViewMode.WRITE;
    }

    /**
     * 构造方法
     */
    public PDFSettings(int annotationColorRed, //
                       int annotationColorGreen, //
                       int annotationColorBlack, //
                       float annotationThickness) {
        // annotationColor keeps its initializer 0xffff0000 and viewMode stays READ; only the three
        // channel fields and the width are assigned.
        super();
        this.annotationColorRed = annotationColorRed;
        this.annotationColorGreen = annotationColorGreen;
        this.annotationColorBlack = annotationColorBlack;
        this.annotationThickness = annotationThickness;
    }

    /**
     * 构造方法
     */
    public PDFSettings(boolean readMode) {
        // Every other field keeps its initializer, so the channels and width are 0 and viewMode is
        // READ; readOnly is left false whatever readMode is given.
        super();
        this.readMode = readMode;
    }

    /**
     * 标准构造方法
     */
    public PDFSettings() {
        // Example: the channels become 252, 34 and 27 with width 7.5, while annotationColor stays
        // 0xffff0000 and viewMode stays READ, because the four-argument constructor sets neither.
        this(252, 34, 27, 7.5f);
    }

    /**
     * 清除已存储的配置
     */
    public static void clear(Context context) {
        // Removes the same fourteen keys that store writes, so a later restore falls back to its
        // own defaults for every field. apply() changes the in-memory preferences at once and
        // writes to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit()//
                .remove("pdf_annotationColorRed")//
                .remove("pdf_annotationColorGreen")//
                .remove("pdf_annotationColorBlack")//
                .remove("pdf_annotationColor")//
                .remove("pdf_annotationThickness")//
                .remove("pdf_deleteLocalFile")//
                .remove("pdf_ShowUploadProgressDialog")//
                .remove("pdf_overrideAppSettings")//
                .remove("pdf_commentPlan")//
                .remove("pdf_drawType")//
                .remove("pdf_orientation")//
                .remove("pdf_viewMode")//
                .remove("pdf_readMode")//
                .remove("pdf_readOnly")//
                .apply();
    }

    /**
     * 存储（调用apply()异步提交）
     */
    public void store(Context context) {
        // Each key here must be decoded the same way in restore: ints for viewMode and drawType
        // codes, strings for the commentType and orientation names. All four enum fields must be
        // non-null, since getValue() or name() is called on each.
        PreferenceManager.getDefaultSharedPreferences(context).edit()//
                .putInt("pdf_annotationColorRed", getAnnotationColorRed())//
                .putInt("pdf_annotationColorGreen", getAnnotationColorGreen())//
                .putInt("pdf_annotationColorBlack", getAnnotationColorBlack())//
                .putInt("pdf_annotationColor", getAnnotationColor())//
                .putFloat("pdf_annotationThickness", getAnnotationThickness())//
                .putInt("pdf_viewMode", getViewMode().getValue())//
                .putString("pdf_commentPlan", getCommentType().name())//
                .putInt("pdf_drawType", getDrawType().getValue())//
                .putString("pdf_orientation", getOrientation().name())//
                .putBoolean("pdf_readMode", isReadMode())//
                .putBoolean("pdf_readOnly", isReadOnly())//
                .putBoolean("pdf_deleteLocalFile", isDeleteLocalFile())//
                .putBoolean("pdf_ShowUploadProgressDialog", isShowUploadProgressDialog())//
                .putBoolean("pdf_overrideAppSettings", isOverrideAppSettings())//
                .apply();
    }

    /**
     * 从存储中读取配置到当前对象
     */
    public PDFSettings restore(Context context) {
        // Fields are assigned directly rather than through the setters, so readMode and readOnly
        // come back exactly as stored and the clearing in setViewMode does not run.
        SharedPreferences perferences = PreferenceManager.getDefaultSharedPreferences(context);
        annotationColorRed = perferences.getInt("pdf_annotationColorRed", 0);
        annotationColorGreen = perferences.getInt("pdf_annotationColorGreen", 0);
        annotationColorBlack = perferences.getInt("pdf_annotationColorBlack", 0);
        // These defaults differ from the initializers and constructors: with nothing stored, the
        // color becomes opaque black 0xFF000000 and the width 8.5 rather than 0xffff0000 and 7.5.
        annotationColor = perferences.getInt("pdf_annotationColor", 0xFF000000);
        annotationThickness = perferences.getFloat("pdf_annotationThickness", 8.5f);
        showUploadProgressDialog = perferences.getBoolean("pdf_ShowUploadProgressDialog", false);
        overrideAppSettings = perferences.getBoolean("pdf_overrideAppSettings", false);
        deleteLocalFile = perferences.getBoolean("pdf_deleteLocalFile", false);
        // A missing key gives 1, which fromValue turns into WRITE; any stored code other than 1
        // yields READ.
        int mode = perferences.getInt("pdf_viewMode", 1);
        this.viewMode = PDFViewMode.fromValue(mode);
        // With no stored value the comment type becomes USE_FINGER, not the DEFAULT initializer;
        // valueOf throws IllegalArgumentException for a stored string that is not a constant name.
        String annotationPlan = perferences.getString("pdf_commentPlan", "USE_FINGER");
        this.commentType = PDFCommentType.valueOf(annotationPlan);
        // 1 is the code of DEFAULT; a stored 2 gives SIM and every other number gives DEFAULT.
        int drawTypeValue = perferences.getInt("pdf_drawType", 1);
        this.drawType = PDFDrawType.fromValue(drawTypeValue);
        this.readMode = perferences.getBoolean("pdf_readMode", false);
        this.readOnly = perferences.getBoolean("pdf_readOnly", false);
        // valueOf is used here rather than PDFPageOrientation.fromName, so an unknown stored name
        // throws IllegalArgumentException instead of falling back to VERTICAL.
        String orient = perferences.getString("pdf_orientation", PDFPageOrientation.VERTICAL.name());
        this.orientation = PDFPageOrientation.valueOf(orient);
        // Returning this lets a caller construct, restore and use the settings in one expression.
        return this;
    }

    /**
     * 获取批注线条颜色
     */
    @Deprecated
    public int getColor() {
        return annotationColor;
    }

    /**
     * 获取批注线条颜色
     */
    public int getAnnotationColor() {
        return annotationColor;
    }

    /**
     * 设置批注线条颜色
     */
    public void setAnnotationColor(int color) {
        this.annotationColor = color;
    }

    /**
     * 获取批注线条颜色的R通道
     */
    @Deprecated
    public int getAnnotationColorRed() {
        // The channel values are stored and serialized next to annotationColor, but nothing in
        // this class combines them into it.
        return annotationColorRed;
    }

    /**
     * 设置批注线条颜色的R通道
     */
    @Deprecated
    public void setAnnotationColorRed(int annotationColorRed) {
        this.annotationColorRed = annotationColorRed;
    }

    /**
     * 获取批注线条颜色的G通道
     */
    @Deprecated
    public int getAnnotationColorGreen() {
        return annotationColorGreen;
    }

    /**
     * 设置批注线条颜色的G通道
     */
    @Deprecated
    public void setAnnotationColorGreen(int annotationColorGreen) {
        this.annotationColorGreen = annotationColorGreen;
    }

    /**
     * 获取批注线条颜色的B通道
     */
    @Deprecated
    public int getAnnotationColorBlack() {
        return annotationColorBlack;
    }

    /**
     * 设置批注线条颜色的B通道
     */
    @Deprecated
    public void setAnnotationColorBlack(int annotationColorBlack) {
        this.annotationColorBlack = annotationColorBlack;
    }

    /**
     * 获取批注线条笔画宽度
     */
    public float getAnnotationThickness() {
        return annotationThickness;
    }

    /**
     * 设置批注线条笔画宽度
     */
    public void setAnnotationThickness(float annotationThickness) {
        this.annotationThickness = annotationThickness;
    }

    /**
     * 是否删除本地文件
     */
    public boolean isDeleteLocalFile() {
        return deleteLocalFile;
    }

    /**
     * 设置是否删除本地文件
     */
    public void setDeleteLocalFile(boolean deleteLocalFile) {
        this.deleteLocalFile = deleteLocalFile;
    }

    /**
     * 是否处于阅读模式
     */
    @Deprecated
    public boolean isReadMode() {
        return readMode;
    }

    /**
     * 设置是否处于阅读模式
     */
    @Deprecated
    public void setReadMode(boolean readMode) {
        this.readMode = readMode;
    }

    public PDFViewMode getViewMode() {
        return viewMode;
    }

    public void setViewMode(PDFViewMode viewMode) {
        this.viewMode = viewMode;
        // Entering WRITE clears both read flags, while setReadOnly sets readMode along with
        // readOnly; the two setters do not mirror each other.
        if (viewMode == PDFViewMode.WRITE) {
            readMode = false;
            readOnly = false;
        }
    }

    public PDFCommentType getCommentType() {
        return commentType;
    }

    /**
     * Null is replaced by DEFAULT, which keeps commentType non-null for store and the two
     * serializers that call name() on it.
     */
    public void setCommentType(PDFCommentType commentType) {
        this.commentType = (commentType != null ? commentType : PDFCommentType.DEFAULT);
    }

    public PDFDrawType getDrawType() {
        return drawType;
    }

    /**
     * drawType has to stay non-null, since store, writeToParcel and write all call getValue() on
     * it.
     */
    public void setDrawType(PDFDrawType drawType) {
        this.drawType = drawType;
    }

    /**
     * 是否仅读模式
     */
    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * 设置仅读模式
     */
    public void setReadOnly(boolean readOnly) {
        // Unlike setViewMode(WRITE), this leaves viewMode unchanged, so readOnly true can sit
        // alongside WRITE.
        this.readOnly = readOnly;
        this.readMode = readOnly;
    }

    /**
     * 使用全局配置覆盖PDF设置
     */
    public boolean isOverrideAppSettings() {
        return overrideAppSettings;
    }

    /**
     * 使用全局配置覆盖PDF设置
     */
    public void setOverrideAppSettings(boolean overrideAppSettings) {
        this.overrideAppSettings = overrideAppSettings;
    }

    /**
     * 显示PDF上传
     */
    public boolean isShowUploadProgressDialog() {
        return showUploadProgressDialog;
    }

    /**
     * 显示PDF上传
     */
    public void setShowUploadProgressDialog(boolean showUploadProgressDialog) {
        this.showUploadProgressDialog = showUploadProgressDialog;
    }

    /**
     * PDF页面方向 （横向或者纵向）
     */
    public PDFPageOrientation getOrientation() {
        return orientation;
    }

    /**
     * PDF页面方向（横向或者纵向）
     */
    public void setOrientation(PDFPageOrientation orientation) {
        // orientation has to stay non-null, since store, writeToParcel and write all call name()
        // on it.
        this.orientation = orientation;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor exactly: four ints, one float, five flag
        // bytes, then the mode int, comment name, draw int and orientation name.
        dest.writeInt(this.annotationColorRed);
        dest.writeInt(this.annotationColorGreen);
        dest.writeInt(this.annotationColorBlack);
        dest.writeInt(this.annotationColor);
        dest.writeFloat(this.annotationThickness);
        // Each boolean is written as one byte, 1 or 0, and the reader treats any nonzero byte as
        // true.
        dest.writeByte(this.readMode ? (byte) 1 : (byte) 0);
        dest.writeByte(this.readOnly ? (byte) 1 : (byte) 0);
        dest.writeByte(this.deleteLocalFile ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showUploadProgressDialog ? (byte) 1 : (byte) 0);
        dest.writeByte(this.overrideAppSettings ? (byte) 1 : (byte) 0);
        dest.writeInt(viewMode.getValue());
        dest.writeString(commentType.name());
        dest.writeInt(drawType.getValue());
        dest.writeString(orientation.name());
    }

    @Override
    public String toString() {
        // readMode and the three deprecated channel fields are not included.
        return "PDFSettings{" + "readOnly=" + readOnly + ", deleteLocalFile=" + deleteLocalFile + ", viewMode=" + viewMode + ", orientation=" + orientation + ", commentType=" +
                commentType + ", drawType=" + drawType + ", showUploadProgressDialog=" + showUploadProgressDialog + ", overrideAppSettings=" + overrideAppSettings + ", " +
                "annotationThickness=" + annotationThickness + ", annotationColor=" + annotationColor + '}';
    }

    /**
     * Reads in the exact order writeToParcel wrote, overwriting every field, so the field
     * initializers do not survive.
     */
    protected PDFSettings(Parcel in) {
        this.annotationColorRed = in.readInt();
        this.annotationColorGreen = in.readInt();
        this.annotationColorBlack = in.readInt();
        this.annotationColor = in.readInt();
        this.annotationThickness = in.readFloat();
        this.readMode = in.readByte() != 0;
        this.readOnly = in.readByte() != 0;
        this.deleteLocalFile = in.readByte() != 0;
        this.showUploadProgressDialog = in.readByte() != 0;
        this.overrideAppSettings = in.readByte() != 0;
        this.viewMode = PDFViewMode.fromValue(in.readInt());
        // valueOf decodes the names written by writeToParcel and throws IllegalArgumentException
        // for a name that is not a constant.
        this.commentType = PDFCommentType.valueOf(in.readString());
        this.drawType = PDFDrawType.fromValue(in.readInt());
        this.orientation = PDFPageOrientation.valueOf(in.readString());
    }

    /**
     * The Parcelable contract requires this static field, which Android looks up by name to
     * rebuild instances from a Parcel.
     */
    public static final Creator<PDFSettings> CREATOR = new Creator<PDFSettings>() {

        @Override
        public PDFSettings createFromParcel(Parcel source) {
            return new PDFSettings(source);
        }

        @Override
        public PDFSettings[] newArray(int size) {
            return new PDFSettings[size];
        }
    };

    /**
     * Same layout as writeToParcel, but strings go through writeUTF as length-prefixed modified
     * UTF-8, so read() can decode the bytes from any DataInputStream without a Parcel.
     */
    public void write(DataOutputStream dest) throws IOException {
        dest.writeInt(this.annotationColorRed);
        dest.writeInt(this.annotationColorGreen);
        dest.writeInt(this.annotationColorBlack);
        dest.writeInt(this.annotationColor);
        dest.writeFloat(this.annotationThickness);
        dest.writeByte(this.readMode ? (byte) 1 : (byte) 0);
        dest.writeByte(this.readOnly ? (byte) 1 : (byte) 0);
        dest.writeByte(this.deleteLocalFile ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showUploadProgressDialog ? (byte) 1 : (byte) 0);
        dest.writeByte(this.overrideAppSettings ? (byte) 1 : (byte) 0);
        dest.writeInt(viewMode.getValue());
        dest.writeUTF(commentType.name());
        dest.writeInt(drawType.getValue());
        dest.writeUTF(orientation.name());
    }

    /**
     * Starts from the no-argument constructor and then overwrites all fourteen fields in the order
     * write used, so none of that constructor's values survive; a stream that ends early makes
     * DataInputStream throw EOFException.
     */
    public static PDFSettings read(DataInputStream in) throws IOException {
        PDFSettings settings = new PDFSettings();
        settings.annotationColorRed = in.readInt();
        settings.annotationColorGreen = in.readInt();
        settings.annotationColorBlack = in.readInt();
        settings.annotationColor = in.readInt();
        settings.annotationThickness = in.readFloat();
        settings.readMode = in.readByte() != 0;
        settings.readOnly = in.readByte() != 0;
        settings.deleteLocalFile = in.readByte() != 0;
        settings.showUploadProgressDialog = in.readByte() != 0;
        settings.overrideAppSettings = in.readByte() != 0;
        settings.viewMode = PDFViewMode.fromValue(in.readInt());
        // readUTF pairs with the writeUTF call in write; valueOf throws IllegalArgumentException
        // for a name that is not a constant.
        settings.commentType = PDFCommentType.valueOf(in.readUTF());
        settings.drawType = PDFDrawType.fromValue(in.readInt());
        settings.orientation = PDFPageOrientation.valueOf(in.readUTF());
        return settings;
    }
}
