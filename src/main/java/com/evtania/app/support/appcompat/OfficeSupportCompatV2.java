/*
 * Adds a lookup of a view Class, returned as a raw type.
 */
package com.evtania.app.support.appcompat;

public interface OfficeSupportCompatV2 extends OfficeSupport {

    Class getViewClass();

}
