/*
 * Keeps a version string per owner in clazz_list_version. Versions are stored by a batch insert,
 * read back as a list of all rows for the owner, and cleared with a delete on owner_user_id. No
 * method here changes a stored version in place, so replacing one goes through
 * removeClassListVersion followed by batchAddClassListVersion.
 */
package com.selmelia.jalvilio.android.db;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.MyClazzListVersion;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的课程,版本控制
 * @Package com.selmelia.jalvilio.android.db
 * 
 */
public class MyClazzListVersionDao extends BasicDao2{

    private static final String INSERT_CLASS__VERSION = "INSERT INTO clazz_list_version(owner_user_id,version) VALUES(?,?)";

    private static final String FIND_CLASS__VERSION = "SELECT * FROM clazz_list_version WHERE owner_user_id=?";

    private static final String UPDATE_CLASS__VERSION = "UPDATE clazz_list_version SET version=? WHERE owner_user_id=?";

    private static final String DELETE_CLASS__VERSION = "DELETE FROM clazz_list_version WHERE owner_user_id=?";

    /**
     * Builds one MyClazzListVersion per row from the two columns, looked up by name.
     */
    private MultiRowMapper<MyClazzListVersion> multiRowMapper = new MultiRowMapper<MyClazzListVersion>() {
        @Override
        public MyClazzListVersion mapRow(Cursor rs, int i) throws SQLException {
            MyClazzListVersion listVersion = new MyClazzListVersion();
            listVersion.setOwnerUserId(rs.getString(rs.getColumnIndex("owner_user_id")));
            listVersion.setVersion(rs.getString(rs.getColumnIndex("version")));
            return listVersion;
        }
    };

    /**
     * 获取班级列表版本号
      *
     * @param ownerUserId
     */

    public List<MyClazzListVersion> getClassVersionList(String ownerUserId){
        // Returns a list because the insert path does not stop several rows for one owner from
        // being stored; each stored row becomes one entry.
        return query(FIND_CLASS__VERSION, new String[] {ownerUserId}, multiRowMapper);

    }

    /**
     * 批量增加班级版本号
     * @param versionList
     */
    public void batchAddClassListVersion(List<MyClazzListVersion> versionList){
        // An empty list makes no database call. Otherwise each entry becomes an owner and version
        // pair, bound to the two placeholders in that order and sent in one updateBatch.
        if (!Validators.isEmpty(versionList)) {
            List<Object[]> datasList = new ArrayList<Object[]>();
            for (MyClazzListVersion info : versionList) {
                Object[] datas = new Object[2];
                datas[0] = info.getOwnerUserId();
                datas[1] = info.getVersion();
                datasList.add(datas);
            }
            updateBatch(INSERT_CLASS__VERSION, datasList);
        }
    }

    /**
     * 删除纪录
     * @param ownerUserId
     */
    public void removeClassListVersion(String ownerUserId){
        // Removes every version row of the owner, however many were inserted.
        update(DELETE_CLASS__VERSION, new Object[] {ownerUserId});
    }
}
