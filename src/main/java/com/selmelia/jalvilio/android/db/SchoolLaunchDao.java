/*
 * Stores launch-page records in the school_launch table, keyed by id. addLaunch replaces a record
 * by deleting its id before inserting. findUrl and findVersion both read through findLaunch and
 * turn an empty id or a missing row into "" or 0.
 */
package com.selmelia.jalvilio.android.db;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.SchoolLaunch;

import java.sql.SQLException;

public class SchoolLaunchDao extends BasicDao2
{

    /**
     * 添加启动页
     * 
     * @param launch
     */
    public boolean addLaunch(SchoolLaunch launch)
    {
        if (launch == null)
        {
            return false;
        }

        // Deleting first makes re-adding an id a replacement rather than a second row. If the id
        // is empty, deleteLaunch does nothing but the insert still runs.
        deleteLaunch(launch.getId());
        insert("school_launch", null, launch.toContentValues());
        return true;
    }

    /**
     * 删除启动页
     * 
     * @param id
     */
    public void deleteLaunch(String id)
    {
        if (Validators.isEmpty(id))
        {
            return;
        }
        delete("school_launch", "id = ?", new String[] {id});
    }

    /**
     * 更新启动页版本
     * 
     * @param id
     * @param version
     */
    public void updateVersion(String id, long version)
    {
        if (Validators.isEmpty(id))
        {
            return;
        }

        String sql = "UPDATE school_launch SET version = ? WHERE id = ?";
        // Only the version column changes; if no row has this id, nothing is updated.
        update(sql, new Object[] {version, id});
    }

    /**
     * 获取学校启动页
     * 
     * @param id
     * @return
     */
    public SchoolLaunch findLaunch(String id)
    {
        String sql = "SELECT * FROM school_launch WHERE id = ?";
        // Only id, version and launch_url are mapped; any other fields of the returned object stay
        // unset.
        return query(sql, new String[] {id}, new SingleRowMapper<SchoolLaunch>()
        {
            @Override
            public SchoolLaunch mapRow(Cursor cursor) throws SQLException
            {
                SchoolLaunch launch = new SchoolLaunch();
                launch.setId(cursor.getString(cursor.getColumnIndex("id")));
                launch.setVersion(cursor.getLong(cursor.getColumnIndex("version")));
                launch.setLaunchUrl(cursor.getString(cursor.getColumnIndex("launch_url")));
                return launch;
            }
        });
    }

    /**
     * 获取启动页图片url
     * 
     * @param id
     * @return
     */
    public String findUrl(String id)
    {
        if (Validators.isEmpty(id))
        {
            return "";
        }

        SchoolLaunch launch = findLaunch(id);
        // An empty URL is treated the same as a missing row.
        if (launch == null || Validators.isEmpty(launch.getLaunchUrl()))
        {
            return "";
        }
        return launch.getLaunchUrl();
    }

    /**
     * 获取启动页版本
     * 
     * @param id
     * @return
     */
    public long findVersion(String id)
    {
        if (Validators.isEmpty(id))
        {
            return 0;
        }

        SchoolLaunch launch = findLaunch(id);
        // A missing row reads as version 0.
        return launch == null ? 0 : launch.getVersion();
    }

}
