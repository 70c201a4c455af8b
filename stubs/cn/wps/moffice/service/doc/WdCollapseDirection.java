/* Stand-in for the WPS Office mobile AIDL SDK (cn.wps.moffice.service): the interface the
 * WPS Pro host app serves; called members only. The host side is ProOfficeServiceHost. */
package cn.wps.moffice.service.doc;

public enum WdCollapseDirection {
    wdCollapseStart, wdCollapseEnd
}
