/*
 * Runs document operations against a remote WPS Document interface for clients that send string
 * commands through the inherited connection service. When the base class hands over a bound
 * interface through onCreateService, the Document goes into a static field shared by every
 * instance. A Handler-posted runnable then polls isLoadOK until loading finishes, and onDocLoaded
 * applies mode, ink, revision and bookmark settings from mParams and reports the open event.
 * returnInternalProperties sends each command to a helper that checks for an open document, calls
 * the remote Document, and replies through sendMessageByInternalService with a numeric code and a
 * Bundle. Most helpers catch RemoteException and return a default such as -1, false, null or an
 * empty list.
 */
package com.evtania.app.office.support.wps.service;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IInterface;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import cn.wps.moffice.service.doc.Bookmark;
import cn.wps.moffice.service.doc.Bookmarks;
import cn.wps.moffice.service.doc.Comment;
import cn.wps.moffice.service.doc.Comments;
import cn.wps.moffice.service.doc.Document;
import cn.wps.moffice.service.doc.PictureFormat;
import cn.wps.moffice.service.doc.SaveFormat;
import cn.wps.moffice.service.doc.WdCollapseDirection;

import com.evtania.app.office.support.wps.params.DocumentProtectionType;
import com.evtania.app.support.BookmarkReplacement;
import com.evtania.app.support.appcompat.BookmarkList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the document-specific half of the connection service: isDocumentOpened and
 * onCreateService are overridden so the base class can test for and deliver the bound Document.
 */
public class WPSProDocumentService extends WPSProConnectionService {

    /**
     * Static, so all instances share the last Document delivered to onCreateService; it stays null
     * until then, and isDocumentOpened treats null as no open document.
     */
    private static Document mDoc = null;

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * this service; every load check runs on that thread.
     */
    private Handler wordLoadCheckHandler = new Handler();

    /**
     * A single reused runnable, so the removeCallbacks call in onDocLoaded can cancel whatever
     * repost is still queued.
     */
    private LoadCompleteCheckRunnable mDocLoadCheck = new LoadCompleteCheckRunnable();

    /**
     * If no document is open, the method only logs and the caller gets no reply. Unmatched
     * commands also get no reply, and neither do the comment-delete, revision and insert-image
     * commands, which act without answering.
     */
    @Override
    protected void returnInternalProperties(String command, Bundle parameters, Messenger returnTo) throws RemoteException {
        if (!isDocumentOpened()) {
            Log.e("示例文档组件", "操作失败，文档未打开，请先打开或者新建文档");
        } else {
            Bundle bundle = new Bundle();
            if (command.equals("GET_WPS_BOOKMARKS")) {
                BookmarkList bookmarkList = new BookmarkList();
                bookmarkList.setList(getBookmarks());
                bundle.putParcelable("WPS_BOOKMARKS", bookmarkList);
                sendMessageByInternalService(3301, bundle, returnTo);
            } else if (command.equals("GET_WPS_BOOKMARK")) {
                String name = parameters.getString("WPS_BOOKMARK_NAME", null);
                // The reply carries null when no bookmark has this name or the remote call failed.
                bundle.putString("WPS_BOOKMARK", getBookmarkValue(name));
                sendMessageByInternalService(3302, bundle, returnTo);
            } else if (command.equals("REPLACE_WPS_BOOKMARK")) {
                String name = parameters.getString("REPLACE_WPS_BOOKMARK_NAME");
                String replacement = parameters.getString("REPLACE_WPS_BOOKMARK_CONTENT");
                boolean result = setBookmarkValue(name, replacement);
                // Only the boolean from setBookmarkValue chooses between the two fixed message
                // texts.
                bundle.putString("MESSAGE", (result ? "替换成功" : "替换失败"));
                sendMessageByInternalService(3303, bundle, returnTo);
            } else if (command.equals("WPS_COMMENTS_GET_COUNT")) {
                bundle.putInt("WPS_COMMENT_COUNT_RETURN_VALUE", getCommentsCount());
                sendMessageByInternalService(3304, bundle, returnTo);
            } else if (command.equals("WPS_COMMENTS_DELETE_INDEX")) {
                int commentIndex = parameters.getInt("WPS_COMMENTS_INDEX_VALUE");
                deleteComment(commentIndex);
            } else if (command.equals("WPS_REVISIONS_ACCEPT_ALL")) {
                acceptAllRevision();
            } else if (command.equals("WPS_REVISIONS_DENY_ALL")) {
                denyAllRevision();
            } else if (command.equals("WPS_REVISIONS_EXIT")) {
                exitRevisionMode();
            } else if (command.equals("WPS_REVISIONS_ENTER")) {
                enterRevisionMode();
            } else if (command.equals("WPS_PROTECTION_ON")) {
                String password = parameters.getString("WPS_PROTECTION_PASSWORD");
                // Bundle.getInt returns 0 for a missing key, so an absent type reaches fromValue
                // as 0.
                DocumentProtectionType protectionType = DocumentProtectionType.fromValue(
                        parameters.getInt("WPS_PROTECTION_TYPE"));
                String result = protectDocument(password, protectionType);
                bundle.putString("WPS_PROTECTION_SETUP_RETURN_MESSAGE", result);
                // The flag is queried after the attempt, so the client sees the real protection
                // state even when the message text reports failure.
                bundle.putBoolean("WPS_PROTECTION_SETUP_RETURN_VALUE", isProtectOn());
                sendMessageByInternalService(3305, bundle, returnTo);
            } else if (command.equals("WPS_PROTECTION_OFF")) {
                String password = parameters.getString("WPS_PROTECTION_PASSWORD");
                String result = unProtectDocument(password);
                bundle.putString("WPS_PROTECTION_SETUP_RETURN_MESSAGE", result);
                bundle.putBoolean("WPS_PROTECTION_SETUP_RETURN_VALUE", isProtectOn());
                sendMessageByInternalService(3305, bundle, returnTo);
            } else if (command.equals("WPS_EXPORT_IMAGE")) {
                int pageIndex = parameters.getInt("WPS_EXPORT_IMAGE_PAGE");
                String path = parameters.getString("WPS_EXPORT_IMAGE_PATH");
                String formatString = parameters.getString("WPS_EXPORT_IMAGE_FORMAT");
                boolean result = exportImages(pageIndex, path, formatString);
                bundle.putBoolean("WPS_EXPORT_IMAGE_RETURN_VALUE", result);
                // The requested page index and path are echoed back so the client can match this
                // reply to its request.
                bundle.putInt("WPS_EXPORT_IMAGE_RETURN_MESSAGE1", pageIndex);
                bundle.putString("WPS_EXPORT_IMAGE_RETURN_MESSAGE2", path);
                sendMessageByInternalService(3306, bundle, returnTo);
            } else if (command.equals("WPS_INSERT_IMAGE")) {
                String bookmark = parameters.getString("WPS_INSERT_IMAGE_BOOKMARK");
                String path = parameters.getString("WPS_INSERT_IMAGE_PATH");
                insertPicture(bookmark, path);
            } else if (command.equals("WPS_COUNT_PAGE")) {
                bundle.putInt("WPS_COUNT_PAGE_VALUE", pages());
                sendMessageByInternalService(3308, bundle, returnTo);
            } else if (command.equals("WPS_CURRENT_PAGE")) {
                bundle.putInt("WPS_CURRENT_PAGE_VALUE", currentPage());
                sendMessageByInternalService(3309, bundle, returnTo);
            }
        }
    }

    /**
     * Returns -1 both when no document is open and when the remote call throws, so callers cannot
     * tell those two cases apart.
     */
    protected int pages() {
        int pagesCount = -1;
        if (!isDocumentOpened()) {
            Log.e("示例文档组件", "操作失败，文档未打开，请先打开或者新建文档");
        } else {
            try {
                pagesCount = mDoc.getPageCount();
            } catch (RemoteException e) {
                Log.e("示例文档组件", "操作失败");
                e.printStackTrace();
            }
        }
        return pagesCount;
    }

    /**
     * Same -1 convention as pages for a missing document or a remote failure.
     */
    protected int currentPage() {
        int currentPage = -1;
        if (!isDocumentOpened()) {
            Log.e("示例文档组件", "操作失败，文档未打开，请先打开或者新建文档");
        } else {
            try {
                currentPage = mDoc.getCurrentPageNum(100);
            } catch (RemoteException e) {
                Log.e("示例文档组件", "操作失败");
                e.printStackTrace();
            }
        }
        return currentPage;
    }

    /**
     * Reports false when no document is open or the remote call fails, as well as for an
     * unmodified document.
     */
    protected boolean isModified() {
        boolean modified = false;
        if (!isDocumentOpened()) {
            Log.e("示例文档组件", "操作失败，文档未打开，请先打开或者新建文档");
        } else {
            try {
                modified = mDoc != null && mDoc.isModified();
            } catch (RemoteException e) {
                Log.e("示例文档组件", "操作失败");
                e.printStackTrace();
            }
        }
        return modified;
    }

    /**
     * Calls save with false and logs success only if the remote call returned without throwing.
     */
    protected void saveDocument() {
        if (!isDocumentOpened()) {
            Log.e("示例文档组件", "操作失败，文档未打开，请先打开或者新建文档");
        } else {
            try {
                mDoc.save(false);
                Log.i("示例文档组件", "保存成功");
            } catch (RemoteException e) {
                Log.e("示例文档组件", "操作失败");
                e.printStackTrace();
            }
        }
    }

    /**
     * A null path falls back to the absolute path of the external storage root. The format is
     * always SaveFormat.DOC, and the last two arguments are empty strings.
     */
    protected void saveAsDocument(String pathReturns) {
        if (!isDocumentOpened()) {
            Log.e("示例文档组件", "操作失败，文档未打开，请先打开或者新建文档");
        } else {
            String documentDestPath = pathReturns;
            if (documentDestPath == null) {
                documentDestPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            try {
                mDoc.saveAs(documentDestPath, SaveFormat.DOC, "", "");
            } catch (RemoteException e) {
                Log.e("示例文档组件", "操作失败");
                e.printStackTrace();
            }
        }
    }

    protected void enterRevisionMode() {
        if (!isDocumentOpened()) {
            Log.e("示例文档组件", "操作失败，文档未打开，请先打开或者新建文档");
        } else {
            try {
                mDoc.enterReviseMode();
            } catch (RemoteException e) {
                Log.e("示例文档组件", "操作失败");
                e.printStackTrace();
            }
        }
    }

    protected void exitRevisionMode() {
        if (!isDocumentOpened()) {
            Log.e("示例文档组件", "操作失败，文档未打开，请先打开或者新建文档");
        } else {
            try {
                mDoc.exitReviseMode();
            } catch (RemoteException e) {
                Log.e("示例文档组件", "操作失败");
                e.printStackTrace();
            }
        }
    }

    /**
     * onDocLoaded calls this when mParams asks for revise mode, to set the user name the document
     * records.
     */
    protected void setRevisionUserName(String userName) {
        if (!isDocumentOpened()) {
            Log.e("示例文档组件", "操作失败，文档未打开，请先打开或者新建文档");
        } else {
            try {
                mDoc.setUser(userName);
            } catch (RemoteException e) {
                Log.e("示例文档组件", "操作失败");
                e.printStackTrace();
            }
        }
    }

    protected void clearAllComments() {
        if (!isDocumentOpened()) {
            Log.e("示例文档组件", "操作失败，文档未打开，请先打开或者新建文档");
        } else {
            try {
                mDoc.clearAllComments();
                Log.i("示例文档组件", "删除所有批注成功");
            } catch (RemoteException e) {
                Log.e("示例文档组件", "操作失败");
                e.printStackTrace();
            }
        }
    }

    protected void acceptAllRevision() {
        if (!isDocumentOpened()) {
            Log.e("示例文档组件", "操作失败，文档未打开，请先打开或者新建文档");
        } else {
            try {
                mDoc.acceptAllRevision();
                Log.i("示例文档组件", "接受所有修订成功");
            } catch (RemoteException e) {
                Log.e("示例文档组件", "操作失败");
                e.printStackTrace();
            }
        }
    }

    protected void denyAllRevision() {
        if (!isDocumentOpened()) {
            Log.e("示例文档组件", "操作失败，文档未打开，请先打开或者新建文档");
        } else {
            try {
                mDoc.denyAllRevision();
                Log.i("示例文档组件", "拒绝所有修订成功");
            } catch (RemoteException e) {
                Log.e("示例文档组件", "操作失败");
                e.printStackTrace();
            }
        }
    }

    /**
     * Output size is the page's own width and height, read from a fresh getPage call each time.
     * Example: formatString "jpeg" fails the case-sensitive check and the page is saved as PNG.
     * Returns false for no document or a remote failure, otherwise whatever saveToImage reports.
     */
    protected boolean exportImages(int pageIndex, String fullFilename, String formatString) {
        boolean result = false;
        if (!isDocumentOpened()) {
            Log.e("示例文档组件", "操作失败，文档未打开，请先打开或者新建文档");
        } else {
            try {
                // valueOf runs only after the validity check; an absent name or one not in the
                // accepted list falls back to PNG.
                PictureFormat format = PictureFormat.PNG;
                if (formatString != null && validPictureFormat(formatString)) {
                    format = PictureFormat.valueOf(formatString);
                }
                result = mDoc
                        .getPage(pageIndex)
                        .saveToImage(fullFilename, format,
                                100, mDoc.getPage(pageIndex).getWidth(), mDoc.getPage(pageIndex).getHeight(), 100, 1);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Matching is exact and case-sensitive, and it gates PictureFormat.valueOf so that only these
     * six names ever reach it.
     */
    private boolean validPictureFormat(String formatString) {
        return (formatString.equals("JPEG")
                || formatString.equals("PNG")
                || formatString.equals("BMP24")
                || formatString.equals("BMP24GRAY")
                || formatString.equals("BMP8GRAY")
                || formatString.equals("BMP1"));
    }

    /**
     * Performs no open-document check. It does nothing when the file does not exist or no bookmark
     * has the given name. Only the first bookmark with a matching name is used: its range is
     * collapsed to the start, then the picture is added through the document's selection.
     */
    protected void insertPicture(String bookmarkName, String filename) {
        try {
            File imageFile = new File(filename);
            if (imageFile.exists()) {
                Bookmarks bookmarks = mDoc.getBookmarks();
                int bookmarksCount = bookmarks.count();
                if (bookmarksCount > 0) {
                    for (int i = 0; i < bookmarksCount; i++) {
                        // 书签集合下标从 1 开始
                        Bookmark bookmark = bookmarks.item(i + 1);
                        if (bookmark != null && bookmark.getName().equals(bookmarkName)) {
                            bookmark.range().collapse(WdCollapseDirection.wdCollapseStart);
                            mDoc.getSelection().getInlineShapes().addPicture(filename);
                            break;
                        }
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns null: no document, an empty collection and a remote failure all yield an empty
     * list. Items are fetched with a 1-based index. Null entries and the bookmark named "_GoBack"
     * are skipped, so a document holding only "_GoBack" gives an empty list.
     */
    protected List<String> getBookmarks() {
        List<String> result = null;
        if (!isDocumentOpened()) {
            Log.e("示例文档组件", "操作失败，文档未打开，请先打开或者新建文档");
            result = new ArrayList<>();
        } else {
            try {
                result = new ArrayList<>();
                Bookmarks bookmarks = mDoc.getBookmarks();
                for (int i = 0; i < bookmarks.count(); i++) {
                    Bookmark bookmark = bookmarks.item(i + 1);
                    if ((bookmark == null) || "_GoBack".equals(bookmark.getName()))
                        continue;
                    result.add(bookmark.getName());
                }
            } catch (RemoteException e) {
                Log.e("示例文档组件", "操作失败");
                e.printStackTrace();
                result = new ArrayList<String>();
            }

        }
        return result;
    }

    /**
     * Returns the range text of the first bookmark whose name equals name, and null when there is
     * no document, no match or a remote failure.
     */
    protected String getBookmarkValue(String name) {
        String result = null;
        if (!isDocumentOpened()) {
            Log.e("示例文档组件", "操作失败，文档未打开，请先打开或者新建文档");
        } else {
            try {
                Bookmarks bookmarks = mDoc.getBookmarks();
                for (int i = 0; i < bookmarks.count(); i++) {
                    Bookmark bookmark = bookmarks.item(i + 1);
                    if (bookmark == null)
                        continue;
                    if (name.equals(bookmark.getName())) {
                        result = bookmark.range().getText();
                        break;
                    }
                }
            } catch (RemoteException e) {
                Log.e("示例文档组件", "操作失败");
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Returns true only when a bookmark with exactly this name was found and its range text set
     * without a RemoteException. Null name or text is rejected before any remote call is made.
     */
    protected boolean setBookmarkValue(String name, String text) {
        boolean result = false;
        if (!isDocumentOpened()) {
            Log.e("示例文档组件", "操作失败，文档未打开，请先打开或者新建文档");
        } else if (name == null || text == null) {
            Log.e("示例文档组件", "操作失败，指定了无效的书签名或者书签值");
        } else {
            try {
                Bookmarks bookmarks = mDoc.getBookmarks();
                // An empty bookmark collection is logged as a warning instead of silently
                // returning false.
                if (bookmarks.count() != 0) {
                    for (int i = 0; i < bookmarks.count(); i++) {
                        Bookmark bookmark = bookmarks.item(i + 1);
                        if (bookmark == null)
                            continue;
                        if (name.equals(bookmark.getName())) {
                            bookmark.range().setText(text);
                            result = true;
                            break;
                        }
                    }
                } else {
                    Log.w("示例文档组件", "文档没有添加书签");
                }
            } catch (RemoteException e) {
                Log.e("示例文档组件", "操作失败");
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Logs every bookmark name with its range text at debug level. RemoteException propagates to
     * the caller.
     */
    @SuppressWarnings("unused")
    void printBookmarks() throws RemoteException {
        Bookmarks bookmarks = mDoc.getBookmarks();
        for (int i = 0; i < bookmarks.count(); i++) {
            Bookmark bookmark = bookmarks.item(i + 1);
            if (bookmark == null)
                continue;
            Log.d("示例文档组件", "书签: " + bookmark.getName() + ", 值：" + bookmark.range().getText());
        }
    }

    /**
     * RemoteException propagates to the caller instead of being caught. Returns 0 when getComments
     * yields null. returnInternalProperties reaches it only after its own open-document check.
     */
    protected int getCommentsCount() throws RemoteException {
        int result = 0;
        if (!isDocumentOpened()) {
            Log.e("示例文档组件", "操作失败，文档未打开，请先打开或者新建文档");
        }
        Comments comments = mDoc.getComments();
        if (comments != null) {
            result = comments.count();
        }
        return result;
    }

    /**
     * The index goes to Comments.item unchanged, unlike the bookmark loops, which add one. A null
     * item or null collection means nothing is deleted.
     */
    protected void deleteComment(int commentIndex) throws RemoteException {
        if (!isDocumentOpened()) {
            Log.e("示例文档组件", "操作失败，文档未打开，请先打开或者新建文档");
        }
        Comments comments = mDoc.getComments();
        if (comments != null) {
            Comment comment = comments.item(commentIndex);
            if (comment != null) {
                comment.Delete();
            }
        }
    }

    /**
     * Makes no change if protection is already on and returns a message saying so. A null password
     * is replaced by a fixed default, and a null type becomes NONE, whose int value is passed with
     * true. A RemoteException leaves the initial failure text as the result.
     */
    protected String protectDocument(String password, DocumentProtectionType protectionType) {
        String result = "操作失败";
        try {
            if (mDoc.isProtectOn()) {
                result = "文档已经被保护！";
            } else {
                String realPassword = password == null ? "11111111" : password;
                DocumentProtectionType realProtectionType = protectionType == null ?
                        DocumentProtectionType.NONE : protectionType;
                mDoc.protect(realPassword, realProtectionType.value, true);
                result = "设置文档保护成功！";
            }
        } catch (RemoteException e) {
        }
        return result;
    }

    /**
     * The password goes to unprotect unchanged. A RemoteException leaves the initial failure text
     * as the result, and the command handler reports the actual state separately through
     * isProtectOn.
     */
    protected String unProtectDocument(String password) {
        String result = "操作失败";
        try {
            if (!mDoc.isProtectOn()) {
                result = "文档未加保护！";
            } else {
                mDoc.unprotect(password);
                result = "文档解保护成功！";
            }
        } catch (RemoteException e) {
        }
        return result;
    }

    /**
     * A remote failure is logged and reported as false, the same as an unprotected document.
     */
    protected boolean isProtectOn() {
        boolean result = false;
        try {
            result = mDoc.isProtectOn();
        } catch (RemoteException e) {
            Log.e("示例文档组件", "操作失败");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The switch maps the raw codes 0, 1, 3 and 7 to enum constants. A remote failure leaves
     * retValue at -1, which maps to UNKNOWN, and any other code also stays UNKNOWN through the
     * initial value.
     */
    protected DocumentProtectionType getProtectionType() {
        DocumentProtectionType result = DocumentProtectionType.UNKNOWN;
        int retValue = -1;
        try {
            retValue = mDoc.getProtectionType();
        } catch (RemoteException e) {
            Log.e("示例文档组件", "操作失败");
            e.printStackTrace();
        }

        switch (retValue) {
            case 0:
                result = DocumentProtectionType.TRACK_CHANGES;
                break;
            case 1:
                result = DocumentProtectionType.COMMENTS;
                break;
            case 3:
                result = DocumentProtectionType.READONLY;
                break;
            case 7:
                result = DocumentProtectionType.NONE;
                break;
            case -1:
                result = DocumentProtectionType.UNKNOWN;
                break;
        }

        return result;
    }

    @Override
    protected boolean isDocumentOpened() {
        return mDoc != null;
    }

    /**
     * Only a Document interface is stored; any other interface is ignored and no load polling
     * starts.
     */
    @Override
    protected void onCreateService(IInterface iService) {
        if (iService instanceof Document) {
            mDoc = (Document) iService;
            loadCheck();
        }
    }

    // WPS SDK callbacks/methods

    void loadCheck() {
        // Posted rather than run directly, so the first check runs on the handler's thread after
        // the current message finishes.
        wordLoadCheckHandler.post(mDocLoadCheck);
    }

    /**
     * 循环检查文档是否加载完毕
     */
    class LoadCompleteCheckRunnable implements Runnable {
        /**
         * If the service is not bound, the check logs an error and does not repost, which ends
         * polling. Any exception from isLoadOK counts as not loaded. Example: a document that is
         * ready after about 400 ms is checked at roughly 0, 150, 300 and 450 ms, and onDocLoaded
         * runs on the fourth check.
         */
        @Override
        public void run() {
            if (!serviceBound()) {
                Log.e("示例文档组件", "错误：文档服务未就绪");
            } else {
                boolean fileLoadComplete = false;
                try {
                    fileLoadComplete = mDoc != null && mDoc.isLoadOK();
                } catch (Exception e) {
                    fileLoadComplete = false;
                    e.printStackTrace();
                }

                if (!fileLoadComplete) {
                    wordLoadCheckHandler.postDelayed(this, 150);
                } else {
                    onDocLoaded();
                }
            }
        }
    }

    /**
     * 文档加载完毕
     */
    @SuppressWarnings("ConstantConditions")
    private void onDocLoaded() {
        // Applies the settings held in mParams once loading finishes. ReadOnly mode hides the
        // bars, leaves review and marks the document saved and read-only recommended. EditMode
        // sets ink colour, thickness and pen or finger input, and any other mode closes
        // handwriting comments. Revision and bookmark replacements follow, and sendOpenEvent runs
        // after either branch. An exception is printed and skips the remaining steps.
        try {
            if (mParams != null) {
                if ("ReadOnly".equals(mParams.getDocMode())) {
                    // 隐藏菜单栏
                    mDoc.hiddenMenuBar();
                    // 隐藏工具栏
                    mDoc.hiddenToolBar();
                    // 结束修订
                    mDoc.endReview();
                    // 退出修订模式
                    mDoc.exitReviseMode();
                    // 标记为已保存
                    mDoc.setSaved(true);
                    // 将文档看作是推荐只读
                    mDoc.setReadOnlyRecommended(true);
                } else {
                    if (mParams.getDocMode().equals("EditMode")) {
                        // 设置默认画笔颜色 int
                        mDoc.setInkColor(mParams.getInkColor());
                        // 设置画笔粗细
                        mDoc.setInkThick(mParams.getInkWidth());
                        if (mParams.isUsePenMode()) {
                            mDoc.toggleToPen();
                        } else {
                            mDoc.toggleInkFinger();
                        }
                    } else {
                        mDoc.closeHandWriteComment();
                    }

                    if (mParams.isEnterReviseMode()) {
                        // Only the reviser's user name is set here; the revise-mode state itself
                        // is left as the document opened.
                        setRevisionUserName(mParams.getReviseUser());
                    } else {
                        mDoc.endReview();
                        mDoc.exitReviseMode();
                    }

                    // Replacements are applied in list order, and the boolean from each
                    // setBookmarkValue is ignored, so a missing bookmark stops nothing.
                    if (mParams.getBookmarkReplacements() != null && !mParams.getBookmarkReplacements().isEmpty()) {
                        for (BookmarkReplacement replacement : mParams.getBookmarkReplacements()) {
                            setBookmarkValue(replacement.getBookmarkName(), replacement.getReplacement());
                        }
                    }
                }
                // "unknown" is sent whenever mParams holds no raw file type.
                String rawFileTypeName = "unknown";
                if (mParams.getRawFileType() != null) {
                    rawFileTypeName = mParams.getRawFileType().name();
                }
                sendOpenEvent(mParams.getDocType(), rawFileTypeName);
            } else {
                Log.d("示例文档组件", "无效的参数：null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after an exception, removing any queued load check so polling cannot
            // restart once this handler has run.
            wordLoadCheckHandler.removeCallbacks(mDocLoadCheck);
        }
    }
}
