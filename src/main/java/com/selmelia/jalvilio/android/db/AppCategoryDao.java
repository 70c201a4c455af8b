/*
 * Stores app categories in the app_category table and reads them back ordered by display_order.
 * batchAddCategories performs an upsert by hand: it loads the rows whose ids appear in the input,
 * updates name and order for those, and inserts the remainder, with both matching steps relying on
 * AppCategory.equals. All reads go through the shared multiRowMapper.
 */
package com.selmelia.jalvilio.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.AppCategory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AppCategoryDao extends BasicDao2 {

    private static final String       UPDATE_CATEGORY = "UPDATE app_category SET name = ?, display_order = ? WHERE id = ?";
    private static final String       FIND_CATEGORY   = "SELECT * FROM app_category";

    /**
     * Maps the id, name and display_order columns; any other column of app_category is left unset
     * on the entity.
     */
    private MultiRowMapper<AppCategory> multiRowMapper  = new MultiRowMapper<AppCategory>() {

                                                            public AppCategory mapRow(Cursor cursor, int rowNum) throws SQLException {
                                                                AppCategory category = new AppCategory();
                                                                category.setId(cursor.getInt(cursor.getColumnIndex("id")));
                                                                category.setName(cursor.getString(cursor.getColumnIndex("name")));
                                                                category.setDisplayOrder(cursor.getInt(cursor.getColumnIndex("display_order")));
                                                                return category;
                                                            }
                                                        };

    /**
     * The caller's list is modified: after the call it holds only the categories that were
     * inserted.
     */
    public void batchAddCategories(List<AppCategory> appCategories) {
        if (Validators.isEmpty(appCategories)) {
            return;
        }

        // 已经存在的分类，更新分类信息
        StringBuilder ids = new StringBuilder();
        // Builds an SQL IN list from the ids, e.g. ids 3 and 5 give "(3,5)"; deleteCharAt drops
        // the trailing comma, which is present because the early return guarantees at least one
        // element.
        ids.append("(");
        for (AppCategory app : appCategories) {
            ids.append(app.getId());
            ids.append(",");
        }
        ids.deleteCharAt(ids.length() - 1);
        ids.append(")");

        String sql = FIND_CATEGORY + " WHERE id IN " + ids.toString();

        List<AppCategory> existAppCategories = query(sql, null, multiRowMapper);

        // Works on a copy so retainAll does not shrink the caller's list before removeAll needs
        // it.
        List<AppCategory> tempAppCategories = new ArrayList<AppCategory>(appCategories);

        if (!Validators.isEmpty(existAppCategories)) {
            List<Object[]> objects = new ArrayList<Object[]>();

            // 这个地方的retainAll是应用之间的交集，是指存在于表中分类ID与数据接口返回的所有分类ID交集
            tempAppCategories.retainAll(existAppCategories);

            for (AppCategory appCategory : tempAppCategories) {
                // Order must match the placeholders in UPDATE_CATEGORY: name, display_order, then
                // id in the WHERE clause.
                Object[] object = { appCategory.getName(), appCategory.getDisplayOrder(), appCategory.getId() };
                objects.add(object);
            }
            // 执行批量更新
            updateBatch(UPDATE_CATEGORY, objects);
        }

        // 去掉表中已存在的分类，剩下的为需要新增的分类
        appCategories.removeAll(existAppCategories);

        if (!Validators.isEmpty(appCategories)) {
            // 插入新的分类
            List<ContentValues> cvs = new ArrayList<ContentValues>();
            for (AppCategory appCategory : appCategories) {
                cvs.add(appCategory.toContentValues());
            }
            insertBatch("app_category", null, cvs);
        }
    }

    /**
     * No filter is added, so every row is returned, ordered by display_order through SqlCreator.
     */
    public List<AppCategory> findAppCategories() {
        SqlCreator sqlCreator = new SqlCreator(FIND_CATEGORY, false);
        sqlCreator.orderBy("display_order");
        return query(sqlCreator.getSQL(), sqlCreator.getArgs(), multiRowMapper);
    }
    
    public void deleteAllAppCategories(){
    	delete("app_category", null, null);
    }
}
