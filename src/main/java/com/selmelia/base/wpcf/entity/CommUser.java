/*
 * Holds a login name and password; dispose sets both back to null, after which the getters return
 * null.
 */
package com.selmelia.base.wpcf.entity;

/**
 * 通讯用户：登录名与密码
 */
public class CommUser {

    private String name;

    private String password;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 会话关闭后释放用户信息
     */
    public void dispose() {
        this.name = null;
        this.password = null;
    }
}
