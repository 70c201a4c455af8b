/*
 * Receives the progress of a batch download of resource files: each file saved is reported by its
 * URL, and the whole batch ends in success or failure with a message.
 */
package com.ixnevel.dubbing.callback;

public interface DownlodCallBack {

    /**
     * 单个资源文件下载成功回调
     *
     * @param url Url地址
     */
    void downloadOneResourceSuccess(String url);

    /**
     * 下载所有失败
     */
    void downloadFilesFailed(String msg);

    /**
     * 下载所有成功
     */
    void downloadFilesSuccess(String msg);

}
