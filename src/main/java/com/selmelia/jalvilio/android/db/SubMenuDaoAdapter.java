/*
 * Saves and loads a two-level menu and its settings for each public id. The settings go into one
 * appstore_sub_data row, and menu items of both levels go into appstore_sub_menu. A write flattens
 * the SubData tree into rows that all carry the same public id. A read loads the flat rows and
 * rebuilds the tree, telling the levels apart by whether secondMenuId is empty. modifySubMenu
 * replaces a stored menu by calling deleteSubMenu and then addSubMenu.
 */
package com.selmelia.jalvilio.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.subscription.SubData;
import com.selmelia.jalvilio.android.entity.subscription.SubMenu;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SubMenuDaoAdapter extends BasicDao2 {

    /**
     * Returns false and writes nothing when publicId is null or empty. Otherwise it returns true,
     * even when the menu list is null and only the settings row is written. The given SubData and
     * its menus are changed in place, because their id and publicId are overwritten with publicId.
     */
    public boolean addSubMenu(SubData subData, String publicId) {
        if (Validators.isEmpty(publicId)) {
            return false;
        }
        subData.setId(publicId);
        insert("appstore_sub_data", null, subData.toContentValues());
        // First-level rows are collected during the loop and inserted after it, while each menu's
        // second-level rows are inserted as soon as that menu is reached. Both levels share one
        // table and getSubMenu sorts by displayOrder, so this insert order does not change what is
        // read back.
        List<ContentValues> firstMenuList = new ArrayList<ContentValues>();
        if (subData.getSubMenuList() != null) {
            for (SubMenu firstMenu : subData.getSubMenuList()) {
                firstMenu.setPublicId(publicId);
                firstMenuList.add(firstMenu.toContentValues());

                if (firstMenu.getSecondMenuList() != null) {
                    List<ContentValues> secondMenuList = new ArrayList<ContentValues>();
                    for (SubMenu secondMenu : firstMenu.getSecondMenuList()) {
                        secondMenu.setPublicId(publicId);
                        secondMenuList.add(secondMenu.toContentValues());
                    }
                    insertBatch("appstore_sub_menu", null, secondMenuList);
                }
            }
            insertBatch("appstore_sub_menu", null, firstMenuList);
        }
        return true;
    }

    /**
     * Menu rows are deleted before the settings row. Both deletes match on publicId and run even
     * when nothing is stored.
     */
    public void deleteSubMenu(String publicId) {
        delete("appstore_sub_menu", "publicId=?", new String[] { publicId });
        delete("appstore_sub_data", "publicId=?", new String[] { publicId });
    }

    public void modifySubMenu(SubData subData, String publicId) {
        if (Validators.isEmpty(publicId)) {
            return;
        }
        // Deleting first keeps old and new rows from sitting side by side after the re-insert.
        deleteSubMenu(publicId);
        addSubMenu(subData, publicId);
    }

    public SubData getSubData(String publicId) {
        if (Validators.isEmpty(publicId)) {
            return null;
        }
        // Maps the single settings row; an empty publicId returns null without a query.
        return query(FIND_SUB_DATA, new String[] { publicId }, new SingleRowMapper<SubData>() {

            @Override
            public SubData mapRow(Cursor c) throws SQLException {
                SubData subData = new SubData();
                subData.setId(c.getString(c.getColumnIndex("publicId")));
                subData.setAppoint(c.getString(c.getColumnIndex("appoint")));
                subData.setMenuEnable(c.getInt(c.getColumnIndex("menuEnable")));
                subData.setUpdatestamp(c.getString(c.getColumnIndex("updatestamp")));
                return subData;
            }
        });
    }

    /**
     * A row whose secondMenuId is null or empty is a first-level menu, and its children are the
     * rows with the same firstMenuId and a non-empty secondMenuId. Rows A(1,""), B(1,"x"), C(2,"")
     * give [A with [B], C with []]. Returns null, not an empty list, for an empty publicId.
     */
    public List<SubMenu> getSubMenu(String publicId) {
        if (Validators.isEmpty(publicId)) {
            return null;
        }

        List<SubMenu> menuList = query(FIND_SUB_MENU, new String[] { publicId }, new MultiRowMapper<SubMenu>() {

            @Override
            public SubMenu mapRow(Cursor c, int rowNum) throws SQLException {
                SubMenu subMenu = new SubMenu();
                subMenu.setPublicId(c.getString(c.getColumnIndex("publicId")));
                subMenu.setFirstMenuId(c.getString(c.getColumnIndex("firstMenuId")));
                subMenu.setSecondMenuId(c.getString(c.getColumnIndex("secondMenuId")));
                subMenu.setMenuName(c.getString(c.getColumnIndex("menuName")));
                subMenu.setDisplayOrder(c.getInt(c.getColumnIndex("displayOrder")));
                subMenu.setEventType(c.getInt(c.getColumnIndex("eventType")));
                subMenu.setContent(c.getString(c.getColumnIndex("content")));
                subMenu.setCreationTime(c.getLong(c.getColumnIndex("creationTime")));
                return subMenu;
            }
        });

        List<SubMenu> firstMenuList = new ArrayList<SubMenu>();

        // Scans every row for each first-level menu, so each row needs a non-null firstMenuId for
        // the equals check. A second-level row whose firstMenuId matches no first-level row is
        // left out. Both levels keep the displayOrder sort.
        for (SubMenu firstMenu : menuList) {
            if (StringUtils.isEmpty(firstMenu.getSecondMenuId())) {
                List<SubMenu> secondMenuList = new ArrayList<SubMenu>();
                for (SubMenu secondMenu : menuList) {
                    if (secondMenu.getFirstMenuId().equals(firstMenu.getFirstMenuId()) && !StringUtils.isEmpty(secondMenu.getSecondMenuId())) {
                        secondMenuList.add(secondMenu);
                    }
                    firstMenu.setSecondMenuList(secondMenuList);
                }

                firstMenuList.add(firstMenu);
            }
        }
        return firstMenuList;
    }

    private static final String FIND_SUB_MENU = "SELECT publicId, firstMenuId, secondMenuId, menuName, displayOrder, eventType, content, creationTime FROM appstore_sub_menu where publicId = ? order by displayOrder";

    private static final String FIND_SUB_DATA = "SELECT publicId, appoint, menuEnable, updatestamp FROM appstore_sub_data where publicId = ?";

}
