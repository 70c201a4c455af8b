package com.evtania.app.support;

/**
 * Document Events
 */
public final class DocumentsEvents {

    /**
     * Open document Events.
     */
    public interface OnDocumentOpened {
        /**
         * 文档已打开回调方法
         *
         * @param mode     mode
         * @param fileType fileType
         */
        void onDocumentOpened(int mode, Params.OfficeFileType fileType);
    }

    /**
     * Start open document callback
     */
    public interface OnStartOpenDocument {

        /**
         * 初始化成功后，开始打开文档
         *
         * @param id       文档在服务器上的ID
         * @param readOnly 是否只读方式打开？
         */
        void onStartOpenDocument(String id, boolean readOnly);

    }

    /**
     * 文档打开失败有关的异常
     */
    public interface OnOpenDocumentFailed {
        /**
         * 当打开文档出现异常时，异步返回的异常。可以是 NTKOParamsException、FileNotFoundException。
         *
         * @param e e
         */
        void onOpenDocumentFailed(Exception e);
    }

    /**
     * close document callback
     */
    public interface OnDocumentClosed {

        /**
         * 当WPS完成本地文档编辑保存，并成功上传到服务端后会触发此事件。
         *
         * @param s       it is still unknown, maybe document id or url?
         * @param success it is still unknown, maybe operation is success?
         */
        void onDocumentClosed(String s, boolean success);
    }


    /////////////////////////////////////
    //  Download Remote Document
    ////////////////////////////////////

    public interface OnDownloadDocumentEvents {
        /**
         * 开始下载回调
         *
         * @param fileName 即将要下载的文件名
         */
        void onDownloadStart(String fileName);

        /**
         * 下载完成回调
         *
         * @param pathFileName 完整的目标文件路径
         */
        void onDownloadComplete(String pathFileName);

        /**
         * 下载错误回调方法
         *
         * @param errNum error code
         * @param errMsg error message
         */
        void onDownloadFailed(int errNum, String errMsg);

        /**
         * 下载进度回调
         *
         * @param done            已经下载的数据大小
         * @param total           文件总大小
         * @param percent         下载比例
         * @param pathNameWhichOk 默认是下载完成时的目标文件名。
         */
        void onDownloadProgress(long done, long total, int percent, String pathNameWhichOk);

    }

}
