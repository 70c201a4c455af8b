/*
 * Serializable BaseMenuDto subtype that carries only a name, settable through the constructor or
 * the setter.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

/**
 * 列表中的分组标题（如字母索引）
 */
public class SplitMenuDto extends BaseMenuDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * The no-arg form leaves name null until setName is called.
     */
    public SplitMenuDto() {
    }

    public SplitMenuDto(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
