package com.evtania.app.office.support.wps.params;

/**
 * WPS 参数
 */
public class WPSPresentationParameters extends WPSWordParameters {

}
