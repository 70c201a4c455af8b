/*
 * Builds local paths for voice and image files, copies, downloads and appends to files, and opens
 * documents through other apps. Paths come from Constants plus an id and a fixed extension. The
 * delete methods build the same paths and pass them to the framework's
 * deleteFileOrDirectoryQuietly. Every writing method calls mkParentDirs before opening its output,
 * and every stream copy goes through copy. Most methods log IOExceptions and return false, "" or
 * null; writeByteArrayToFile and readFile throw instead.
 */
package com.selmelia.jalvilio.android.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.common.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;

/**
 * 本地文件：应用目录下图片、语音文件的命名，复制、下载、日志写入与打开文档。
 * 删除目录交给框架的 {@link com.selmelia.andframe.bigapple.io.FileUtils}。
 */
public abstract class FileUtils {

    private static final String TAG = "FileUtils";

    /** 语音文件扩展名 */
    public static final String VOICE_EXT = ".amr";

    /** 图片文件扩展名 */
    public static final String IMAGE_EXT = ".jpg";

    public static void deleteFileOrDirectoryQuietly(String path) {
        com.selmelia.andframe.bigapple.io.FileUtils.deleteFileOrDirectoryQuietly(path);
    }

    /**
     * 本地语音文件路径：VOICE_PATH/{voiceId}.amr；没有语音（voiceId 为空）时为空串，
     * 如文字评论的 sounds（评论列表按 sounds 是否为空区分语音与文字）
     */
    public static String getVoiceFile(String voiceId) {
        // Whether an empty voiceId counts is decided by Validators.isEmpty. The "" result lets
        // callers tell a text entry from a voice entry.
        if (Validators.isEmpty(voiceId)) {
            return "";
        }
        // For voiceId "v1" this gives VOICE_PATH + "v1.amr".
        return Constants.VOICE_PATH + voiceId + VOICE_EXT;
    }

    /**
     * 新录语音文件路径，同 {@link #getVoiceFile(String)}
     */
    public static String getVoiceFileName(String voiceId) {
        return getVoiceFile(voiceId);
    }

    /**
     * 本地图片文件路径：IMAGE_PATH/{id}.jpg
     */
    public static String getImageFileName(String id) {
        return Constants.IMAGE_PATH + id + IMAGE_EXT;
    }

    /**
     * 聊天图片文件路径：IMAGE_PATH_CHAT/{fileId}.jpg，fileId 可带 "/l"、"/m" 表示大图、缩略图
     */
    public static String getDrawableFileName(String fileId) {
        // fileId is joined in as given, so "abc/l" yields IMAGE_PATH_CHAT + "abc/l.jpg", inside a
        // folder named after the id.
        return Constants.IMAGE_PATH_CHAT + fileId + IMAGE_EXT;
    }

    /**
     * 删除聊天图片（大图与缩略图）
     */
    public static void deleteDrawable(String fileId) {
        if (Validators.isEmpty(fileId)) {
            return;
        }
        // Removes the large and thumbnail files first, then the IMAGE_PATH_CHAT/{fileId} path with
        // no extension that holds them.
        deleteFileOrDirectoryQuietly(getDrawableFileName(fileId + "/l"));
        deleteFileOrDirectoryQuietly(getDrawableFileName(fileId + "/m"));
        deleteFileOrDirectoryQuietly(Constants.IMAGE_PATH_CHAT + fileId);
    }

    /**
     * 删除语音文件
     */
    public static void deleteVoice(String voiceId) {
        if (Validators.isEmpty(voiceId)) {
            return;
        }
        deleteFileOrDirectoryQuietly(getVoiceFile(voiceId));
    }

    /**
     * 应用缓存目录下的文件（外部缓存不可用时用内部缓存）
     */
    public static File getFile(Context context, String name) {
        // getExternalCacheDir returns null when shared storage is unavailable; the internal cache
        // dir is used then. The file itself is not created.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return new File(dir, name);
    }

    public static FileInputStream readFile(File file) throws FileNotFoundException {
        return new FileInputStream(file);
    }

    /**
     * 复制文件，目标目录不存在时创建
     *
     * @return 是否成功
     */
    public static boolean copyFile(String srcPath, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File dest = new File(destPath);
            // Creates the destination folder before FileOutputStream, which would otherwise fail
            // with FileNotFoundException when the folder is missing.
            mkParentDirs(dest);
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(dest);
            copy(in, out);
            // Both streams are still closed by the finally block after this return.
            return true;
        } catch (IOException e) {
            Log.w(TAG, "copyFile " + srcPath + " -> " + destPath + ": " + e);
            // A failed copy can leave a partly written destination file, since nothing here
            // deletes it.
            return false;
        } finally {
            CloseUtils.closeQuietly(in);
            CloseUtils.closeQuietly(out);
        }
    }

    public static void writeByteArrayToFile(File file, byte[] data) throws IOException {
        // Exceptions from opening or writing propagate to the caller, while the stream is closed
        // in every case.
        mkParentDirs(file);
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            CloseUtils.closeQuietly(out);
        }
    }

    /**
     * 把 raw 资源复制到 SD 卡路径（已存在则不复制）
     */
    public static void copyImageToSD(Context context, String path, int rawId) {
        File file = new File(path);
        // Any existing file is kept as is, whatever its content, so the resource is copied at most
        // once per path.
        if (file.exists()) {
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            mkParentDirs(file);
            in = context.getResources().openRawResource(rawId);
            out = new FileOutputStream(file);
            copy(in, out);
        } catch (Exception e) {
            Log.w(TAG, "copyImageToSD " + path + ": " + e);
        } finally {
            CloseUtils.closeQuietly(in);
            CloseUtils.closeQuietly(out);
        }
    }

    /**
     * 下载网络文件到本地路径（阻塞，不能在主线程调用）；失败时不留下残缺文件
     *
     * @return 是否成功
     */
    public static boolean loadVoiceUrl(String url, String localPath) {
        File file = new File(localPath);
        InputStream in = null;
        OutputStream out = null;
        HttpURLConnection conn = null;
        try {
            mkParentDirs(file);
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Waits up to 15 s to connect and 30 s between reads before the call fails.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Integer division keeps only 2xx codes: 200 and 204 pass, 304 or 404 return false
            // before the local file is opened, so an existing file at localPath is left untouched.
            if (conn.getResponseCode() / 100 != 2) {
                return false;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            copy(in, out);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "loadVoiceUrl " + url + ": " + e);
            // The output is closed and set to null before delete, so the half-written file can be
            // removed and the finally block does not close it a second time.
            CloseUtils.closeQuietly(out);
            out = null;
            // Runs for any exception, also one thrown before the output was opened, so a file
            // already present at localPath is removed in that case too.
            file.delete();
            return false;
        } finally {
            CloseUtils.closeQuietly(in);
            CloseUtils.closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 文件内容的 Base64（每 76 字符换行）；读取失败返回空串
     */
    public static String fileToBase64(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // The whole file is buffered in memory before encoding, so very large files cost their
            // full size in heap.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            Log.w(TAG, "fileToBase64 " + path + ": " + e);
            return "";
        } finally {
            CloseUtils.closeQuietly(in);
        }
    }

    /**
     * 在文件末尾追加一行文字，目录不存在时创建
     */
    public static void writeLogcat(String content, String path) {
        FileWriter writer = null;
        try {
            File file = new File(path);
            mkParentDirs(file);
            // The true argument opens in append mode, so each call adds to the end instead of
            // replacing the file.
            writer = new FileWriter(file, true);
            writer.write(content);
            // The newline is written after the content, so each call ends with one line break.
            writer.write("\n");
        } catch (IOException e) {
            Log.w(TAG, "writeLogcat " + path + ": " + e);
        } finally {
            CloseUtils.closeQuietly(writer);
        }
    }

    public static void writeLogcat(String content, String path, Context context) {
        writeLogcat(content, path);
    }

    public static void logToFile(String content, String path) {
        writeLogcat(content, path);
    }

    /**
     * 异常写入日志目录的 error.log，带时间与标记
     */
    public static void saveErrorLog(String tag, Throwable e, Context context) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The stack trace is rendered into a string first, so the whole entry goes to the file in
        // one writeLogcat call.
        e.printStackTrace(pw);
        pw.flush();
        // Each entry is the timestamp and [tag] on one line, then the stack trace, appended to
        // LOG_OUT_PATH + "error.log".
        writeLogcat(DateUtils.date2StringBySecond(new Date()) + " [" + tag + "]\n" + sw, Constants.LOG_OUT_PATH + "error.log");
    }

    public static long getFileSize(File file) {
        // A null or missing file reports 0 rather than throwing.
        return file != null && file.exists() ? file.length() : 0;
    }

    /**
     * 扩展名（不含点，小写），无扩展名返回空串
     */
    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        int slash = name.lastIndexOf('/');
        int dot = name.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name: in "a.b/c" the slash is at 3 and
        // the dot at 1, so the result is "". A trailing dot, as in "file.", also gives "".
        if (dot < 0 || dot < slash) {
            return "";
        }
        // Lower-cased with Locale.US so results do not depend on the device locale. "Photo.JPG"
        // gives "jpg".
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * 归并扩展名以选附件图标（img_fj_ + 结果）：doc/docx/wps→word（正文可编辑的判断也看它），xlsx→xls，pptx→ppt，jpeg/png/gif/bmp→jpg
     */
    public static String getReExtName(String extName) {
        if (extName == null) {
            return "";
        }
        String ext = extName.toLowerCase(Locale.US);
        // Accepts both "docx" and ".docx".
        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        if ("doc".equals(ext) || "docx".equals(ext) || "wps".equals(ext)) {
            return "word";
        }
        // et and dps are mapped with xlsx and pptx; 7z is grouped with rar below. Any other
        // extension is returned lower-cased as it is.
        if ("xlsx".equals(ext) || "et".equals(ext)) {
            return "xls";
        }
        if ("pptx".equals(ext) || "dps".equals(ext)) {
            return "ppt";
        }
        if ("jpeg".equals(ext) || "png".equals(ext) || "gif".equals(ext) || "bmp".equals(ext)) {
            return "jpg";
        }
        if ("7z".equals(ext)) {
            return "rar";
        }
        return ext;
    }

    /**
     * 文档地址中非 ASCII 字符与空格做 URL 编码（UTF-8），其余原样保留
     */
    public static String encodeDocumentUrl(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            // Only non-ASCII characters and spaces are encoded; other ASCII, including % and
            // existing escapes, is copied through, so an already encoded URL is not encoded twice.
            if (c > 0x7F || c == ' ') {
                int end = i + 1;
                // A high surrogate takes its low surrogate with it, so an emoji is encoded as one
                // four-byte UTF-8 sequence instead of two broken halves.
                if (Character.isHighSurrogate(c) && end < url.length()) {
                    end++;
                }
                try {
                    // URLEncoder turns a space into "+", which is right for forms but not for
                    // paths, so "a b" becomes "a%20b". "é" becomes "%C3%A9". The segment holds
                    // only spaces or non-ASCII text, so any "+" here came from a space.
                    sb.append(URLEncoder.encode(url.substring(i, end), "UTF-8").replace("+", "%20"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
                // Moves the index past the one or two characters just encoded, since the loop adds
                // one more.
                i = end - 1;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 按扩展名取 MIME 类型，未知时为 * / *
     */
    static String getMimeType(String path) {
        String ext = getExtension(path);
        // The platform's extension map is tried first; the fixed Office, PDF and text types below
        // apply only when it knows nothing.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type == null) {
            if ("doc".equals(ext) || "docx".equals(ext)) {
                type = "application/msword";
            } else if ("xls".equals(ext) || "xlsx".equals(ext)) {
                type = "application/vnd.ms-excel";
            } else if ("ppt".equals(ext) || "pptx".equals(ext)) {
                type = "application/vnd.ms-powerpoint";
            } else if ("pdf".equals(ext)) {
                type = "application/pdf";
            } else if ("txt".equals(ext)) {
                type = "text/plain";
            } else {
                type = "*/*";
            }
        }
        return type;
    }

    /**
     * 用其他应用打开本地文件的 Intent
     */
    public static Intent openFile(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent be started from a non-Activity Context. The read grant covers
        // the data Uri for the app that opens it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(Uri.fromFile(new File(path)), getMimeType(path));
        return intent;
    }

    /**
     * 打开本地文档；docType 为 DocumentTypeEnums 的编码（1 doc，2 xls，3 ppt，4 pdf，5 txt，其他按文件扩展名）。
     * 没有能打开的应用时提示
     */
    public static Intent getLocalFileIntent(Context context, int docType, String path) {
        Intent intent = openFile(path);
        // Index 0 is a placeholder so docType can index the array directly. docType 2 picks "xls";
        // 0, negative or 6 and above keep the type from the file's own extension.
        String[] exts = {"", "doc", "xls", "ppt", "pdf", "txt"};
        String ext = docType > 0 && docType < exts.length ? exts[docType] : "";
        if (!Validators.isEmpty(ext)) {
            // The leading dot makes getExtension read the whole string as an extension, so ".xls"
            // yields "xls".
            intent.setDataAndType(Uri.fromFile(new File(path)), getMimeType("." + ext));
        }
        try {
            // Started here as well as returned, so callers should not start the returned Intent
            // again.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.displayTextShort(context, "没有可以打开此文档的应用");
        }
        return intent;
    }

    /**
     * 选择文件返回的 Uri 对应的本地路径，取不到返回 null
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // Only the DATA column is requested. It holds a file path when the provider fills
                // it; providers without it leave index < 0 or throw, and both cases give null.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    return index < 0 ? null : cursor.getString(index);
                }
            } catch (Exception e) {
                Log.w(TAG, "getPath " + uri + ": " + e);
            } finally {
                if (cursor != null) {
                    // The cursor is closed on every path, including the early return from inside
                    // the try.
                    cursor.close();
                }
            }
        }
        return null;
    }

    private static void mkParentDirs(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked; if it fails, the next FileOutputStream open
            // throws and the caller's error path handles it.
            parent.mkdirs();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 at end of stream. Stopping at any value <= 0 also ends the loop on a
        // zero-byte read.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        out.flush();
    }
}
