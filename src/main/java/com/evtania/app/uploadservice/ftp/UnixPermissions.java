package com.evtania.app.uploadservice.ftp;

/**
 * UNIX permissions such as "644" or "755" for files and folders made on an FTP server.
 */
public class UnixPermissions {

    private final String value;

    /**
     * @param octal three octal digits; null or invalid text means "644"
     */
    public UnixPermissions(String octal) {
        this.value = octal != null && octal.matches("[0-7]{3}") ? octal : "644";
    }

    @Override
    public String toString() {
        return value;
    }
}
