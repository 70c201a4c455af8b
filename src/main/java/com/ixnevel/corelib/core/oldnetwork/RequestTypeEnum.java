package com.ixnevel.corelib.core.oldnetwork;

public enum RequestTypeEnum {
    LOGIN,                    //用户登录
    GET_VERIFICATION_CODE,    //获取验证码
    COMPARE_VERIFICATION_CODE,//验证验证码
    REGISTER,                 //用户注册(手机号)
    COMPARE_BIND_PHONE,       //验证手机号是否绑定
    FEEDBACK,                 //发送留言
    GET_USER_INFO,            //获取用户信息
    FMODIFY_PASSWORD_BY_OLD,  //通过原始密码修改
    MODIFY_NAME,              //修改用户昵称
    BANGDING_MOBILE,          //绑定手机号
    RESET_FIND_PASSWORD,      //通过验证码重置密码(找回密码)
    UPDATE_PHOTO,             //上传头像
    UPDATEAPP,                //更新APP
    MODIFY_CLASS,             //修改用户班级
    FINDAPPINFO,              //查找SystemInfo
    USEREDEEMCODE,            //使用兑换码

    /* 视频配音部分 */
    TODAY_RECOMM,             //今日推荐接口数据
    VIDEO_INDEX_LIST,         //获取视频列表
    VIDEO_GET_QUERY,          //获取搜索查询
    VIDEO_CONTENT_INFO,       //视频详情
    VIDEO_UDUBRECORD_LIST,    //视频配音记录
    VIDEO_RELATED,            //推荐相关视频
    VIDEO_DUBRECORD_CONTENT,  //配音记录详情
    VIDEO_DUBBING_CONTENT,    //配音视频详情
    CLOUD_STORAGE_LIST,       //云存储列表
    CLOUD_STORAGE_TOKEN,      //云存储token
    DUBBING_SAVE              //配音评测
}
