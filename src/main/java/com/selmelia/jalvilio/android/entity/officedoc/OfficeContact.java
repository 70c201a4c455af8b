/*
 * Serializable recipient choice for an official document: a group, unit or person with its display
 * details and flags for having children and being selectable. Equality and hash code depend only
 * on the id, so lists, sets and maps match items by id whatever their other fields hold.
 */
package com.selmelia.jalvilio.android.entity.officedoc;

import java.io.Serializable;

/**
 * 公文收件人选择中的一项（分组、单位或人员）。Two items are equal when their ids are equal, so a
 * freshly loaded item matches one already selected.
 */
public class OfficeContact implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private int type;

    /** 分组类型 */
    private int groupType;

    private String icon;

    private String dept;

    private String unit;

    private int unitClass;

    /** 是否有下级 */
    private boolean hasNext;

    /** 是否可选 */
    private boolean selectEnable;

    /**
     * Only the id is compared; name, type and the flags are ignored, so two items that differ only
     * in those fields count as one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Also rejects null. Any subclass instance is compared by id as well.
        if (!(o instanceof OfficeContact)) {
            return false;
        }
        String other = ((OfficeContact) o).id;
        // Two items that both have a null id are equal to each other.
        return id == null ? other == null : id.equals(other);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null id hashes to 0, so all items with a null id share one bucket.
        return id == null ? 0 : id.hashCode();
    }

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getUnitClass() {
        return unitClass;
    }

    public void setUnitClass(int unitClass) {
        this.unitClass = unitClass;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public boolean isSelectEnable() {
        return selectEnable;
    }

    public void setSelectEnable(boolean selectEnable) {
        this.selectEnable = selectEnable;
    }

}
