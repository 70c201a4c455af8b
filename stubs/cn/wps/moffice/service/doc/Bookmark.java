/* Stand-in for the WPS Office mobile AIDL SDK (cn.wps.moffice.service): the interface the
 * WPS Pro host app serves; called members only. The host side is ProOfficeServiceHost. */
package cn.wps.moffice.service.doc;

import android.os.IInterface;
import android.os.RemoteException;

public interface Bookmark extends IInterface {
    String getName() throws RemoteException;
    Range range() throws RemoteException;
}
