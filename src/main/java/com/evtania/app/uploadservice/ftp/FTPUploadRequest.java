/*
 * Uploads files to an FTP server. The request collects login, compression mode and files, storing
 * each file's remote folder in paramName and its permissions text in extra. createTask() copies
 * these into an FTPUploadTask. Each attempt connects, logs in, switches to passive binary mode,
 * and then for each file goes back to the login folder, enters or creates the remote folder and
 * stores the file under its local name, reporting cumulative bytes. Any failure throws, so
 * UploadTask decides whether to retry, and the connection is closed in every case.
 */
package com.evtania.app.uploadservice.ftp;

import android.content.Context;

import com.evtania.app.uploadservice.ServerResponse;
import com.evtania.app.uploadservice.UploadRequest;
import com.evtania.app.uploadservice.UploadStatusDelegate;
import com.evtania.app.uploadservice.UploadTask;
import com.evtania.app.uploadservice.UploadTaskParameters;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Upload of files to an FTP server (commons-net client, passive mode, binary type).
 * (Relocated from Android Upload Service 2.x, reduced to the members this project calls.)
 */
public class FTPUploadRequest extends UploadRequest<FTPUploadRequest> {

    private final String host;
    private final int port;
    /**
     * Without setUsernameAndPassword the login is anonymous with an empty password.
     */
    private String username = "anonymous";
    private String password = "";
    private boolean compressedFileTransfer;

    public FTPUploadRequest(Context context, String serverUrl, int port) {
        super(context, serverUrl);
        // The server URL is passed straight to connect() as the host name, so it must be a bare
        // host, not a URL with a scheme.
        this.host = serverUrl;
        this.port = port;
    }

    public FTPUploadRequest setUsernameAndPassword(String username, String password) {
        this.username = username;
        this.password = password;
        return this;
    }

    public FTPUploadRequest useCompressedFileTransferMode(boolean compressed) {
        this.compressedFileTransfer = compressed;
        return this;
    }

    /**
     * @param remotePath  folder on the server the file goes into
     * @param permissions permissions of the folders made on the way
     * @throws FileNotFoundException when the file is missing or unreadable
     */
    public FTPUploadRequest addFileToUpload(String filePath, String remotePath, UnixPermissions permissions)
            throws FileNotFoundException {
        File file = new File(filePath);
        // Checked only when the file is added; if it is gone by upload time, FileInputStream
        // throws and the attempt fails.
        if (!file.isFile() || !file.canRead()) {
            throw new FileNotFoundException("file not readable: " + filePath);
        }
        params.getFiles().add(new UploadTaskParameters.UploadFile(filePath,
                remotePath == null ? "/" : remotePath, permissions == null ? null : permissions.toString()));
        return this;
    }

    @Override
    protected UploadTask createTask() {
        // Settings are copied when the task is created, so setters called afterwards do not affect
        // it.
        return new FTPUploadTask(params, delegate, host, port, username, password, compressedFileTransfer);
    }

    static final class FTPUploadTask extends UploadTask {
        private final String host;
        private final int port;
        private final String username;
        private final String password;
        private final boolean compressed;

        FTPUploadTask(UploadTaskParameters params, UploadStatusDelegate delegate, String host, int port,
                      String username, String password, boolean compressed) {
            super(params, delegate);
            this.host = host;
            this.port = port;
            this.username = username;
            this.password = password;
            this.compressed = compressed;
        }

        @Override
        protected ServerResponse upload() throws Exception {
            FTPClient ftp = new FTPClient();
            // Connect timeout of 15000 ms, that is 15 seconds.
            ftp.setConnectTimeout(15000);
            try {
                ftp.connect(host, port);
                // connect() can succeed while the server replies with a refusal, so the reply code
                // is checked separately.
                if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
                    throw new IOException("FTP server refused connection: " + ftp.getReplyString());
                }
                if (!ftp.login(username, password)) {
                    throw new IOException("FTP login failed: " + ftp.getReplyString());
                }
                ftp.enterLocalPassiveMode();
                // Binary type sends the bytes unchanged, with no line-ending conversion.
                ftp.setFileType(FTP.BINARY_FILE_TYPE);
                if (compressed) {
                    ftp.setFileTransferMode(FTP.COMPRESSED_TRANSFER_MODE);
                }
                long sent = 0;
                // The folder reached after login is the base that relative remote paths start
                // from.
                String home = ftp.printWorkingDirectory();
                for (UploadTaskParameters.UploadFile f : params.getFiles()) {
                    // Cancel is checked only between files; the throw sends run() to its catch,
                    // which sees the flag and reports cancelled.
                    if (isCancelled()) {
                        throw new IOException("upload cancelled");
                    }
                    if (home != null) {
                        // makeDirectories leaves the working folder inside the previous file's
                        // folder, so without this step relative paths would nest inside one
                        // another.
                        ftp.changeWorkingDirectory(home);
                    }
                    makeDirectories(ftp, f.paramName, f.extra);
                    File file = new File(f.path);
                    InputStream in = new FileInputStream(file);
                    try {
                        // storeFile reports a refused store by returning false, not by throwing.
                        if (!ftp.storeFile(file.getName(), in)) {
                            throw new IOException("FTP store failed: " + ftp.getReplyString());
                        }
                    } finally {
                        in.close();
                    }
                    // Two files of 100 and 250 bytes report 100 and then 350.
                    sent += file.length();
                    reportProgress(sent);
                }
                ftp.logout();
                // Code 200 is made up here so that run() treats the upload as a success; the body
                // is the text of the last reply, which is the logout reply.
                return new ServerResponse(200, ftp.getReplyString() == null ? null : ftp.getReplyString().getBytes());
            } finally {
                // Disconnecting in finally keeps a failed attempt from leaving the socket open
                // before a retry.
                if (ftp.isConnected()) {
                    ftp.disconnect();
                }
            }
        }

        private void makeDirectories(FTPClient ftp, String path, String permissions) throws IOException {
            // An absolute path starts from the server root; a relative one starts from the current
            // folder, which is the login folder.
            if (path.startsWith("/")) {
                ftp.changeWorkingDirectory("/");
            }
            // Splitting "/a//b" gives "", "a", "", "b"; the empty parts are skipped.
            for (String dir : path.split("/")) {
                if (dir.isEmpty()) {
                    continue;
                }
                // An existing folder is entered as it is; only a folder that did not exist is
                // created and given the permissions.
                if (!ftp.changeWorkingDirectory(dir)) {
                    if (!ftp.makeDirectory(dir) || !ftp.changeWorkingDirectory(dir)) {
                        throw new IOException("cannot create FTP folder " + dir + ": " + ftp.getReplyString());
                    }
                    if (permissions != null) {
                        // The chmod applies to the full path of the new folder, and its reply is
                        // not checked.
                        ftp.sendSiteCommand("chmod " + permissions + " " + ftp.printWorkingDirectory());
                    }
                }
            }
        }
    }
}
