/*
 * Adds nothing to BaseMenuDto; it is a separate subtype with the same state.
 */
package com.selmelia.jalvilio.android.entity;

public class UintTXL extends BaseMenuDto {
}
