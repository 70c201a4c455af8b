/* Stand-in for the WPS Office Pro host app (see ProOfficeServiceHost): base of the host's
 * in-process objects, which have no binder of their own. */
package cn.wps.moffice.standin;

import android.os.IBinder;
import android.os.IInterface;

abstract class HostObject implements IInterface {
    @Override
    public IBinder asBinder() {
        return null;
    }
}
