/* Stand-in for the WPS Office mobile AIDL SDK (cn.wps.moffice.service): the interface the
 * WPS Pro host app serves; called members only. The host side is ProOfficeServiceHost. */
package cn.wps.moffice.service.doc;

import android.os.IInterface;
import android.os.RemoteException;

public interface Document extends IInterface {
    boolean isLoadOK() throws RemoteException;
    boolean isModified() throws RemoteException;
    int getPageCount() throws RemoteException;
    int getCurrentPageNum(int timeoutMs) throws RemoteException;
    Page getPage(int index) throws RemoteException;
    void save(boolean saveAsCopy) throws RemoteException;
    void saveAs(String path, SaveFormat format, String readPassword, String writePassword) throws RemoteException;
    void close() throws RemoteException;
    void enterReviseMode() throws RemoteException;
    void exitReviseMode() throws RemoteException;
    void endReview() throws RemoteException;
    void acceptAllRevision() throws RemoteException;
    void denyAllRevision() throws RemoteException;
    void setUser(String userName) throws RemoteException;
    void clearAllComments() throws RemoteException;
    Comments getComments() throws RemoteException;
    Bookmarks getBookmarks() throws RemoteException;
    Selection getSelection() throws RemoteException;
    boolean isProtectOn() throws RemoteException;
    void protect(String password, int type, boolean useIRM) throws RemoteException;
    void unprotect(String password) throws RemoteException;
    int getProtectionType() throws RemoteException;
    void hiddenMenuBar() throws RemoteException;
    void hiddenToolBar() throws RemoteException;
    void setSaved(boolean saved) throws RemoteException;
    void setReadOnlyRecommended(boolean recommended) throws RemoteException;
    void setInkColor(int color) throws RemoteException;
    void setInkThick(float thick) throws RemoteException;
    void toggleToPen() throws RemoteException;
    void toggleInkFinger() throws RemoteException;
    void closeHandWriteComment() throws RemoteException;
}
