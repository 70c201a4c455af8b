/*
 * Holds the login, target address, port, folder and permission string for an FTP upload, and moves
 * them between components in two forms: an Android Parcel for passing inside Intents or Bundles,
 * and a DataOutputStream/DataInputStream pair. Each form writes and reads the six fields in one
 * fixed order (login, password, serverAddress, serverPort, serverFolder,
 * createdDirectoriesPermissions), and its reader must keep that order.
 */
package com.evtania.app.support;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FTPUploadingConfig implements Parcelable {

    private String login;
    private String password;
    /**
     * 192.168.0.1:21
     */
    private String serverAddress;

    /**
     * Stays 0 until setServerPort is called, since the no-argument constructor sets nothing.
     */
    private int serverPort;

    /**
     * /user/kt/upload/
     */
    private String serverFolder;

    private String createdDirectoriesPermissions;

    /**
     * Leaves every string null; the Parcel form accepts null strings, but write below does not.
     */
    public FTPUploadingConfig() {
    }

    /**
     * Reads in the same order writeToParcel writes; reordering either side shifts every later
     * field.
     */
    protected FTPUploadingConfig(Parcel in) {
        this.login = in.readString();
        this.password = in.readString();
        this.serverAddress = in.readString();
        this.serverPort = in.readInt();
        this.serverFolder = in.readString();
        this.createdDirectoriesPermissions = in.readString();
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    /**
     * 服务地址
     * @param serverAddress
     */
    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    /**
     * 端口号
     * @return
     */
    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    /**
     * 相对目录，相对ftp-root路径的相对路径
     * @return
     */
    public String getServerFolder() {
        return serverFolder;
    }

    public void setServerFolder(String serverFolder) {
        this.serverFolder = serverFolder;
    }

    public String getCreatedDirectoriesPermissions() {
        return createdDirectoriesPermissions;
    }

    public void setCreatedDirectoriesPermissions(String createdDirectoriesPermissions) {
        this.createdDirectoriesPermissions = createdDirectoriesPermissions;
    }

    @Override
    public int describeContents() {
        // No file descriptors are stored, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.login);
        dest.writeString(this.password);
        dest.writeString(this.serverAddress);
        dest.writeInt(this.serverPort);
        dest.writeString(this.serverFolder);
        dest.writeString(this.createdDirectoriesPermissions);
    }

    /**
     * writeUTF throws NullPointerException for a null field and UTFDataFormatException when a
     * string's modified UTF-8 form exceeds 65535 bytes, so every string must be set and short
     * enough first.
     */
    public void write(DataOutputStream dos) throws IOException {
        dos.writeUTF(this.login);
        dos.writeUTF(this.password);
        dos.writeUTF(this.serverAddress);
        dos.writeInt(this.serverPort);
        dos.writeUTF(this.serverFolder);
        dos.writeUTF(this.createdDirectoriesPermissions);
    }

    /**
     * Mirrors write field by field; a stream that ends early throws EOFException and no partial
     * config is returned.
     */
    public static FTPUploadingConfig read(DataInputStream dis) throws IOException {
        FTPUploadingConfig config = new FTPUploadingConfig();
        config.login = dis.readUTF();
        config.password = dis.readUTF();
        config.serverAddress = dis.readUTF();
        config.serverPort = dis.readInt();
        config.serverFolder = dis.readUTF();
        config.createdDirectoriesPermissions = dis.readUTF();
        return config;
    }

    /**
     * Android finds this static field by name to rebuild the object from a Parcel through the
     * protected constructor.
     */
    public static final Parcelable.Creator<FTPUploadingConfig> CREATOR = new Parcelable.Creator<FTPUploadingConfig>() {
        @Override
        public FTPUploadingConfig createFromParcel(Parcel source) {
            return new FTPUploadingConfig(source);
        }

        @Override
        public FTPUploadingConfig[] newArray(int size) {
            return new FTPUploadingConfig[size];
        }
    };
}
