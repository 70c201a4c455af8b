/* Stand-in for a Word document opened in the WPS Office Pro host app (see
 * ProOfficeServiceHost): state in memory (revision mode, protection, bookmarks, comments),
 * one page per 3000 bytes of the file, and the host's save/close broadcasts. */
package cn.wps.moffice.standin;

import android.content.Context;
import android.os.RemoteException;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.wps.moffice.service.doc.Bookmark;
import cn.wps.moffice.service.doc.Bookmarks;
import cn.wps.moffice.service.doc.Comment;
import cn.wps.moffice.service.doc.Comments;
import cn.wps.moffice.service.doc.Document;
import cn.wps.moffice.service.doc.InlineShapes;
import cn.wps.moffice.service.doc.Page;
import cn.wps.moffice.service.doc.PictureFormat;
import cn.wps.moffice.service.doc.Range;
import cn.wps.moffice.service.doc.SaveFormat;
import cn.wps.moffice.service.doc.Selection;
import cn.wps.moffice.service.doc.WdCollapseDirection;

/**
 * Keeps a Word document's state in memory only: bookmark, comment, picture and revision edits set
 * the modified flag, and save clears that flag, touches the file's time and sends AfterSaved but
 * writes no content, unlike the WPS host, which saves the document to its file.
 */
public class StandInDocument extends HostObject implements Document {

    private final Context context;
    private final String path;
    private final Map<String, String> bookmarks = new LinkedHashMap<String, String>();
    private final List<String> comments = new ArrayList<String>();
    private final List<String> pictures = new ArrayList<String>();
    private boolean modified;
    private boolean reviseMode;
    private int protectionType = 7;
    private String protectionPassword;
    private String user;
    private boolean closed;

    StandInDocument(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    /** Adds a bookmark, as a user would in the editor. */
    public void addBookmark(String name, String text) {
        bookmarks.put(name, text);
        modified = true;
    }

    /** Adds a comment, as a user would in the editor. */
    public void addComment(String text) {
        comments.add(text);
        modified = true;
    }

    public String getPath() {
        return path;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isReviseMode() {
        return reviseMode;
    }

    public String getUser() {
        return user;
    }

    public List<String> getPictures() {
        return pictures;
    }

    @Override
    public boolean isLoadOK() {
        return !closed;
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    @Override
    public int getPageCount() {
        // Pages come from the file size, not from layout as in the WPS host: 7000 bytes gives
        // (7000 + 2999) / 3000 = 3 pages, and an empty file still gives 1.
        return (int) Math.max(1, (new File(path).length() + 2999) / 3000);
    }

    @Override
    public int getCurrentPageNum(int timeoutMs) {
        // Always page 1 here, whatever the view or timeout, unlike the host, which reports the
        // page being shown.
        return 1;
    }

    @Override
    public Page getPage(int index) throws RemoteException {
        if (index < 0 || index >= getPageCount()) {
            throw new RemoteException("no page " + index);
        }
        return new A4Page();
    }

    /** Saves: the file is touched and the host broadcasts AfterSaved. */
    @Override
    public void save(boolean saveAsCopy) {
        new File(path).setLastModified(System.currentTimeMillis());
        modified = false;
        ProOfficeServiceHost.broadcast(context, "cn.wps.moffice.broadcast.AfterSaved", path);
    }

    @Override
    public void saveAs(String target, SaveFormat format, String readPassword, String writePassword) throws RemoteException {
        throw new RemoteException("save as is not offered by the stand-in host");
    }

    /** Closes: the host broadcasts AfterClosed with the file's path. */
    @Override
    public void close() {
        closed = true;
        ProOfficeServiceHost.broadcast(context, "cn.wps.moffice.broadcast.AfterClosed", path);
    }

    @Override
    public void enterReviseMode() {
        reviseMode = true;
    }

    @Override
    public void exitReviseMode() {
        reviseMode = false;
    }

    @Override
    public void endReview() {
        reviseMode = false;
    }

    @Override
    public void acceptAllRevision() {
        modified = true;
    }

    @Override
    public void denyAllRevision() {
        modified = true;
    }

    @Override
    public void setUser(String userName) {
        this.user = userName;
    }

    @Override
    public void clearAllComments() {
        comments.clear();
    }

    @Override
    public Comments getComments() {
        return new CommentList();
    }

    @Override
    public Bookmarks getBookmarks() {
        return new BookmarkList(new ArrayList<String>(bookmarks.keySet()));
    }

    @Override
    public Selection getSelection() {
        return new Cursor();
    }

    @Override
    public boolean isProtectOn() {
        return protectionType != 7;
    }

    @Override
    public void protect(String password, int type, boolean useIRM) {
        protectionType = type;
        protectionPassword = password;
    }

    @Override
    public void unprotect(String password) throws RemoteException {
        if (protectionPassword != null && !protectionPassword.equals(password)) {
            throw new RemoteException("wrong password");
        }
        protectionType = 7;
        protectionPassword = null;
    }

    @Override
    public int getProtectionType() {
        return protectionType;
    }

    @Override
    public void hiddenMenuBar() {
    }

    @Override
    public void hiddenToolBar() {
    }

    @Override
    public void setSaved(boolean saved) {
        modified = !saved;
    }

    @Override
    public void setReadOnlyRecommended(boolean recommended) {
    }

    @Override
    public void setInkColor(int color) {
    }

    @Override
    public void setInkThick(float thick) {
    }

    @Override
    public void toggleToPen() {
    }

    @Override
    public void toggleInkFinger() {
    }

    @Override
    public void closeHandWriteComment() {
    }

    /** An A4 page; no image export. */
    static final class A4Page extends HostObject implements Page {
        @Override
        public float getWidth() {
            return 595f;
        }

        @Override
        public float getHeight() {
            return 842f;
        }

        @Override
        public boolean saveToImage(String file, PictureFormat format, int dpi, float w, float h, int quality, int colorMode) {
            // Writes no image and reports failure for every page, where the WPS host renders the
            // page into the file.
            return false;
        }
    }

    /** The comments, one-based. */
    final class CommentList extends HostObject implements Comments {
        @Override
        public int count() {
            return comments.size();
        }

        @Override
        public Comment item(int index) {
            return index < 1 || index > comments.size() ? null : new CommentEntry(index);
        }
    }

    final class CommentEntry extends HostObject implements Comment {
        private final int index;

        CommentEntry(int index) {
            this.index = index;
        }

        @Override
        public void Delete() {
            comments.remove(index - 1);
            modified = true;
        }
    }

    /** The bookmarks as they were when asked for, one-based. */
    final class BookmarkList extends HostObject implements Bookmarks {
        private final List<String> names;

        BookmarkList(List<String> names) {
            this.names = names;
        }

        @Override
        public int count() {
            return names.size();
        }

        @Override
        public Bookmark item(int index) {
            return index < 1 || index > names.size() ? null : new BookmarkEntry(names.get(index - 1));
        }
    }

    final class BookmarkEntry extends HostObject implements Bookmark, Range {
        private final String name;

        BookmarkEntry(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Range range() {
            return this;
        }

        @Override
        public String getText() {
            return bookmarks.get(name);
        }

        @Override
        public void setText(String text) {
            bookmarks.put(name, text);
            modified = true;
        }

        @Override
        public void collapse(WdCollapseDirection direction) {
        }
    }

    /** The insertion point; pictures added there are recorded. */
    final class Cursor extends HostObject implements Selection, InlineShapes {
        @Override
        public InlineShapes getInlineShapes() {
            return this;
        }

        @Override
        public void addPicture(String fileName) {
            pictures.add(fileName);
            modified = true;
        }
    }
}
