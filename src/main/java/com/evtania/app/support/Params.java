package com.evtania.app.support;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Options of one document request: where the document is, how it is opened, and where the
 * saved document goes. Sent between the agent and the document services as a Parcelable, and
 * written to a data stream for the PDF viewer's saved launch arguments.
 */
public class Params implements Parcelable {

    /**
     * Where the document comes from.
     */
    public enum SourceType {
        LOCAL, REMOTE, NEW
    }

    /**
     * Office format generation. LATEST files carry the "x" suffix (docx, xlsx, pptx).
     */
    public enum OfficeVersion {
        LATEST("x"), COMPATIBLE("");

        private final String suffix;

        OfficeVersion(String suffix) {
            this.suffix = suffix;
        }

        /**
         * @return the text appended to the short suffix: "x" for LATEST, "" for COMPATIBLE
         */
        public String getSuffix() {
            return suffix;
        }
    }

    /**
     * Exact office file types; the _X types are the newer formats.
     */
    public enum OfficeFileType {
        WORD, WORD_X, EXCEL, EXCEL_X, POWER_POINT, POWER_POINT_X, PDF;

        /**
         * @return COMPATIBLE for the legacy binary formats, LATEST otherwise
         */
        public OfficeVersion toOfficeVersion() {
            return (this == WORD || this == EXCEL || this == POWER_POINT)
                    ? OfficeVersion.COMPATIBLE : OfficeVersion.LATEST;
        }
    }

    /**
     * Image types the image viewer opens.
     */
    public enum ImageFileType {
        PNG(".png"), JPG(".jpg"), BMP(".bmp"), TIFF(".tiff"), JFIF(".jfif");

        private final String type;

        ImageFileType(String type) {
            this.type = type;
        }

        /**
         * @return the file suffix with its dot, e.g. ".png"
         */
        public String getType() {
            return type;
        }
    }

    /**
     * Non-zero: broadcast DOWNLOAD_COMPLETE_BROADCAST when the remote document is downloaded.
     */
    public int sendBroadcastOnDownloadComplete = 0;

    /**
     * Non-zero: broadcast DOWNLOAD_FAILED_BROADCAST when the download fails.
     */
    public int sendBroadcastOnDownloadFailed = 0;

    /**
     * Non-zero: report the start of the upload of the saved document.
     */
    private int sendBroadcastOnUploadBegins = 0;

    /**
     * Non-zero: report a failed upload.
     */
    private int sendBroadcastOnUploadFailed = 0;

    /**
     * Non-zero: report a finished upload.
     */
    private int sendBroadcastOnUploadComplete = 0;

    /**
     * Where the document comes from: a local file, a download, or a new file.
     */
    private SourceType sourceType = SourceType.LOCAL;
    /**
     * 1 for PDF, 2 for office documents.
     */
    private int docType = 2;
    /**
     * Title shown by the editor and used as the uploaded file's name.
     */
    private String documentTitle = null;
    /**
     * Absolute path of the local file (set after a download or create).
     */
    private String documentLocalAddress = null;
    /**
     * Download URL of a remote document.
     */
    private String documentRemoteAddress = null;
    /**
     * HTTP address the saved document is posted to; null for none.
     */
    private String documentUploadAddress = null;
    /**
     * FTP target used instead of the HTTP address when set.
     */
    private FTPUploadingConfig ftpUploadingConfig = null;
    /**
     * Office format generation: LATEST (docx...) or COMPATIBLE (doc...).
     */
    private OfficeVersion officeVersion = OfficeVersion.LATEST;
    /**
     * Short file kind: doc, xls, ppt, pdf, xps or an image suffix.
     */
    private String fileType = null;
    /**
     * Exact office file type.
     */
    private OfficeFileType rawFileType = null;
    /**
     * CREATE_WP, CREATE_SS or CREATE_PG (with _X variants) for new documents.
     */
    private String createType = null;
    /**
     * Open mode: Normal, ReadMode, ReadOnly or EditMode.
     */
    private String docMode = null;
    /**
     * User name recorded on revisions.
     */
    private String reviseUser = null;
    /**
     * Open the document with revision tracking on.
     */
    private boolean enterReviseMode = false;
    /**
     * Show the review pane on the right in revision mode.
     */
    private boolean showReviewPanel = false;
    /**
     * Alert the user when the upload fails.
     */
    private boolean alertOnUploadFailed = false;
    /**
     * Retry the upload after a failure.
     */
    private boolean retryOnUploadFailed = false;
    /**
     * Key of the editing session (MD5 of the title unless given).
     */
    private String uniqueIdentifier = null;
    /**
     * Ink colour (ARGB) for hand-written notes.
     */
    private int inkColor = 0xff000000;
    /**
     * Ink width for hand-written notes.
     */
    private float inkWidth = 8.8f;
    /**
     * Draw with a pen rather than the finger.
     */
    private boolean usePenMode = false;
    /**
     * Delete the local file once the upload succeeded.
     */
    private boolean deleteFileAfterUploadComplete = false;
    /**
     * Upload retries after a failure.
     */
    private int documentUploadFailedRetryTimes = 0;
    /**
     * Activity class opened from the upload notification.
     */
    private String presentActivityOnClickUploadNotification = null;
    /**
     * Post in the form a Domino server expects (%%File.1, %%Detach).
     */
    private boolean uploadToDominoServer = false;
    /**
     * Ask the editor to disable all its actions.
     */
    private boolean disableAllActionsIfPossible = false;

    /**
     * Bookmark contents to replace once the document is open.
     */
    private List<BookmarkReplacement> bookmarkReplacements = new ArrayList<BookmarkReplacement>();

    public Params() {
    }

    public Params(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public int getDocType() {
        return docType;
    }

    public void setDocType(int docType) {
        this.docType = docType;
    }

    public String getDocumentTitle() {
        return documentTitle;
    }

    public void setDocumentTitle(String documentTitle) {
        this.documentTitle = documentTitle;
    }

    public String getDocumentLocalAddress() {
        return documentLocalAddress;
    }

    public void setDocumentLocalAddress(String documentLocalAddress) {
        this.documentLocalAddress = documentLocalAddress;
    }

    public String getDocumentRemoteAddress() {
        return documentRemoteAddress;
    }

    public void setDocumentRemoteAddress(String documentRemoteAddress) {
        this.documentRemoteAddress = documentRemoteAddress;
    }

    public String getDocumentUploadAddress() {
        return documentUploadAddress;
    }

    public void setDocumentUploadAddress(String documentUploadAddress) {
        this.documentUploadAddress = documentUploadAddress;
    }

    public FTPUploadingConfig getFtpUploadingConfig() {
        return ftpUploadingConfig;
    }

    public void setFtpUploadingConfig(FTPUploadingConfig ftpUploadingConfig) {
        this.ftpUploadingConfig = ftpUploadingConfig;
    }

    public OfficeVersion getOfficeVersion() {
        return officeVersion;
    }

    public void setOfficeVersion(OfficeVersion officeVersion) {
        this.officeVersion = officeVersion;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public OfficeFileType getRawFileType() {
        return rawFileType;
    }

    public void setRawFileType(OfficeFileType rawFileType) {
        this.rawFileType = rawFileType;
    }

    public String getCreateType() {
        return createType;
    }

    public void setCreateType(String createType) {
        this.createType = createType;
    }

    public String getDocMode() {
        return docMode;
    }

    public void setDocMode(String docMode) {
        this.docMode = docMode;
    }

    public String getReviseUser() {
        return reviseUser;
    }

    public void setReviseUser(String reviseUser) {
        this.reviseUser = reviseUser;
    }

    public boolean isEnterReviseMode() {
        return enterReviseMode;
    }

    public void setEnterReviseMode(boolean enterReviseMode) {
        this.enterReviseMode = enterReviseMode;
    }

    public boolean isShowReviewPanel() {
        return showReviewPanel;
    }

    public void setShowReviewPanel(boolean showReviewPanel) {
        this.showReviewPanel = showReviewPanel;
    }

    public boolean isAlertOnUploadFailed() {
        return alertOnUploadFailed;
    }

    public void setAlertOnUploadFailed(boolean alertOnUploadFailed) {
        this.alertOnUploadFailed = alertOnUploadFailed;
    }

    public boolean isRetryOnUploadFailed() {
        return retryOnUploadFailed;
    }

    public void setRetryOnUploadFailed(boolean retryOnUploadFailed) {
        this.retryOnUploadFailed = retryOnUploadFailed;
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public int getInkColor() {
        return inkColor;
    }

    public void setInkColor(int inkColor) {
        this.inkColor = inkColor;
    }

    public float getInkWidth() {
        return inkWidth;
    }

    public void setInkWidth(float inkWidth) {
        this.inkWidth = inkWidth;
    }

    public boolean isUsePenMode() {
        return usePenMode;
    }

    public void setUsePenMode(boolean usePenMode) {
        this.usePenMode = usePenMode;
    }

    public boolean isDeleteFileAfterUploadComplete() {
        return deleteFileAfterUploadComplete;
    }

    public void setDeleteFileAfterUploadComplete(boolean deleteFileAfterUploadComplete) {
        this.deleteFileAfterUploadComplete = deleteFileAfterUploadComplete;
    }

    public int getDocumentUploadFailedRetryTimes() {
        return documentUploadFailedRetryTimes;
    }

    public void setDocumentUploadFailedRetryTimes(int documentUploadFailedRetryTimes) {
        this.documentUploadFailedRetryTimes = documentUploadFailedRetryTimes;
    }

    public String getPresentActivityOnClickUploadNotification() {
        return presentActivityOnClickUploadNotification;
    }

    public void setPresentActivityOnClickUploadNotification(String presentActivityOnClickUploadNotification) {
        this.presentActivityOnClickUploadNotification = presentActivityOnClickUploadNotification;
    }

    public boolean isUploadToDominoServer() {
        return uploadToDominoServer;
    }

    public void setUploadToDominoServer(boolean uploadToDominoServer) {
        this.uploadToDominoServer = uploadToDominoServer;
    }

    public boolean isDisableAllActionsIfPossible() {
        return disableAllActionsIfPossible;
    }

    public void setDisableAllActionsIfPossible(boolean disableAllActionsIfPossible) {
        this.disableAllActionsIfPossible = disableAllActionsIfPossible;
    }

    public void sendBroadcastOnUploadBegins(int flag) {
        this.sendBroadcastOnUploadBegins = flag;
    }

    public void sendBroadcastOnUploadFailed(int flag) {
        this.sendBroadcastOnUploadFailed = flag;
    }

    public void sendBroadcastOnUploadComplete(int flag) {
        this.sendBroadcastOnUploadComplete = flag;
    }

    public boolean isSendBroadcastOnUploadBegins() {
        return sendBroadcastOnUploadBegins != 0;
    }

    public boolean isSendBroadcastOnUploadFailed() {
        return sendBroadcastOnUploadFailed != 0;
    }

    public boolean isSendBroadcastOnUploadComplete() {
        return sendBroadcastOnUploadComplete != 0;
    }

    public List<BookmarkReplacement> getBookmarkReplacements() {
        return bookmarkReplacements;
    }

    public void setBookmarkReplacements(List<BookmarkReplacement> bookmarkReplacements) {
        this.bookmarkReplacements = bookmarkReplacements;
    }

    /**
     * @return true when the saved document goes to an FTP server rather than an HTTP address
     */
    public boolean isUploadToFTPServer() {
        return documentUploadAddress == null && ftpUploadingConfig != null;
    }

    /**
     * @return where the saved document is sent: the HTTP address, or an ftp:// address built from
     * the FTP settings, or null when neither is set
     */
    public String buildUploadAddress() {
        if (isUploadToFTPServer()) {
            String folder = ftpUploadingConfig.getServerFolder();
            if (folder == null) {
                folder = "/";
            } else if (!folder.startsWith("/")) {
                folder = "/" + folder;
            }
            return "ftp://" + ftpUploadingConfig.getServerAddress() + ":" + ftpUploadingConfig.getServerPort() + folder;
        }
        return documentUploadAddress;
    }

    @Override
    public String toString() {
        return "Params{" + sourceType + ", title=" + documentTitle + ", local=" + documentLocalAddress
                + ", remote=" + documentRemoteAddress + ", upload=" + buildUploadAddress()
                + ", type=" + rawFileType + "}";
    }

    protected Params(Parcel in) {
        sendBroadcastOnDownloadComplete = in.readInt();
        sendBroadcastOnDownloadFailed = in.readInt();
        sendBroadcastOnUploadBegins = in.readInt();
        sendBroadcastOnUploadFailed = in.readInt();
        sendBroadcastOnUploadComplete = in.readInt();
        String sourceTypeName = in.readString();
        sourceType = sourceTypeName == null ? null : SourceType.valueOf(sourceTypeName);
        docType = in.readInt();
        documentTitle = in.readString();
        documentLocalAddress = in.readString();
        documentRemoteAddress = in.readString();
        documentUploadAddress = in.readString();
        ftpUploadingConfig = in.readParcelable(FTPUploadingConfig.class.getClassLoader());
        String officeVersionName = in.readString();
        officeVersion = officeVersionName == null ? null : OfficeVersion.valueOf(officeVersionName);
        fileType = in.readString();
        String rawFileTypeName = in.readString();
        rawFileType = rawFileTypeName == null ? null : OfficeFileType.valueOf(rawFileTypeName);
        createType = in.readString();
        docMode = in.readString();
        reviseUser = in.readString();
        enterReviseMode = in.readByte() != 0;
        showReviewPanel = in.readByte() != 0;
        alertOnUploadFailed = in.readByte() != 0;
        retryOnUploadFailed = in.readByte() != 0;
        uniqueIdentifier = in.readString();
        inkColor = in.readInt();
        inkWidth = in.readFloat();
        usePenMode = in.readByte() != 0;
        deleteFileAfterUploadComplete = in.readByte() != 0;
        documentUploadFailedRetryTimes = in.readInt();
        presentActivityOnClickUploadNotification = in.readString();
        uploadToDominoServer = in.readByte() != 0;
        disableAllActionsIfPossible = in.readByte() != 0;
        bookmarkReplacements = in.createTypedArrayList(BookmarkReplacement.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sendBroadcastOnDownloadComplete);
        dest.writeInt(sendBroadcastOnDownloadFailed);
        dest.writeInt(sendBroadcastOnUploadBegins);
        dest.writeInt(sendBroadcastOnUploadFailed);
        dest.writeInt(sendBroadcastOnUploadComplete);
        dest.writeString(sourceType == null ? null : sourceType.name());
        dest.writeInt(docType);
        dest.writeString(documentTitle);
        dest.writeString(documentLocalAddress);
        dest.writeString(documentRemoteAddress);
        dest.writeString(documentUploadAddress);
        dest.writeParcelable(ftpUploadingConfig, flags);
        dest.writeString(officeVersion == null ? null : officeVersion.name());
        dest.writeString(fileType);
        dest.writeString(rawFileType == null ? null : rawFileType.name());
        dest.writeString(createType);
        dest.writeString(docMode);
        dest.writeString(reviseUser);
        dest.writeByte((byte) (enterReviseMode ? 1 : 0));
        dest.writeByte((byte) (showReviewPanel ? 1 : 0));
        dest.writeByte((byte) (alertOnUploadFailed ? 1 : 0));
        dest.writeByte((byte) (retryOnUploadFailed ? 1 : 0));
        dest.writeString(uniqueIdentifier);
        dest.writeInt(inkColor);
        dest.writeFloat(inkWidth);
        dest.writeByte((byte) (usePenMode ? 1 : 0));
        dest.writeByte((byte) (deleteFileAfterUploadComplete ? 1 : 0));
        dest.writeInt(documentUploadFailedRetryTimes);
        dest.writeString(presentActivityOnClickUploadNotification);
        dest.writeByte((byte) (uploadToDominoServer ? 1 : 0));
        dest.writeByte((byte) (disableAllActionsIfPossible ? 1 : 0));
        dest.writeTypedList(bookmarkReplacements);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Params> CREATOR = new Creator<Params>() {
        @Override
        public Params createFromParcel(Parcel in) {
            return new Params(in);
        }

        @Override
        public Params[] newArray(int size) {
            return new Params[size];
        }
    };

    /**
     * Writes every option in a fixed order; {@link #read(DataInputStream)} reads the same order.
     */
    public void write(DataOutputStream dest) throws IOException {
        dest.writeInt(sendBroadcastOnDownloadComplete);
        dest.writeInt(sendBroadcastOnDownloadFailed);
        dest.writeInt(sendBroadcastOnUploadBegins);
        dest.writeInt(sendBroadcastOnUploadFailed);
        dest.writeInt(sendBroadcastOnUploadComplete);
        CustomFields.writeNullable(dest, sourceType == null ? null : sourceType.name());
        dest.writeInt(docType);
        CustomFields.writeNullable(dest, documentTitle);
        CustomFields.writeNullable(dest, documentLocalAddress);
        CustomFields.writeNullable(dest, documentRemoteAddress);
        CustomFields.writeNullable(dest, documentUploadAddress);
        dest.writeBoolean(ftpUploadingConfig != null);
        if (ftpUploadingConfig != null) {
            ftpUploadingConfig.write(dest);
        }
        CustomFields.writeNullable(dest, officeVersion == null ? null : officeVersion.name());
        CustomFields.writeNullable(dest, fileType);
        CustomFields.writeNullable(dest, rawFileType == null ? null : rawFileType.name());
        CustomFields.writeNullable(dest, createType);
        CustomFields.writeNullable(dest, docMode);
        CustomFields.writeNullable(dest, reviseUser);
        dest.writeBoolean(enterReviseMode);
        dest.writeBoolean(showReviewPanel);
        dest.writeBoolean(alertOnUploadFailed);
        dest.writeBoolean(retryOnUploadFailed);
        CustomFields.writeNullable(dest, uniqueIdentifier);
        dest.writeInt(inkColor);
        dest.writeFloat(inkWidth);
        dest.writeBoolean(usePenMode);
        dest.writeBoolean(deleteFileAfterUploadComplete);
        dest.writeInt(documentUploadFailedRetryTimes);
        CustomFields.writeNullable(dest, presentActivityOnClickUploadNotification);
        dest.writeBoolean(uploadToDominoServer);
        dest.writeBoolean(disableAllActionsIfPossible);
        int replacements = bookmarkReplacements == null ? 0 : bookmarkReplacements.size();
        dest.writeInt(replacements);
        for (int i = 0; i < replacements; i++) {
            bookmarkReplacements.get(i).write(dest);
        }
    }

    /**
     * Reads options written by {@link #write(DataOutputStream)}.
     */
    public static Params read(DataInputStream in) throws IOException {
        Params p = new Params();
        p.sendBroadcastOnDownloadComplete = in.readInt();
        p.sendBroadcastOnDownloadFailed = in.readInt();
        p.sendBroadcastOnUploadBegins = in.readInt();
        p.sendBroadcastOnUploadFailed = in.readInt();
        p.sendBroadcastOnUploadComplete = in.readInt();
        String sourceTypeName = CustomFields.readNullable(in);
        p.sourceType = sourceTypeName == null ? null : SourceType.valueOf(sourceTypeName);
        p.docType = in.readInt();
        p.documentTitle = CustomFields.readNullable(in);
        p.documentLocalAddress = CustomFields.readNullable(in);
        p.documentRemoteAddress = CustomFields.readNullable(in);
        p.documentUploadAddress = CustomFields.readNullable(in);
        p.ftpUploadingConfig = in.readBoolean() ? FTPUploadingConfig.read(in) : null;
        String officeVersionName = CustomFields.readNullable(in);
        p.officeVersion = officeVersionName == null ? null : OfficeVersion.valueOf(officeVersionName);
        p.fileType = CustomFields.readNullable(in);
        String rawFileTypeName = CustomFields.readNullable(in);
        p.rawFileType = rawFileTypeName == null ? null : OfficeFileType.valueOf(rawFileTypeName);
        p.createType = CustomFields.readNullable(in);
        p.docMode = CustomFields.readNullable(in);
        p.reviseUser = CustomFields.readNullable(in);
        p.enterReviseMode = in.readBoolean();
        p.showReviewPanel = in.readBoolean();
        p.alertOnUploadFailed = in.readBoolean();
        p.retryOnUploadFailed = in.readBoolean();
        p.uniqueIdentifier = CustomFields.readNullable(in);
        p.inkColor = in.readInt();
        p.inkWidth = in.readFloat();
        p.usePenMode = in.readBoolean();
        p.deleteFileAfterUploadComplete = in.readBoolean();
        p.documentUploadFailedRetryTimes = in.readInt();
        p.presentActivityOnClickUploadNotification = CustomFields.readNullable(in);
        p.uploadToDominoServer = in.readBoolean();
        p.disableAllActionsIfPossible = in.readBoolean();
        int replacements = in.readInt();
        p.bookmarkReplacements = new ArrayList<BookmarkReplacement>(replacements);
        for (int i = 0; i < replacements; i++) {
            p.bookmarkReplacements.add(BookmarkReplacement.read(in));
        }
        return p;
    }
}
