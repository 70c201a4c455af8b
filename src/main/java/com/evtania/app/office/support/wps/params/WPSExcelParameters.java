package com.evtania.app.office.support.wps.params;

/**
 * Adds nothing of its own; it takes every option from WPSWordParameters.
 */
public class WPSExcelParameters extends WPSWordParameters {

}
