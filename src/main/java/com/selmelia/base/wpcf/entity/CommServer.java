/*
 * Holds a server's name, address and port through plain accessors with no checks, so the port
 * stays 0 and the strings null until set.
 */
package com.selmelia.base.wpcf.entity;

/**
 * 通讯服务器：服务名、地址与端口
 */
public class CommServer {

    private String name;

    private String address;

    private int port;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
