/*
 * Keeps notice templates in NOTICE_CATEGORY_TEMPLETE, keyed by template type alone with no user
 * id, unlike the category tables. Templates are inserted only when their type is not yet stored,
 * read singly, as a list or as a map from type to template, and removed all at once. All three
 * read paths share NoticeCategoryTempleteMulti to turn a row into a NoticeCategoryTemplete.
 */
package com.selmelia.jalvilio.android.db.sysandappnotice;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MapRowMapper;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.sysandappnotice.NoticeCategoryTemplete;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class NoticeCategoryTempleteDaoAdapter extends BasicDao2
{
    /**
     * Base query without conditions; the single lookup adds a type filter, while the list and map
     * reads use it as is.
     */
    private static final String FIND_NOTICE_CATEGORY_TEMPLETE   = "SELECT TEMPLETE_TYPE,TEMPLETE_CONTENT,TEMPLETE_PARAMS FROM NOTICE_CATEGORY_TEMPLETE";
    private static final String DELETE_NOTICE_CATEGORY_TEMPLETE = "DELETE FROM NOTICE_CATEGORY_TEMPLETE";

    /**
     * 添加NoticeCategoryTemplete
     * 
     * @param noticeCategorieTempletes
     */
    public void addNoticeCategoryTemplete(NoticeCategoryTemplete... noticeCategorieTempletes)
    {
        // 跳过空白
        if (Validators.isEmpty(noticeCategorieTempletes))
        {
            return;
        }

        // 如果不存在则添加
        for (NoticeCategoryTemplete templete : noticeCategorieTempletes)
        {
            // Existence is checked by type only, so a template whose type is already stored is
            // skipped, neither replacing the stored one nor stored beside it.
            NoticeCategoryTemplete temp = getNoticeCategoryTemplete(templete.getType());
            if (temp == null)
            {
                insert("notice_category_templete", null, templete.toContentValues());
            }
        }
    }

    /**
     * 获取NoticeCategoryTemplete
     * 
     * @param type
     * @return
     */
    public NoticeCategoryTemplete getNoticeCategoryTemplete(int type)
    {
        SqlCreator sqlCreator = new SqlCreator(FIND_NOTICE_CATEGORY_TEMPLETE, false);
        // The int type is written into the SQL text as a literal, so no argument is bound.
        sqlCreator.and("templete_type =  " + type, true);
        return query(sqlCreator.getSQL(), sqlCreator.getArgs(), new NoticeCategoryTempleteSingle());
    }

    /**
     * 获取NoticeCategoryTemplete列表
     * 
     * @return
     */
    public List<NoticeCategoryTemplete> getNoticeCategoryTempletes()
    {
        SqlCreator sqlCreator = new SqlCreator(FIND_NOTICE_CATEGORY_TEMPLETE, false);
        // No condition or ordering is added, so every stored template is returned.
        return query(sqlCreator.getSQL(), sqlCreator.getArgs(), new NoticeCategoryTempleteMulti());
    }

    public Map<Integer, NoticeCategoryTemplete> getNoticeCategoryTempleteMap()
    {
        SqlCreator sqlCreator = new SqlCreator(FIND_NOTICE_CATEGORY_TEMPLETE, false);
        // The map is keyed by templete_type through mapRowKey, so callers can find templates by
        // type without a query per type.
        return query(sqlCreator.getSQL(), sqlCreator.getArgs(), new NoticeCategoryTempleteMap());
    }

    public void deleteAllTempletes()
    {
        // Runs the DELETE with no WHERE clause, removing every template; afterwards
        // addNoticeCategoryTemplete finds no type stored and inserts each one it is given.
        update(DELETE_NOTICE_CATEGORY_TEMPLETE);
    }

    private class NoticeCategoryTempleteMulti implements MultiRowMapper<NoticeCategoryTemplete>
    {
        public NoticeCategoryTemplete mapRow(Cursor cursor, int rowNum) throws SQLException
        {
            NoticeCategoryTemplete templete = new NoticeCategoryTemplete();
            templete.setType(cursor.getInt(cursor.getColumnIndex("templete_type")));
            templete.setContent(cursor.getString(cursor.getColumnIndex("templete_content")));
            templete.setParams(cursor.getString(cursor.getColumnIndex("templete_params")));
            return templete;
        }
    }

    private class NoticeCategoryTempleteSingle implements SingleRowMapper<NoticeCategoryTemplete>
    {
        public NoticeCategoryTemplete mapRow(Cursor cursor) throws SQLException
        {
            return (new NoticeCategoryTempleteMulti()).mapRow(cursor, 0);
        }
    }

    private class NoticeCategoryTempleteMap implements MapRowMapper<Integer, NoticeCategoryTemplete>
    {
        public Integer mapRowKey(Cursor cursor, int rowNum) throws SQLException
        {
            // The key comes from the same templete_type column the value mapper stores as the
            // type, so each key equals its value's getType().
            return cursor.getInt(cursor.getColumnIndex("templete_type"));
        }

        public NoticeCategoryTemplete mapRowValue(Cursor cursor, int rowNum) throws SQLException
        {
            // Passes rowNum through to the list mapper, which does not use it.
            return (new NoticeCategoryTempleteMulti()).mapRow(cursor, rowNum);
        }

    }
}
