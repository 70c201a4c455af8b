/*
 * Serializable selectable value of an official-document attribute: an id, a display name and the
 * value itself.
 */
package com.selmelia.jalvilio.android.entity.officedoc;

import java.io.Serializable;

/**
 * 公文属性的一个可选值
 */
public class OfficeAttr implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
