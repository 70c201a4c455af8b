/*
 * Serializable holder that pairs a list of MsgGroupAdded entries with a long version number. It
 * only stores and returns what it is given, so neither field is checked or copied.
 */
package com.selmelia.jalvilio.android.dto;

import com.selmelia.jalvilio.android.entity.chat.MsgGroupAdded;
import java.io.Serializable;
import java.util.List;

/**
 * 已加入的群组列表及其版本
 */
public class MsgGroupAddedDto implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 until setVersion is called.
     */
    private long version;

    private List<MsgGroupAdded> groupAddeds;

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public List<MsgGroupAdded> getGroupAddeds() {
        return groupAddeds;
    }

    public void setGroupAddeds(List<MsgGroupAdded> groupAddeds) {
        this.groupAddeds = groupAddeds;
    }

}
