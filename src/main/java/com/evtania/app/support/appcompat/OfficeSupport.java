/*
 * One-method contract for objects that report a Product value.
 */
package com.evtania.app.support.appcompat;

public interface OfficeSupport {

    Product getProduct();

}
