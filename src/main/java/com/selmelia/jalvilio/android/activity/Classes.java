/*
 * A menu DTO subtype that adds no members of its own.
 */
package com.selmelia.jalvilio.android.activity;

import com.selmelia.jalvilio.android.entity.BaseMenuDto;

public class Classes extends BaseMenuDto {}
