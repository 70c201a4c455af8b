/* Stand-in for the WPS Office mobile AIDL SDK (cn.wps.moffice.service): the interface the
 * WPS Pro host app serves; called members only. The host side is ProOfficeServiceHost. */
package cn.wps.moffice.service.doc;

import android.os.IInterface;
import android.os.RemoteException;

public interface Page extends IInterface {
    float getWidth() throws RemoteException;
    float getHeight() throws RemoteException;
    boolean saveToImage(String path, PictureFormat format, int dpi, float width, float height, int quality, int colorMode) throws RemoteException;
}
