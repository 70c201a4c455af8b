/* Stand-in for the WPS Office mobile AIDL SDK (cn.wps.moffice.service): the interface the
 * WPS Pro host app serves; called members only. The host side is ProOfficeServiceHost. */
package cn.wps.moffice.service.presentation;

import android.os.IInterface;
import android.os.RemoteException;

public interface Presentations extends IInterface {
    Presentation openPresentation(String path, String password, android.content.Intent intent) throws RemoteException;
}
