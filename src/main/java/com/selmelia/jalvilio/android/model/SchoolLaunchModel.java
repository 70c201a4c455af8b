/*
 * Builds a hashed school identifier for the logged-in user, used to pick a school launch image.
 * getSchoolId takes the user's own school id, or, when that is empty, joins the distinct non-empty
 * school ids of the user's classes with commas, then passes the result through
 * SecurityUtils.encodeByMD5. A null user, no usable ids or an exception during hashing all yield
 * "".
 */
package com.selmelia.jalvilio.android.model;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.Clazz;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.util.SecurityUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * 获取学校启动图
 *
 */
public class SchoolLaunchModel{

    private LoginedUser loginedUser;

    public SchoolLaunchModel(LoginedUser loginedUser){
        this.loginedUser = loginedUser;
    }

    public String getSchoolId(){
        if(loginedUser == null){
            return "";
        }
        String schoolId = loginedUser.getSchoolId();
        if(Validators.isEmpty(schoolId)){
            List<Clazz> groupList = loginedUser.getClassList();
            if(Validators.isEmpty(groupList)){
                return "";
            }
            // The HashSet drops duplicates but has no defined order: classes with ids "a", "b",
            // "a" join to "a,b" or "b,a", so with several schools the hashed value depends on set
            // iteration order.
            Set<String> schoolIds = new HashSet<String>();
            for(Clazz clazz : groupList){
                if(clazz != null && !Validators.isEmpty(clazz.getSchoolId())){
                    schoolIds.add(clazz.getSchoolId());
                }
            }
            if(Validators.isEmpty(schoolIds)){
                return "";
            }
            schoolId = StringUtils.join(schoolIds, ",");
            if(Validators.isEmpty(schoolId)){
                return "";
            }
        }
        try{
            return SecurityUtils.encodeByMD5(schoolId);
        } catch(Exception e){
            e.printStackTrace();
        }
        return "";
    }

}
