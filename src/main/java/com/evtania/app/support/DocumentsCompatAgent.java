package com.evtania.app.support;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.evtania.app.files.ImagePreviewActivity;
import com.evtania.app.office.support.pdf.params.PDFSettings;
import com.evtania.app.office.support.wps.params.DocumentProtectionType;
import com.evtania.app.office.support.wps.params.WPSExcelParameters;
import com.evtania.app.office.support.wps.params.WPSMenuBarViewDisabledList;
import com.evtania.app.office.support.wps.params.WPSMenuBarViewHiddenList;
import com.evtania.app.office.support.wps.params.WPSPresentationParameters;
import com.evtania.app.office.support.wps.params.WPSWordParameters;
import com.evtania.app.service.AbstractService;
import com.evtania.app.support.appcompat.Product;
import com.evtania.app.support.appcompat.ScheduleToRemove;
import com.evtania.app.support.commands.AcceptAllRevisionsCmd;
import com.evtania.app.support.commands.CommandParameters;
import com.evtania.app.support.commands.CountPagesCmd;
import com.evtania.app.support.commands.DenyAllRevisionsCmd;
import com.evtania.app.support.commands.EnterRevisionModeCmd;
import com.evtania.app.support.commands.ExitRevisionModeCmd;
import com.evtania.app.support.commands.GetPageIndexCmd;
import com.evtania.app.support.commands.InsertPictureCmd;
import com.evtania.app.support.commands.ProtectDocumentCmd;
import com.evtania.app.support.commands.ReplaceBookmarkContentCmd;
import com.evtania.app.support.commands.RetrieveBookmarkContentCmd;
import com.evtania.app.support.commands.RetrieveBookmarksCmd;
import com.evtania.app.support.commands.WPSDocumentServiceCmdManager;
import com.evtania.app.support.commands.callback.OnBookmarkContentRetrieved;
import com.evtania.app.support.commands.callback.OnBookmarkContentSet;
import com.evtania.app.support.commands.callback.OnBookmarksRetrieved;
import com.evtania.app.support.commands.callback.OnGetPageNumber;
import com.evtania.app.support.commands.callback.OnProtectionModeChanged;
import com.evtania.app.utils.MD5Utils;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * {@link DocumentsAgent} 的兼容版本，提供相关接口用于兼容之前的代码使用 <br/>
 * <br/>
 * 包含了 <br/>
 * 打开本地文档; <br/>
 * 打开服务器的文档; <br/>
 * <br/>
 * 使用示例: <br/>
 * <br/>
 * <pre>
 *     Context context = ...;
 *     DocumentsCompatAgent agent = DocumentsCompatAgent.getInstance(context);
 *     agent.initialize(serialNumber)
 *             .withParameters(wordParametersCallback)
 *             .openLocalWordDocument(title, path, Params.OfficeVersion.LATEST);
 * <br/>
 * </pre>
 */
@SuppressWarnings("unused")
public class DocumentsCompatAgent implements DocumentsEvents.OnDocumentClosed, DocumentsEvents.OnDocumentOpened,
        DocumentsEvents.OnStartOpenDocument, DocumentsEvents.OnOpenDocumentFailed, DocumentServiceBindEvents,
        DocumentsEvents.OnDownloadDocumentEvents {
    public static final String TAG = "墨川 移动编辑";
    private static DocumentsCompatAgent INSTANCE;

    private WeakReference<Context> context;
    private WPSDocumentServiceCmdManager serviceCmdManager;
    private LifecycleListener lifecycleListener;

    private WPSExcelParameters preparedExcelParameters;
    private WPSWordParameters preparedWordParameters;
    private WPSPresentationParameters preparedPresentationParameters;

    /**
     * 获取 {@link DocumentsCompatAgent}。 该方法使用单利<br/>
     * <code>
     * getInstance(context);
     * </code><br/>
     *
     * @param context 当前的上下文，请尽可能使用 {@link Application} 的Context实例。
     * @return 返回 {@link DocumentsCompatAgent} 实例.
     */
    public static DocumentsCompatAgent getInstance(Context context) {
        // Lazy singleton without synchronization. Only the context from the first call is kept,
        // and contexts passed on later calls are ignored.
        if (INSTANCE == null) {
            INSTANCE = new DocumentsCompatAgent(context);
        }

        return INSTANCE;
    }

    private DocumentsCompatAgent(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("无效的参数: Context = null");
        }

        // Held weakly so that the singleton does not keep an Activity alive. context.get() returns
        // null once the referent has been collected, which is why the Javadoc asks for the
        // Application context.
        this.context = new WeakReference<>(context);
        // All document commands go through this shared command manager.
        this.serviceCmdManager = WPSDocumentServiceCmdManager.getInstance();
    }

    /**
     * 初始化 DocumentsAgent， 这是使用之前必须进行的初始化工作，请在适当的地方调用此接口 <br/>
     * <br/>
     * 使用默认产品: 企业版 <br/>
     *
     * @param serialNumber 产品的序列号
     * @return 返回 {@link DocumentsCompatAgent} 实例,可用于连续编程
     */
    public DocumentsCompatAgent initialize(String serialNumber) {
        // The single-argument form always targets Product.OFFICE_ENT.
        return initialize(Product.OFFICE_ENT, serialNumber);
    }

    /**
     * 初始化 DocumentsAgent， 这是使用之前必须进行的初始化工作，请在适当的地方调用此接口 <br/>
     * <br/>
     * 使用特定产品 <br/>
     * 注意:<br/>
     * <ul>
     * <li> 不同产品的序列不能相互兼容; </li>
     * <li> 每个SDK都标记了所兼容的产品; </li>
     * </ul>
     *
     * @param product      产品类型
     * @param serialNumber 产品的序列号
     * @return 返回 {@link DocumentsCompatAgent} 实例,可用于连续编程
     */
    public DocumentsCompatAgent initialize(Product product, String serialNumber) {
        // An empty WPS serial code is passed when the caller has none.
        return initialize(product, "", serialNumber);
    }

    /**
     * 初始化 DocumentsAgent， 这是使用之前必须进行的初始化工作，请在适当的地方调用此接口 <br/>
     * <br/>
     * 使用特定产品 <br/>
     * 注意:
     * <ol>
     * <li> 不同产品的序列不能相互兼容; </li>
     * <li> 每个SDK都标记了所兼容的产品; </li>
     * </ol>
     *
     * @param product      产品类型
     * @param wpsSerialCode WPS客户端集成序号(可为空)
     * @param serialNumber 产品的序列号
     * @return 返回 {@link DocumentsCompatAgent} 实例,可用于连续编程
     */
    public DocumentsCompatAgent initialize(Product product, String wpsSerialCode, String serialNumber) {
        // A null WPS serial code is not checked here. Only the product and the product serial
        // number are required.
        if (serialNumber == null || product == null) {
            throw new IllegalArgumentException("提供了无效的产品名或者产品的序列号!");
        }

        // Connect first, then register this agent for every event type. The listeners relay to
        // lifecycleListener, so events raised before setLifecycleListener are dropped.
        DocumentsAgent.connect(context.get(), product, serialNumber, wpsSerialCode);
        DocumentsAgent.addOnDocumentClosedListener(this);
        DocumentsAgent.addOnDocumentOpenedListener(this);
        DocumentsAgent.addDocumentServiceBindEventsListener(this);
        DocumentsAgent.addOnDocumentOpenFailedListener(this);
        DocumentsAgent.addOnOpenDocumentListener(this);
        DocumentsAgent.addOnDownloadDocumentListener(this);

        initializeProperties();

        return this;
    }

    /**
     * Runs on every initialize call. If the stored "code" is anything but 9 or 10, including when
     * it is absent (the default is 12), it rewrites "code" as 12 and "long" as the current time
     * minus five days. For example, a call at day N stores the millisecond time of day N-5. Stored
     * values of 9 and 10 are left untouched.
     */
    private void initializeProperties() {
        final SharedPreferences sps = context.get().getSharedPreferences("PRODUCT_SERIAL", Context.MODE_PRIVATE);
        int code = sps.getInt("code", 12);

        if (code != 9 && code != 10) {
            Date today = new Date();
            Calendar calendar = Calendar.getInstance();

            calendar.setTime(today);
            // Calendar.add with a negative amount moves the date back, rolling over month and year
            // boundaries, so early in a month the stored time falls in the previous month.
            calendar.add(Calendar.DATE, -5);
            // apply() writes asynchronously, so a read of these keys right after this call,
            // through the same SharedPreferences instance, sees the new values in memory.
            sps.edit().putInt("code", 12).putLong("long", calendar.getTime().getTime()).apply();
        }
    }

    /**
     * 恢复当前产品的连接
     */
    public void resume() {
        // Reconnects and registers the same six listeners as initialize. It is meant to follow
        // stop(), which destroys the connection.
        DocumentsAgent.doConnect();
        DocumentsAgent.addOnDocumentClosedListener(this);
        DocumentsAgent.addOnDocumentOpenedListener(this);
        DocumentsAgent.addDocumentServiceBindEventsListener(this);
        DocumentsAgent.addOnDocumentOpenFailedListener(this);
        DocumentsAgent.addOnOpenDocumentListener(this);
        DocumentsAgent.addOnDownloadDocumentListener(this);
    }

    public void onConfigurationChanged() {
    }

    /**
     * 停止当前产品的连接 <br/>
     * <br/>
     * 注意： <br/>
     * <ul>
     * <li> 通常 {@link #stop()} 使用在 onDestroy() 中. </li>
     * <li> 应该在 {@link #resume()} 中重新恢复当前产品的连接. </li>
     * </ul>
     */
    public void stop() {
        // Tears down the connection held by DocumentsAgent. Call resume() before using the agent
        // again.
        DocumentsAgent.destroy(context.get());
    }

    /**
     * 停止当前产品的连接<br/>
     * <br/>
     * 注意： <br/>
     * <ul>
     * <li> 通常 {@link #destroy()} 使用在 onDestroy() 中. </li>
     * <li> 应该在 {@link #resume()} 中重新恢复当前产品的连接. </li>
     * <li> 为了便于新版本API理解, 先前 destroy操作已修改为 {@link #stop()} 操作, 原方法将废弃 </li>
     * </ul>
     */
    @Deprecated
    public void destroy() {
        stop();
    }

    /**
     * Returns "unsettled" when no serial value has been stored.
     */
    private String getCode() {
        return context.get().getSharedPreferences("PRODUCT_SERIAL", 0).getString("value", "unsettled");
    }

    /**
     * Only one listener is held. Setting a new one replaces the old one, and passing null silences
     * every callback.
     */
    public DocumentsCompatAgent setLifecycleListener(LifecycleListener listener) {
        this.lifecycleListener = listener;
        return this;
    }

    @Override
    public void onAttached(String service) {
        if (lifecycleListener != null) {
            lifecycleListener.onDocServiceAttached(service);
        }
    }

    @Override
    public void onDetached(String service) {
        if (lifecycleListener != null) {
            lifecycleListener.onDocServiceDetached(service);
        }
    }

    /**
     * 即将打开文件
     *
     * @param filePath  文件路径
     * @param isEncrypt 文件是否已加密
     */
    @Override
    public void onStartOpenDocument(String filePath, boolean isEncrypt) {
        if (lifecycleListener != null) {
            lifecycleListener.onStartOpenDocument(filePath, isEncrypt);
        }
    }

    /**
     * 打开文件失败
     *
     * @param e 导致失败的Exception
     */
    @Override
    public void onOpenDocumentFailed(Exception e) {
        if (lifecycleListener != null) {
            lifecycleListener.onDocumentOpenFailed(e);
        }
    }

    /**
     * 文档关闭回调 (Notify document closed callback)
     *
     * @param filePath    文档路径(Document path)
     * @param modifyState 修订状态(Modified state) true为修改过 false为未修改
     */
    @Override
    public void onDocumentClosed(String filePath, boolean modifyState) {
        if (lifecycleListener != null) {
            lifecycleListener.onDocumentClosed(filePath, modifyState);
        }
    }

    /**
     * 开始下载文档(Start download document)
     *
     * @param url 下载地址(Documents download URL)
     */
    @Override
    public void onDownloadStart(String url) {
        if (lifecycleListener != null) {
            lifecycleListener.onDownloadStart(url);
        }
    }

    /**
     * 下载文档失败(Download documents failure)
     *
     * @param errorCode    失败代码(Failure code)
     * @param errorMessage 失败信息(Failure message)
     */
    @Override
    public void onDownloadFailed(int errorCode, String errorMessage) {
        if (lifecycleListener != null) {
            lifecycleListener.onDownloadFailed(errorCode, errorMessage);
        }
    }

    /**
     * 下载文档完毕(Download documents completion)
     *
     * @param filePath 下载文档路径(Download documents path).
     */
    @Override
    public void onDownloadComplete(String filePath) {
        if (lifecycleListener != null) {
            lifecycleListener.onDownloadComplete(filePath);
        }
    }

    /**
     * 下载进度通知(Download notification)
     *
     * @param contentLength   下载总数(download Total number),
     * @param recvContent     已下载量(Downloaded),
     * @param percents        下载百分比(Download percentages)
     * @param downloadingNote 下载进度文本(Download progress text)
     */
    @Override
    public void onDownloadProgress(long contentLength, long recvContent, int percents, String downloadingNote) {
        if (lifecycleListener != null) {
            lifecycleListener.onDownloadProgress(contentLength, recvContent, percents, downloadingNote);
        }
    }

    /**
     * 文档已经打开
     *
     * @param docType     文档类型
     * @param officeType 办公文档类型(Doc,ppt,xls...)
     */
    @Override
    public void onDocumentOpened(int docType, Params.OfficeFileType officeType) {
        if (lifecycleListener != null) {
            lifecycleListener.onDocumentOpened(docType, officeType);
        }
    }

    /**
     * 获取当前文档实例中的所有书签
     *
     * <p>使用此接口后, 将在获取书签列表完成后回调 {@link OnBookmarksRetrieved#onBookmarksArrived(String[])}</p>
     *
     * @param callback <p>书签名称集合到达回调</p>
     */
    public void getBookmarks(OnBookmarksRetrieved callback) {
        // The result arrives asynchronously through the callback, not as a return value.
        serviceCmdManager.filter(RetrieveBookmarksCmd.class).execute(null, callback);
    }

    /**
     * 获取文档实例指定书签的内容
     *
     * <p>使用此接口后, 将在获取书签内容完成后回调 {@link OnBookmarkContentRetrieved#onBookmarkContentArrived(String, String)}</p>
     *
     * @param bookmarkName <p>书签名称</p>
     * @param callback     <p>书签名称集合到达回调</p>
     */
    public void getBookmarkContent(String bookmarkName, OnBookmarkContentRetrieved callback) {
        serviceCmdManager.filter(RetrieveBookmarkContentCmd.class).execute(
                new CommandParameters(new Object[]{bookmarkName}), callback);
    }

    /**
     * 替换当前文档实例中的书签内容
     * <p>使用此接口后, 将在替换书签内容完成后回调 {@link OnBookmarkContentSet#onBookmarkContentSet(String, boolean)}</p>
     *
     * @param bookmarkName <p>书签名称</p>
     * @param content      <p>需要替换的内容</p>
     * @param callback     <p>书签内容替换回调</p>
     */
    public void setBookmarkContent(String bookmarkName, String content, OnBookmarkContentSet callback) {
        serviceCmdManager.filter(ReplaceBookmarkContentCmd.class).execute(
                new CommandParameters(new Object[]{bookmarkName, content}), callback);
    }

    /**
     * 进入当前文档实例中的修订模式
     */
    public void enterRevisionMode() {
        // Fire-and-forget: no parameters and no callback.
        serviceCmdManager.filter(EnterRevisionModeCmd.class).execute(null, null);
    }

    /**
     * 退出当前文档修订模式
     */
    public void exitRevisionMode() {
        serviceCmdManager.filter(ExitRevisionModeCmd.class).execute(null, null);
    }

    /**
     * 全部接受当前文档实例中所有的次序
     */
    public void acceptAllRevisions() {
        serviceCmdManager.filter(AcceptAllRevisionsCmd.class).execute(null, null);
    }

    /**
     * 拒绝接受当前文档实例中的所有修正
     */
    public void denyAllRevision() {
        serviceCmdManager.filter(DenyAllRevisionsCmd.class).execute(null, null);
    }

    /**
     * 启用文档编辑保护 <br/>
     * <p>
     * 使用此接口后, 用户将无法对文档进行编辑 <br/>
     * 注意: <br/>
     * 若要保存编辑过有保护的文档, 需要提供正确的密码, 否则无法保存 <br/>
     * </p>
     *
     * @param password 设置文档保护密码
     * @param mode     文档保护类型
     * @param callback 文档保护状态改变回调
     */
    public void protectDocument(String password, DocumentProtectionType mode, OnProtectionModeChanged callback) {
        // The protection command takes its arguments in this order: the on/off flag, the
        // protection mode value, and the password. unprotectDocument must keep the same order.
        serviceCmdManager.filter(ProtectDocumentCmd.class).execute(
                new CommandParameters(new Object[]{"WPS_PROTECTION_ON", mode.value, password}), callback);
    }

    /**
     * 关闭文档编辑保护<br/>
     * <p>
     * 使用此接口后, 用户将得到一个 {@link OnProtectionModeChanged#onProtectionModeChanged(boolean, String)} 回调
     * </p>
     *
     * @param password 文档保护密码(当需要取消文档保护时,会需要原密码)
     * @param callback 文档保护状态改变回调
     * @see #protectDocument(String, DocumentProtectionType, OnProtectionModeChanged)
     */
    public void unprotectDocument(String password, OnProtectionModeChanged callback) {
        // Turning protection off reuses ProtectDocumentCmd with the OFF flag and passes the NONE
        // mode. The password is still required.
        serviceCmdManager.filter(ProtectDocumentCmd.class).execute(
                new CommandParameters(new Object[]{
                        "WPS_PROTECTION_OFF",
                        DocumentProtectionType.NONE.value,
                        password
                }), callback);
    }

    /**
     * 统计当前文档的总页码<br/>
     * <p>
     * 注意: 获取完毕, 结果将通过 {@link OnGetPageNumber#onPageNumberArrived(int)} 回调
     * </p>
     *
     * @param callback 当前文档总页码查询回调
     */
    public void countPages(OnGetPageNumber callback) {
        serviceCmdManager.filter(CountPagesCmd.class).execute(null, callback);
    }

    /**
     * 获取当前文档指定光标所处在的页码 <br/>
     * <p>
     * 注意: 获取完毕, 结果将通过 {@link OnGetPageNumber#onPageNumberArrived(int)} 回调
     * </p>
     *
     * @param callback 当前页码查询回调
     */
    public void getCurrentPageIndex(OnGetPageNumber callback) {
        serviceCmdManager.filter(GetPageIndexCmd.class).execute(null, callback);
    }

    /**
     * 在当前文档实例指定书签处插入图片
     *
     * @param bookmarkName <p>书签名称</p>
     * @param imagePath    <p>图片路径</p>
     */
    public void insertPicture(String bookmarkName, String imagePath) {
        // No callback is given, so the caller is not told whether the insert succeeded.
        serviceCmdManager.filter(InsertPictureCmd.class)
                .execute(new CommandParameters(new Object[]{bookmarkName, imagePath}), null);
    }

    /**
     * 设置 HTTP 请求头信息(HTTP header)<br/>
     * 注意: 请在使用所有方法前先设定服务端所需要的HTTP请求头信息
     *
     * @param customFields HTTP自定义请求头
     * @return 返回自身实例对象
     */
    public DocumentsCompatAgent withHttpHeaders(CustomFields customFields) {
        DocumentsAgent.setHTTPHeaders(customFields);
        return this;
    }

    /**
     * 注入WPS参数到 {@link DocumentsCompatAgent}
     *
     * <p>只需要在需要WPS相关操作时使用</p>
     *
     * @param callback WPS Word服务参数设置回调
     * @return 返回 Word服务 调用API
     */
    public WordServiceExecutor withParameters(WPSWordParametersCallback callback) {
        // Stores the prepared Word parameters so that the next Word open or create applies them.
        // The returned executor delegates to INSTANCE, which is this object because the class is a
        // singleton.
        preparedWordParameters = callback.prepare();
        return new WordServiceExecutor() {

            @Override
            public void createNewWordDocument(String title,
                                              String uploadingAddress, CustomFields customFields) {
                INSTANCE.createNewWordDocument(title, uploadingAddress, customFields);
            }

            @Override
            public void openServerWordDocument(String docTitle,
                                               String docDownloadAddress, String docUploadAddress,
                                               CustomFields customFields, Params.OfficeVersion version) {
                INSTANCE.openServerWordDocument(docTitle, docDownloadAddress,
                        docUploadAddress, customFields, version);
            }

            @Override
            public void openLocalWordDocument(String title, String path, String address,
                                              CustomFields customFields, Params.OfficeVersion version) {
                INSTANCE.openLocalWordDocument(title, path, address, customFields, version);
            }

            @Override
            public void openServerWordDocument(String docTitle,
                                               String docDownloadAddress, String docUploadAddress,
                                               CustomFields customFields, Params.OfficeVersion version,
                                               String uid) {
                INSTANCE.openServerWordDocument(docTitle, docDownloadAddress,
                        docUploadAddress, customFields, version, uid);
            }

            @Override
            public void openLocalWordDocument(String title, String docUploadAddress,
                                              String fileUploadAddress, CustomFields customFields,
                                              Params.OfficeVersion version, String uid) {
                INSTANCE.openLocalWordDocument(title, docUploadAddress,
                        fileUploadAddress, customFields, version, uid);
            }

            @Override
            public void openServerWordDocument(String title, String docDownloadAddress,
                                               FTPUploadingConfig ftpUploadingConfig, Params.OfficeVersion version, String uid) {
                INSTANCE.openServerWordDocument(title, docDownloadAddress, ftpUploadingConfig,
                        version, uid);
            }

            @Override
            public void openLocalWordDocument(String title, String path,
                                              FTPUploadingConfig ftpUploadingConfig, Params.OfficeVersion version, String uid) {
                INSTANCE.openLocalWordDocument(title, path, ftpUploadingConfig, version, uid);
            }

            @Override
            public void openLocalWordDocument(String fileTitle,
                                              String docLocalAddress, Params.OfficeVersion version) {
                INSTANCE.openLocalWordDocument(fileTitle, docLocalAddress, version);
            }
        };
    }

    /**
     * 注入WPS参数到 {@link DocumentsCompatAgent}
     * <p>
     * 只需要在需要WPS相关操作时使用。如果WPS不能以主动变量定义的模式加载文档，即使注册了此变量，变量仍可能会出现异常
     * </p>
     *
     * @param callback WPS Excel服务参数设置回调
     * @return 返回 Excel服务 调用API
     */
    public ExcelServiceExecutor withParameters(WPSExcelParametersCallback callback) {
        // Stored until replaced, and applied to every later Excel call.
        preparedExcelParameters = callback.prepare();
        return new ExcelServiceExecutor() {

            @Override
            public void createNewExcelDocument(String title, String uploadingAddress,
                                               CustomFields customFields) {
                INSTANCE.createNewExcelDocument(title, uploadingAddress, customFields);
            }

            @Override
            public void openServerExcelDocument(String docTitle,
                                                String docDownloadAddress, String docUploadAddress,
                                                CustomFields customFields, Params.OfficeVersion version) {
                INSTANCE.openServerExcelDocument(docTitle, docDownloadAddress,
                        docUploadAddress, customFields, version);
            }

            @Override
            public void openLocalExcelDocument(String title, String docLocalAddress,
                                               String docUploadAddress, CustomFields customFields,
                                               Params.OfficeVersion version) {
                INSTANCE.openLocalExcelDocument(title, docLocalAddress,
                        docUploadAddress, customFields, version);
            }

            @Override
            public void openLocalExcelDocument(String title, String docLocalAddress,
                                               Params.OfficeVersion version) {
                // The short form opens with no upload address and no form fields.
                INSTANCE.openLocalExcelDocument(title, docLocalAddress, null, null, version);
            }
        };
    }

    /**
     * 注入WPS参数到 {@link DocumentsCompatAgent}
     * <p>
     * 只需要在需要WPS相关操作时使用。如果WPS不能以主动变量定义的模式加载文档，即使注册了此变量，变量仍可能会出现异常
     * </p>
     *
     * @param callback 演示文稿服务参数设置回调
     * @return 返回 演示文稿服务 调用API
     */
    public PresentationServiceExecutor withParameters(WPSPresentationParametersCallback callback) {
        // Stored until replaced, and applied to every later presentation call.
        preparedPresentationParameters = callback.prepare();
        return new PresentationServiceExecutor() {

            @Override
            public void createNewPresentationDocument(String title,
                                                      String uploadingAddress, CustomFields customFields) {
                INSTANCE.createNewPowerPointDocument(title, uploadingAddress, customFields);
            }

            @Override
            public void openServerPresentationDocument(String docTitle,
                                                       String docDownloadAddress, String docUploadAddress,
                                                       CustomFields customFields, Params.OfficeVersion version) {
                INSTANCE.openServerPowerPointDocument(docTitle, docDownloadAddress,
                        docUploadAddress, customFields, version);
            }

            @Override
            public void openLocalPresentationDocument(String title,
                                                      String docLocalAddress, String docUploadAddress,
                                                      CustomFields customFields, Params.OfficeVersion version) {
                INSTANCE.openLocalPowerPointDocument(title, docLocalAddress,
                        docUploadAddress, customFields, version);
            }

            @Override
            public void openLocalPresentationDocument(String fileTitle,
                                                      String docLocalAddress, Params.OfficeVersion version) {
                // The short form opens with no upload address and no form fields.
                INSTANCE.openLocalPowerPointDocument(fileTitle, docLocalAddress, null, null, version);
            }
        };
    }

    /**
     * 使用WPS打开服务器上的 PDF文档，该文档将被复制到客户端再进行编辑。<br/>
     * 编辑后的文档, 可以选择是否回传与原先的下载地址一致的服务器。
     * <br/><br/>
     * <pre>
     *     注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
     * </pre>
     *
     * @param title       指定打开的文档标题
     * @param downloadUrl 服务器提供的文档下载路径(请设置服务器HTTP Head. 若需要编辑, 请提供上传参数)<br/>
     * @param formFields  表单字段
     * @param uploadUrl   上传路径。
     */
    public void openServerPDFDocument(String title, String downloadUrl, String uploadUrl,
                                      CustomFields formFields) {
        // Default PDF settings: 21, 61 and 81 for the watermark kinds listed on
        // openLocalPDFDocument, with 7.5f as the final value.
        openServerPDFDocument(title, downloadUrl, uploadUrl,
                new PDFSettings(21, 61, 81, 7.5f),
                formFields);
    }

    /**
     * 使用WPS打开服务器上的 PDF文档，该文档将被复制到客户端再进行编辑。<br/>
     * 编辑后的文档, 可以选择是否回传与原先的下载地址一致的服务器。
     * <br/><br/>
     * <pre>
     *     注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
     * </pre>
     *
     * @param title       指定打开的文档标题
     * @param downloadUrl 服务器提供的文档下载路径(请设置服务器HTTP Head. 若需要编辑, 请提供上传参数)<br/>
     * @param formFields  表单字段
     * @param uploadUrl   上传路径。
     */
    public void openServerPDFDocument(String title, String downloadUrl, String uploadUrl,
                                      PDFSettings pdfSettings, CustomFields formFields) {
        // Form fields are set globally on DocumentsAgent before the open, so they apply to
        // whatever document that call opens.
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(Params.SourceType.REMOTE);
        // Document type 1 is used for every PDF path. The Word, Excel and PowerPoint paths use 2.
        params.setDocType(1);
        params.setDocumentRemoteAddress(downloadUrl);
        params.setDocumentUploadAddress(uploadUrl);
        params.setDocumentTitle(title);

        enableUploadBroadcast(params);

        DocumentsAgent.editPDFDocument(params, pdfSettings);
    }

    /**
     * 使用WPS打开远程ftp服务上的 PDF文档，该文档将被复制到客户端再进行编辑。<br/>
     * 编辑后的文档, 可以选择是否回传与原先的下载地址一致的服务器。<br/>
     * 请提供正确的ftp连接信息
     * <br/><br/>
     * <pre>
     *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
     * </pre>
     *
     * @param title            指定打开的文档标题
     * @param downloadUrl      连接到FTP服务器的下载地址
     * @param ftpUploadingConfig 连接到FTP服务器的 FTP配置。
     * @param pdfSettings      PDF文件指定配置
     * @param formFields       表单信息
     */
    public void openServerPDFDocument(String title, String downloadUrl, FTPUploadingConfig ftpUploadingConfig,
                                      PDFSettings pdfSettings, CustomFields formFields) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(Params.SourceType.REMOTE);
        params.setDocType(1);
        params.setDocumentRemoteAddress(downloadUrl);
        // With an FTP configuration the HTTP upload address is explicitly null, so only the FTP
        // target is used.
        params.setDocumentUploadAddress(null);
        params.setFtpUploadingConfig(ftpUploadingConfig);
        params.setDocumentTitle(title);

        enableUploadBroadcast(params);

        DocumentsAgent.editPDFDocument(params, pdfSettings);
    }

    /**
     * 使用WPS打开本地 PDF文档，该文档将被复制到客户端再进行编辑。<br/>
     * 编辑后的文档, 可以选择是否回传与原先的地址一致的服务器。 <br/>
     * <br/>
     * 默认编辑参数， <br/>
     * 普通水印： 21 透明  <br/>
     * 强加密： 61 透明  <br/>
     * 弱加密水印： 81 透明  <br/>
     * <br/>
     * <pre>
     *     注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
     * </pre>
     *
     * @param title        指定打开的文档标题
     * @param docLocalAddress 打开的文档路径(将提供文档的绝对路径)
     * @param uploadAddress   上传路径。
     */
    public void openLocalPDFDocument(String title, String docLocalAddress, CustomFields formFields,
                                     String uploadAddress) {
        openLocalPDFDocument(title, docLocalAddress,
                new PDFSettings(21, 61, 81, 7.5f),
                formFields, uploadAddress);
    }

    /**
     * 使用WPS打开本地 PDF文档，不设置表单字段与上传路径。
     *
     * @param title           指定打开的文档标题
     * @param docLocalAddress 打开的文档路径(将提供文档的绝对路径)
     * @param pdfSettings     PDF文件指定配置
     */
    public void openLocalPDFDocument(String title, String docLocalAddress, PDFSettings pdfSettings) {
        // The cast selects the String overload. A bare null would be ambiguous with the
        // FTPUploadingConfig overload.
        openLocalPDFDocument(title, docLocalAddress, pdfSettings, null, (String) null);
    }

    /**
     * 使用WPS打开本地 PDF文档，该文档将被复制到客户端再进行编辑。<br/>
     * 编辑后的文档, 可以选择是否回传与原先的地址一致的服务器。
     * <pre>
     *     注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
     * </pre>
     *
     * @param title        指定打开的文档标题
     * @param docLocalAddress 打开的文档路径(将提供文档的绝对路径)
     * @param pdfSettings  PDF文件指定配置
     * @param formFields   表单字段
     * @param uploadAddress   上传路径。
     */
    public void openLocalPDFDocument(String title, String docLocalAddress, PDFSettings pdfSettings,
                                     CustomFields formFields, String uploadAddress) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(Params.SourceType.LOCAL);
        params.setDocType(1);
        params.setDocumentLocalAddress(docLocalAddress);
        params.setDocumentUploadAddress(uploadAddress);
        params.setDocumentTitle(title);

        enableUploadBroadcast(params);

        DocumentsAgent.editPDFDocument(params, pdfSettings);
    }

    /**
     * 使用WPS打开本地 PDF文档，该文档将被复制到客户端再进行编辑。<br/>
     * 编辑后的文档, 可以选择是否回传到FTP服务器中。 <br/>
     * <br/>
     * <pre>
     *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
     * </pre>
     *
     * @param title        指定打开的文档标题
     * @param docLocalAddress 打开的文档路径(将提供文档的绝对路径)
     * @param pdfSettings  PDF文件指定配置
     * @param formFields   表单字段
     * @param ftpConfig    FTP服务器连接以及上传配置
     * @see FTPUploadingConfig
     */
    public void openLocalPDFDocument(String title, String docLocalAddress, PDFSettings pdfSettings,
                                     CustomFields formFields, FTPUploadingConfig ftpConfig) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(Params.SourceType.LOCAL);
        params.setDocType(1);
        params.setDocumentLocalAddress(docLocalAddress);
        params.setDocumentUploadAddress(null);
        params.setDocumentTitle(title);
        params.setFtpUploadingConfig(ftpConfig);

        enableUploadBroadcast(params);

        DocumentsAgent.editPDFDocument(params, pdfSettings);
    }

    /**
     * 使用WPS打开服务器上的 PDF文档，该文档将被复制到客户端再进行编辑。<br/>
     * 编辑后的文档, 可以选择是否回传与原先的下载地址一致的服务器。 <br/><br/>
     * <p>
     * 注意: <br/>
     * <ul>
     * <li>主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!</li>
     * <li><strong>此接口需要对全局参数 params 预先配置</strong></li>
     * </ul>
     *
     * @param params      打开文档控制参数
     * @param pdfSettings PDF文件指定配置
     * @param formFields  表单字段
     */
    public void openServerPDFDocument(Params params, PDFSettings pdfSettings, CustomFields formFields) {
        // The caller must have filled params completely. This method only adds form fields and the
        // upload broadcasts.
        DocumentsAgent.setFormFields(formFields);

        enableUploadBroadcast(params);

        DocumentsAgent.editPDFDocument(params, pdfSettings);
    }

    /**
     * 使用WPS打开远程 Word文档，该文档将被复制到客户端再进行编辑。<br/>
     * 编辑后的文档, 可以选择是否回传与原先的地址一致的服务器。
     *
     * <br/><br/>
     * 注意:<br/>
     * <ol>
     * <li> 此接口忽略表单目标路径, 直接使用提供的远程上传路径 </li>
     * <li> 远程路径的链接授权可以由WPS GET HEADER 或者的时候的HTTP Header提供(初次启动WPS时, 请使用 {@link DocumentsCompatAgent#withHttpHeaders(CustomFields)}提供) </li>
     * </ol>
     *
     * @param title             指定打开的文档标题
     * @param downloadUrl       远程下载路径
     * @param ftpUploadingConfig FTP服务器连接以及上传配置
     * @param officeVersion     文档打开版本
     * @see FTPUploadingConfig
     */
    public void openServerWordDocument(String title, String downloadUrl,
                                       FTPUploadingConfig ftpUploadingConfig, Params.OfficeVersion officeVersion) {
        // When no identifier is given it is the MD5 of the title, so two documents with the same
        // title share an identifier.
        openServerWordDocument(title, downloadUrl, ftpUploadingConfig, officeVersion, MD5Utils.md5(title));
    }

    /**
     * 以客户端的方式编辑导入的 Word文档
     *
     * @param title        编辑的文档标题
     * @param docLocalAddress 打开的文档路径(将提供文档的绝对路径)
     * @param msOfficeVersion 文档打开版本
     */
    public void openLocalWordDocument(String title, String docLocalAddress, Params.OfficeVersion msOfficeVersion) {
        // Passes no upload address and no form fields.
        openLocalWordDocument(title, docLocalAddress, null, null, msOfficeVersion, MD5Utils.md5(title));
    }

    /**
     * 以客户端的方式编辑导入的 Word文档, 唯一标识由文档标题生成
     *
     * @param title               编辑的文档标题
     * @param docLocalAddress     打开的文档路径(将提供文档的绝对路径)
     * @param docUploadingAddress 文档编辑完成后 上传的路径提供
     * @param formFields          表单字段
     * @param msOfficeVersion     文档打开版本
     */
    public void openLocalWordDocument(String title, String docLocalAddress, String docUploadingAddress,
                                      CustomFields formFields, Params.OfficeVersion msOfficeVersion) {
        openLocalWordDocument(title, docLocalAddress, docUploadingAddress, formFields, msOfficeVersion,
                MD5Utils.md5(title));
    }

    /**
     * 使用WPS打开远程 Word文档, 唯一标识由文档标题生成
     *
     * @param title           指定打开的文档标题
     * @param downloadUrl     远程下载路径
     * @param uploadUrl       上传路径。
     * @param formFields      表单字段
     * @param msOfficeVersion 文档打开版本
     */
    public void openServerWordDocument(String title, String downloadUrl, String uploadUrl, CustomFields formFields,
                                       Params.OfficeVersion msOfficeVersion) {
        openServerWordDocument(title, downloadUrl, uploadUrl, formFields, msOfficeVersion, MD5Utils.md5(title));
    }

    /**
     * 以客户端的方式编辑导入的 Word文档, 编辑后回传到FTP服务器, 唯一标识由文档标题生成
     *
     * @param title              编辑的文档标题
     * @param docLocalAddress    打开的文档路径(将提供文档的绝对路径)
     * @param ftpUploadingConfig FTP服务器连接以及上传配置
     * @param officeVersion      文档打开版本
     */
    public void openLocalWordDocument(String title, String docLocalAddress, FTPUploadingConfig ftpUploadingConfig,
                                      Params.OfficeVersion officeVersion) {
        openLocalWordDocument(title, docLocalAddress, ftpUploadingConfig, officeVersion, MD5Utils.md5(title));
    }

    /**
     * 使用WPS打开远程 Word文档，该文档将被复制到客户端再进行编辑。<br/>
     * 编辑后的文档, 可以选择是否回传与原先的下载地址一致的服务器。
     * <br/><br/>
     * <pre>
     *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
     * </pre>
     *
     * @param title             指定打开的文档标题
     * @param downloadUrl       远程下载路径
     * @param uploadUrl         上传路径。
     * @param formFields        表单字段
     * @param uniqueIdentifier  唯一标识
     * @param msOfficeVersion   文档打开版本
     */
    public void openServerWordDocument(String title, String downloadUrl, String uploadUrl, CustomFields formFields,
                                       Params.OfficeVersion msOfficeVersion, String uniqueIdentifier) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(Params.SourceType.REMOTE);
        params.setDocType(2);
        params.setDocumentRemoteAddress(downloadUrl);
        params.setDocumentUploadAddress(uploadUrl);
        params.setOfficeVersion(msOfficeVersion);
        params.setDocumentTitle(title);
        params.setUniqueIdentifier(uniqueIdentifier);

        // This must run after setUniqueIdentifier and setDocumentTitle. Prepared values are meant
        // to override those fields, and the fallback identifier is derived from the title already
        // stored in params.
        setupPreparedWPSWordProps(params);

        enableUploadBroadcast(params);

        DocumentsAgent.editWord(params);
    }

    /**
     * 使用WPS打开远程 Word文档，该文档将被复制到客户端再进行编辑。<br/>
     * 编辑后的文档, 可以选择是否回传到FTP服务器中。
     * <br/><br/>
     * <pre>
     *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
     * </pre>
     *
     * @param title             指定打开的文档标题
     * @param downloadUrl       远程下载路径
     * @param ftpUploadingConfig FTP服务器连接以及上传配置
     * @see FTPUploadingConfig
     * @param officeVersion     文档打开版本
     * @param uniqueIdentifier  唯一标识
     */
    public void openServerWordDocument(String title, String downloadUrl,
                                       FTPUploadingConfig ftpUploadingConfig,
                                       Params.OfficeVersion officeVersion,
                                       String uniqueIdentifier) {
        // The FTP Word paths clear any form fields left from an earlier call, because they take
        // none as an argument.
        DocumentsAgent.setFormFields(null);

        Params params = new Params(Params.SourceType.REMOTE);
        params.setDocType(2);
        params.setDocumentRemoteAddress(downloadUrl);
        params.setDocumentUploadAddress(null);
        params.setFtpUploadingConfig(ftpUploadingConfig);
        params.setOfficeVersion(officeVersion);
        params.setDocumentTitle(title);
        params.setUniqueIdentifier(uniqueIdentifier);

        setupPreparedWPSWordProps(params);

        enableUploadBroadcast(params);

        DocumentsAgent.editWord(params);

    }

    /**
     * 以客户端的方式编辑导入的 Word文档<br/>
     * <pre>
     *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
     * </pre>
     *
     * @param title             编辑的文档标题
     * @param docLocalAddress       打开的文档路径(将提供文档的绝对路径)
     * @param docUploadingAddress   文档编辑完成后 上传的路径提供
     * @param formFields            放入文档中的服务端信息。用于标记文档的身份
     * @param msOfficeVersion       文档打开版本
     * @param uniqueIdentifier      唯一标识
     */
    public void openLocalWordDocument(String title, String docLocalAddress, String docUploadingAddress, CustomFields formFields,
                                      Params.OfficeVersion msOfficeVersion, String uniqueIdentifier) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(Params.SourceType.LOCAL);
        params.setDocType(2);
        params.setDocumentLocalAddress(docLocalAddress);
        params.setDocumentUploadAddress(docUploadingAddress);
        params.setOfficeVersion(msOfficeVersion);
        params.setDocumentTitle(title);
        params.setUniqueIdentifier(uniqueIdentifier);

        setupPreparedWPSWordProps(params);

        enableUploadBroadcast(params);

        DocumentsAgent.editWord(params);
    }

    /**
     * 以客户端的方式编辑导入的 Word文档<br/>
     * <pre>
     *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
     * </pre>
     *
     * @param title              编辑的文档标题
     * @param docLocalAddress    打开的文档路径(将提供文档的绝对路径)
     * @param ftpUploadingConfig FTP服务器连接以及上传配置
     * @see FTPUploadingConfig
     * @param officeVersion 文档打开版本
     */
    public void openLocalWordDocument(String title, String docLocalAddress, FTPUploadingConfig ftpUploadingConfig,
                                      Params.OfficeVersion officeVersion, String uniqueIdentifier) {
        DocumentsAgent.setFormFields(null);

        Params params = new Params(Params.SourceType.LOCAL);
        params.setDocType(2);
        params.setDocumentLocalAddress(docLocalAddress);
        params.setDocumentUploadAddress(null);
        params.setFtpUploadingConfig(ftpUploadingConfig);
        params.setOfficeVersion(officeVersion);
        params.setDocumentTitle(title);
        params.setUniqueIdentifier(uniqueIdentifier);

        setupPreparedWPSWordProps(params);

        enableUploadBroadcast(params);

        DocumentsAgent.editWord(params);
    }

    /**
     * Copies the parameters prepared by withParameters(WPSWordParametersCallback) into params.
     * Does nothing when no parameters are pending.
     */
    private void setupPreparedWPSWordProps(Params params) {
        if (preparedWordParameters != null) {
            // A null view mode becomes "Normal", so WPS always receives a mode whenever prepared
            // parameters exist.
            params.setDocMode(preparedWordParameters.getOpenInView() != null ?
                    preparedWordParameters.getOpenInView() : "Normal");
            params.setReviseUser(preparedWordParameters.getUsername());
            params.setEnterReviseMode(preparedWordParameters.isRevisionMode());
            params.setShowReviewPanel(preparedWordParameters.isShowReviewPanel());

            String uniqueIdentifier = preparedWordParameters.getUniqueIdentifier();

            params.setAlertOnUploadFailed(preparedWordParameters.shouldAlertOnUploadFailed());

            // A null prepared identifier falls back to the MD5 of the document title. Because this
            // runs after the caller has set an identifier, the prepared value or this fallback
            // replaces any uniqueIdentifier passed to the open method.
            if (uniqueIdentifier == null) {
                uniqueIdentifier = MD5Utils.md5(params.getDocumentTitle());
            }
            params.setUniqueIdentifier(uniqueIdentifier);

            params.setInkColor(preparedWordParameters.getInkColor());
            params.setInkWidth(preparedWordParameters.getInkWidth());
            params.setUsePenMode(preparedWordParameters.isUsePenMode());
            params.setDeleteFileAfterUploadComplete(preparedWordParameters.isDeleteLocalFile());

            // The hidden and disabled menu-bar lists go straight to the WPS option service under
            // message codes 4400 and 4401. They are sent before the document is opened, because
            // editWord runs only after this method returns. Each list is sent only when it is
            // non-null.
            WPSMenuBarViewHiddenList viewHiddenList = preparedWordParameters.getMenuBarViewHiddenList();
            if (viewHiddenList != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("Bundle", viewHiddenList);
                DocumentsAgent.getBridge().sendToWPSOptionService(4400, bundle);
            }

            WPSMenuBarViewDisabledList opActionAccess = preparedWordParameters.getMenuBarViewDisabledList();
            if (opActionAccess != null){
                Bundle bundle = new Bundle();
                bundle.putParcelable("Bundle", opActionAccess);
                DocumentsAgent.getBridge().sendToWPSOptionService(4401, bundle);
            }

            // Word parameters are used for one open only: clearing them here means the next Word
            // open or create without a fresh withParameters call keeps the caller's own values and
            // sends no menu-bar lists.
            preparedWordParameters = null;
        }
    }

    /**
     * 使用WPS打开服务器上的 Excel文档，该文档将被复制到客户端再进行编辑。<br/>
     * 编辑后的文档, 可以选择是否回传与原先的下载地址一致的服务器。
     * <br/><br/>
     * <pre>
     *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
     * </pre>
     *
     * @param title              指定打开的文档标题
     * @param downloadUrl        远程下载路径
     * @param uploadingAddress   上传路径
     * @param formFields          表单字段
     * @param officeVersion 文档打开版本
     */
    public void openServerExcelDocument(String title, String downloadUrl, String uploadingAddress,
                                        CustomFields formFields, Params.OfficeVersion officeVersion) {
        openServerExcelDocument(title, downloadUrl, uploadingAddress, formFields, officeVersion, MD5Utils.md5(title));
    }

    /**
     * 以客户端的方式编辑导入的 Excel文档, 唯一标识由文档标题生成
     *
     * @param title               编辑的文档标题
     * @param docLocalAddress     打开的文档路径(将提供文档的绝对路径)
     * @param docUploadingAddress 上传路径。如果想在打开后选择进行回传，请提供
     * @param formFields          表单字段
     * @param officeVersion       文档打开版本
     */
    public void openLocalExcelDocument(String title, String docLocalAddress, String docUploadingAddress,
                                       CustomFields formFields, Params.OfficeVersion officeVersion) {
        openLocalExcelDocument(title, docLocalAddress, docUploadingAddress, formFields, officeVersion,
                MD5Utils.md5(title));
    }

    /**
     * 以客户端的方式编辑导入的 Excel文档<br/>
     * <pre>
     *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
     * </pre>
     *
     * @param title            编辑的文档标题
     * @param docLocalAddress      打开的文档路径(将提供文档的绝对路径)
     * @param docUploadingAddress 上传路径。如果想在打开后选择进行回传，请提供
     * @param formFields           表单字段
     * @param officeVersion       文档打开版本
     * @param uniqueIdentifier     唯一标识
     */
    public void openLocalExcelDocument(String title, String docLocalAddress, String docUploadingAddress,
                                       CustomFields formFields, Params.OfficeVersion officeVersion, String uniqueIdentifier) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(Params.SourceType.LOCAL);
        // Excel opens use document type 2 as well. The actual editor is chosen by editExcel, not
        // by this value.
        params.setDocType(2);
        params.setDocumentLocalAddress(docLocalAddress);
        params.setDocumentUploadAddress(docUploadingAddress);
        params.setOfficeVersion(officeVersion);
        params.setDocumentTitle(title);
        params.setUniqueIdentifier(uniqueIdentifier);

        setupPreparedExcelParameters(params);

        enableUploadBroadcast(params);

        DocumentsAgent.editExcel(params);
    }

    /**
     * 使用WPS打开服务器上的 Excel文档，该文档将被复制到客户端再进行编辑。<br/>
     * 编辑后的文档, 可以选择是否回传与原先的下载地址一致的服务器。<br/><br/>
     * <p>
     * 注意: <br/>
     * <ul>
     * <li>主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!</li>
     * </ul>
     *
     * @param title              指定打开的文档标题
     * @param downloadUrl        远程下载路径
     * @param uploadingAddress   上传路径
     * @param formFields          表单字段
     * @param officeVersion       文档打开版本
     * @param uniqueIdentifier    唯一标识
     */
    public void openServerExcelDocument(String title, String downloadUrl, String uploadingAddress,
                                        CustomFields formFields, Params.OfficeVersion officeVersion, String uniqueIdentifier) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(Params.SourceType.REMOTE);
        params.setDocType(2);
        params.setDocumentRemoteAddress(downloadUrl);
        params.setDocumentUploadAddress(uploadingAddress);
        params.setOfficeVersion(officeVersion);
        params.setDocumentTitle(title);
        params.setUniqueIdentifier(uniqueIdentifier);

        setupPreparedExcelParameters(params);

        enableUploadBroadcast(params);

        DocumentsAgent.editExcel(params);
    }

    /**
     * 以客户端的方式编辑导入的 Excel文档<br/>
     * <pre>
     *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
     * </pre>
     *
     * @param title              编辑的文档标题
     * @param docLocalAddress    打开的文档路径(将提供文档的绝对路径)
     * @param ftpUploadingConfig FTP服务器连接以及上传配置
     * @see FTPUploadingConfig
     * @param formFields         表单字段
     * @param officeVersion      文档打开版本
     * @param uniqueIdentifier   唯一标识
     */
    public void openLocalExcelDocument(String title, String docLocalAddress, FTPUploadingConfig ftpUploadingConfig,
                                       CustomFields formFields, Params.OfficeVersion officeVersion, String uniqueIdentifier) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(Params.SourceType.LOCAL);
        params.setDocType(2);
        params.setDocumentLocalAddress(docLocalAddress);
        params.setDocumentUploadAddress(null);
        params.setFtpUploadingConfig(ftpUploadingConfig);
        params.setOfficeVersion(officeVersion);
        params.setDocumentTitle(title);
        params.setUniqueIdentifier(uniqueIdentifier);

        setupPreparedExcelParameters(params);

        enableUploadBroadcast(params);

        DocumentsAgent.editExcel(params);
    }

    /**
     * 使用WPS打开服务器上的 Excel文档，该文档将被复制到客户端再进行编辑。<br/>
     * 编辑后的文档, 可以选择是否回传到FTP服务器中。<br/><br/>
     * <pre>
     *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
     * </pre>
     *
     * @param title              指定打开的文档标题
     * @param downloadUrl        远程下载路径
     * @param ftpUploadingConfig FTP服务器连接以及上传配置
     * @see FTPUploadingConfig
     * @param formFields         表单字段
     * @param officeVersion      文档打开版本
     * @param uniqueIdentifier   唯一标识
     */
    public void openServerExcelDocument(String title, String downloadUrl, FTPUploadingConfig ftpUploadingConfig,
                                        CustomFields formFields, Params.OfficeVersion officeVersion, String uniqueIdentifier) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(Params.SourceType.REMOTE);
        params.setDocType(2);
        params.setDocumentRemoteAddress(downloadUrl);
        params.setDocumentUploadAddress(null);
        params.setFtpUploadingConfig(ftpUploadingConfig);
        params.setOfficeVersion(officeVersion);
        params.setDocumentTitle(title);
        params.setUniqueIdentifier(uniqueIdentifier);

        setupPreparedExcelParameters(params);

        enableUploadBroadcast(params);

        DocumentsAgent.editExcel(params);
    }

    /**
     * The prepared Excel identifier replaces the one the caller set, even when the prepared object
     * returns null. Unlike the Word parameters, the prepared Excel parameters are not cleared, so
     * they apply to every later Excel open or create until withParameters is called again.
     */
    private void setupPreparedExcelParameters(Params params) {
        if (preparedExcelParameters != null){
            params.setUniqueIdentifier(preparedExcelParameters.getUniqueIdentifier());
        }
    }

    /**
     * 使用WPS打开服务器上的 PowerPoint文档，该文档将被复制到客户端再进行编辑。<br/>
     * 编辑后的文档, 可以选择是否回传与原先的下载地址一致的服务器。<br/><br/>
     * <pre>
     *     注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
     * </pre>
     *
     * @param title              指定打开的文档标题
     * @param downloadUrl        远程下载路径
     * @param uploadingAddress   上传路径
     * @param formFields          表单字段
     * @param msOfficeVersion       文档打开版本
     */
    public void openServerPowerPointDocument(String title, String downloadUrl, String uploadingAddress,
                                             CustomFields formFields, Params.OfficeVersion msOfficeVersion) {
        openServerPowerPointDocument(title, downloadUrl, uploadingAddress, formFields, msOfficeVersion, MD5Utils.md5(title));
    }

    /**
     * 以客户端的方式编辑导入的 PowerPoint文档, 唯一标识由文档标题生成
     *
     * @param title               编辑的文档标题
     * @param docLocalAddress     打开的文档路径(将提供文档的绝对路径)
     * @param docUploadingAddress 上传路径。如果想在打开后选择进行回传，请提供
     * @param formFields          表单字段
     * @param msOfficeVersion     文档打开版本
     */
    public void openLocalPowerPointDocument(String title, String docLocalAddress, String docUploadingAddress,
                                            CustomFields formFields, Params.OfficeVersion msOfficeVersion) {
        openLocalPowerPointDocument(title, docLocalAddress, docUploadingAddress, formFields, msOfficeVersion,
                MD5Utils.md5(title));
    }

    /**
     * 以客户端的方式编辑导入的 PowerPoint文档<br/>
     * <pre>
     *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
     * </pre>
     *
     * @param title            编辑的文档标题
     * @param docLocalAddress      打开的文档路径(将提供文档的绝对路径)
     * @param docUploadingAddress 上传路径。如果想在打开后选择进行回传，请提供
     * @param formFields           表单字段
     * @param msOfficeVersion     文档打开版本
     * @param md5 唯一标识
     */
    public void openLocalPowerPointDocument(String title, String docLocalAddress, String docUploadingAddress,
                                            CustomFields formFields, Params.OfficeVersion msOfficeVersion, String md5) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(Params.SourceType.LOCAL);
        params.setDocType(2);
        params.setDocumentLocalAddress(docLocalAddress);
        params.setDocumentUploadAddress(docUploadingAddress);
        params.setOfficeVersion(msOfficeVersion);
        params.setDocumentTitle(title);
        // The md5 argument is only the unique identifier, and setupPreparedPresentationParameters
        // may replace it.
        params.setUniqueIdentifier(md5);

        setupPreparedPresentationParameters(params);

        enableUploadBroadcast(params);

        DocumentsAgent.editPresentation(params);
    }

    /**
     * 使用WPS打开服务器上的 PowerPoint文档，该文档将被复制到客户端再进行编辑。<br/>
     * 编辑后的文档, 可以选择是否回传与原先的下载地址一致的服务器。<br/><br/>
     * <pre>
     *     注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
     * </pre>
     *
     * @param title              指定打开的文档标题
     * @param downloadUrl        远程下载路径
     * @param uploadingAddress   上传路径
     * @param formFields          表单字段
     * @param msOfficeVersion       文档打开版本
     * @param uniqueIdentifier      唯一标识
     */
    public void openServerPowerPointDocument(String title, String downloadUrl, String uploadingAddress,
                                             CustomFields formFields, Params.OfficeVersion msOfficeVersion, String uniqueIdentifier) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(Params.SourceType.REMOTE);
        params.setDocType(2);
        params.setDocumentRemoteAddress(downloadUrl);
        params.setDocumentUploadAddress(uploadingAddress);
        params.setOfficeVersion(msOfficeVersion);
        params.setDocumentTitle(title);
        params.setUniqueIdentifier(uniqueIdentifier);

        setupPreparedPresentationParameters(params);

        enableUploadBroadcast(params);

        DocumentsAgent.editPresentation(params);
    }

    /**
     * 使用WPS打开服务器上的 PowerPoint文档，编辑后的文档可以选择回传到FTP服务器中。<br/>
     * <pre>
     *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
     * </pre>
     *
     * @param title              指定打开的文档标题
     * @param downloadUrl        远程下载路径
     * @param ftpUploadingConfig FTP服务器连接以及上传配置
     * @see FTPUploadingConfig
     * @param formFields         表单字段
     * @param msOfficeVersion    文档打开版本
     * @param uniqueIdentifier 唯一标识
     */
    public void openServerPowerPointDocument(String title, String downloadUrl,
                                             FTPUploadingConfig ftpUploadingConfig,
                                             CustomFields formFields,
                                             Params.OfficeVersion msOfficeVersion, String uniqueIdentifier) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(Params.SourceType.REMOTE);
        params.setDocType(2);
        params.setDocumentRemoteAddress(downloadUrl);
        params.setDocumentUploadAddress(null);
        params.setFtpUploadingConfig(ftpUploadingConfig);
        params.setOfficeVersion(msOfficeVersion);
        params.setDocumentTitle(title);
        params.setUniqueIdentifier(uniqueIdentifier);

        setupPreparedPresentationParameters(params);

        enableUploadBroadcast(params);

        DocumentsAgent.editPresentation(params);
    }

    /**
     * 以客户端的方式编辑导入的 PowerPoint文档<br/>
     * <pre>
     *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
     * </pre>
     *
     * @param title              编辑的文档标题
     * @param docLocalAddress    打开的文档路径(将提供文档的绝对路径)
     * @param ftpUploadingConfig FTP服务器连接以及上传配置
     * @see FTPUploadingConfig
     * @param formFields         表单字段
     * @param officeVersion      文档打开版本
     * @param uniqueIdentifier   唯一标识
     */
    public void openLocalPowerPointDocument(String title, String docLocalAddress, FTPUploadingConfig ftpUploadingConfig,
                                            CustomFields formFields, Params.OfficeVersion officeVersion, String uniqueIdentifier) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(Params.SourceType.LOCAL);
        params.setDocType(2);
        params.setDocumentLocalAddress(docLocalAddress);
        params.setDocumentUploadAddress(null);
        params.setFtpUploadingConfig(ftpUploadingConfig);
        params.setOfficeVersion(officeVersion);
        params.setDocumentTitle(title);
        params.setUniqueIdentifier(uniqueIdentifier);

        setupPreparedPresentationParameters(params);

        enableUploadBroadcast(params);

        DocumentsAgent.editPresentation(params);
    }

    /**
     * Same rule as for Excel: the prepared presentation identifier always wins over the caller's,
     * and it stays in force for every later presentation call.
     */
    private void setupPreparedPresentationParameters(Params params) {
        if (preparedPresentationParameters != null){
            params.setUniqueIdentifier(preparedPresentationParameters.getUniqueIdentifier());
        }
    }

    /**
     * 使用SDK打开服务器上的 图片文档。
     * <br/><br/>
     *
     * @param uri         远程下载路径
     * @param title       指定打开的文档标题
     * @param imageFileType 图片类型。<br/>
     */
    public void openServerImageDocument(String uri, String title, Params.ImageFileType imageFileType) {
        DocumentsAgent.openImageFile(uri, title, imageFileType);
    }

    /**
     * 使用SDK打开本地 图片文档, 以图片预览界面显示。
     * <br/><br/>
     *
     * @param title       指定打开的文档标题
     * @param docLocalAddress 打开的文档路径(将提供文档的绝对路径)
     * @param imageFileType 图片类型。<br/>
     */
    public void openLocalImageDocument(String title, String docLocalAddress, Params.ImageFileType imageFileType) {
        // Opens the in-app preview directly and does not go through DocumentsAgent. The title and
        // the image type are not passed to the activity.
        Intent intent = new Intent(context.get(), ImagePreviewActivity.class);
        intent.putExtra("OpenFile", docLocalAddress);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.get().startActivity(intent);
    }

    /**
     * 使用SDK打开本地 图片文档。
     * <br/><br/>
     * <pre>
     *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
     * </pre>
     *
     * @param params        打开文档控制参数
     * @param imageFileType 图片类型。<br/>
     */
    public void openLocalImageDocument(Params params, Params.ImageFileType imageFileType) {
        DocumentsAgent.openImageFile(params, imageFileType);
    }

    /**
     * 使用SDK打开服务器上的 XPS文档。
     * <br/><br/>
     *
     * @param title       指定打开的文档标题
     * @param uri 远程下载路径
     */
    public void openServerXPSDocument(String title, String uri) {
        DocumentsAgent.openXPSFile(uri, title);
    }

    /**
     * 使用SDK打开本地 XPS文档。
     *
     * @param title           指定打开的文档标题
     * @param docLocalAddress 打开的文档路径(将提供文档的绝对路径)
     */
    @Deprecated
    public void openLocalXPSDocument(String title, String docLocalAddress) {
        Params params = new Params(Params.SourceType.LOCAL);
        params.setFileType("xps");
        // The local path is stored as the remote address, and the file type is set to "xps".
        params.setDocumentRemoteAddress(docLocalAddress);
        params.setDocumentTitle(title);
        DocumentsAgent.openXPSFile(params, title);
    }

    /**
     * 使用SDK打开本地 XPS文档。
     *
     * <br/><br/>
     * 注意： <br/>
     * 使用此接口前请务必保证 Params 内参数已设置好 <br/>
     * @param params Params 参数
     */
    public void openLocalXPSDocument(Params params) {
        // Uses the title already stored in params, so it must be set beforehand.
        DocumentsAgent.openXPSFile(params, params.getDocumentTitle());
    }

    /**
     * 新建一份文档(Word)， 将使用WPS打开。<br/><br/>
     * <pre>
     *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
     * </pre>
     *
     * @param title      新建文档标题
     * @param uploadingAddress 回传的服务器地址。
     * @param formFields  表单字段
     */
    public void createNewWordDocument(String title, String uploadingAddress, CustomFields formFields) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(Params.SourceType.NEW);
        params.setDocType(2);
        // New documents are always created in the LATEST office format.
        params.setOfficeVersion(Params.OfficeVersion.LATEST);
        params.setDocumentUploadAddress(uploadingAddress);
        params.setDocumentTitle(title);

        // New documents also take the pending Word parameters, and consume them, just like opens
        // do.
        setupPreparedWPSWordProps(params);

        DocumentsAgent.createWord(params);
    }

    /**
     * 新建一份服务器回传的文档(Word)， 并在WPS打开。<br/><br/>
     * <b>注意</b>: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
     *
     * @param title               新建文档标题
     * @param ftpUploadingConfig FTP服务器连接以及上传配置
     * @see FTPUploadingConfig
     * @param formFields          表单字段
     */
    public void createNewWordDocument(String title, FTPUploadingConfig ftpUploadingConfig,
                                      CustomFields formFields) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(Params.SourceType.NEW);
        params.setDocType(2);
        params.setOfficeVersion(Params.OfficeVersion.LATEST);
        // Explicitly null so that only the FTP configuration decides where the document is
        // uploaded.
        params.setDocumentUploadAddress(null);
        params.setFtpUploadingConfig(ftpUploadingConfig);
        params.setDocumentTitle(title);

        setupPreparedWPSWordProps(params);

        DocumentsAgent.createWord(params);
    }

    /**
     * 新建一份文档(Excel)， 将使用WPS打开。<br/><br/>
     * <pre>
     *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
     * </pre>
     * @param title      新建文档标题
     * @param uploadingAddress 回传的服务器地址。
     * @param formFields  表单字段
     */
    public void createNewExcelDocument(String title, String uploadingAddress, CustomFields formFields) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(Params.SourceType.NEW);
        params.setDocType(2);
        params.setOfficeVersion(Params.OfficeVersion.LATEST);
        params.setDocumentUploadAddress(uploadingAddress);
        params.setDocumentTitle(title);

        setupPreparedExcelParameters(params);

        DocumentsAgent.createExcel(params);
    }

    /**
     * 新建一份服务器回传的文档(Excel)，并在WPS打开。<br/><br/>
     * <pre>
     *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
     * </pre>
     *
     * @param title               新建文档名称
     * @param ftpUploadingConfig FTP服务器连接以及上传配置
     * @see FTPUploadingConfig
     * @param formFields          表单字段
     */
    public void createNewExcelDocument(String title, FTPUploadingConfig ftpUploadingConfig,
                                       CustomFields formFields) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(Params.SourceType.NEW);
        params.setDocType(2);
        params.setOfficeVersion(Params.OfficeVersion.LATEST);
        params.setDocumentUploadAddress(null);
        params.setFtpUploadingConfig(ftpUploadingConfig);
        params.setDocumentTitle(title);

        setupPreparedExcelParameters(params);

        DocumentsAgent.createExcel(params);
    }

    /**
     * 新建一份文档(PowerPoint)， 将使用WPS打开。<br/><br/>
     * <pre>
     *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
     * </pre>
     *
     * @param title      新建文档标题
     * @param uploadingAddress 回传的服务器地址。
     * @param formFields  表单字段
     */
    public void createNewPowerPointDocument(String title, String uploadingAddress, CustomFields formFields) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(Params.SourceType.NEW);
        params.setDocType(2);
        params.setOfficeVersion(Params.OfficeVersion.LATEST);
        params.setDocumentUploadAddress(uploadingAddress);
        params.setDocumentTitle(title);

        setupPreparedPresentationParameters(params);

        DocumentsAgent.createPresentation(params);
    }

    /**
     * 新建一份指定回传地址的文档(PowerPoint)，并在WPS打开。<br/><br/>
     * <pre>
     *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
     * </pre>
     *
     * @param title               新建文档名称
     * @param ftpUploadingConfig FTP服务器连接以及上传配置
     * @see FTPUploadingConfig
     * @param formFields          表单字段
     */
    public void createNewPowerPointDocument(String title, FTPUploadingConfig ftpUploadingConfig,
                                            CustomFields formFields) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(Params.SourceType.NEW);
        params.setDocType(2);
        params.setOfficeVersion(Params.OfficeVersion.LATEST);
        params.setDocumentUploadAddress(null);
        params.setFtpUploadingConfig(ftpUploadingConfig);
        params.setDocumentTitle(title);

        setupPreparedPresentationParameters(params);

        DocumentsAgent.createPresentation(params);
    }

    /**
     * 目标WPS应用是否已经过安装
     *
     * @param appEdition WPS应用版本[个人/企业]
     * @return 是否已安装WPS
     */
    public boolean isWPSAppInstalled(PackageManager packageManager, WPSAppEdition appEdition) {
        // A null package name, meaning an edition with no mapping, counts as not installed.
        String packageName = getWPSPackageName(appEdition);
        boolean installed;
        if (packageName != null) {
            try {
                // NameNotFoundException is the normal "not installed" signal here, not an error.
                packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
        } else {
            installed = false;
        }

        return installed;
    }

    /**
     * 目标WPS应用是否启用<br/>
     * <p><strong>在某些情况下， WPS Office 将被禁用</strong><p/>
     *
     * @param appEdition WPS应用版本[个人/企业]
     * @return 是否正处于被启用状态
     */
    public boolean isWPSAppEnabled(PackageManager packageManager, WPSAppEdition appEdition) {
        // Defaults to false when the package is not installed or has no mapping.
        boolean enabled = false;
        String packageName = getWPSPackageName(appEdition);
        if (packageName != null) {
            // Scans every installed application, so the cost grows with the number of installed
            // apps.
            List<ApplicationInfo> list = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo applicationInfo : list) {
                if (applicationInfo.packageName.equals(packageName)) {
                    enabled = applicationInfo.enabled;
                    break;
                }
            }
        }

        return enabled;
    }

    /**
     * Maps each edition to the package name checked by the install and enabled queries. Any other
     * value gives null.
     */
    private String getWPSPackageName(WPSAppEdition appEdition) {
        String packageName;
        switch (appEdition) {
            case PROFESSIONAL:
                packageName = "com.kingsoft.moffice_pro";
                break;
            case PERSONAL:
                packageName = "com.kingsoft.moffice_ent";
                break;
            case HUA_WEI_CUSTOM:
                packageName = "com.kingsoft.moffice_pro_hw";
                break;
            default:
                packageName = null;
                break;
        }

        return packageName;
    }

    /**
     * Turns on all three upload broadcasts, for begin, failure and completion. These feed
     * DocumentsCompatAgentPostWatcher, which forwards them to the LifecycleListener. The
     * create-new methods never call this.
     */
    private void enableUploadBroadcast(Params params) {
        params.sendBroadcastOnUploadBegins(1);
        params.sendBroadcastOnUploadFailed(1);
        params.sendBroadcastOnUploadComplete(1);
    }

    /**
     * 取消所有处于队列在等待下载的文档
     * <p>此接口涉及到读取与移除文档队列，有一定的时间消耗，请避免在主线程中调用 </p>
     */
    public void cancelAllPendingDownload() {
        // Reads and removes the download queue. Per the Javadoc, keep this off the main thread.
        DocumentsAgent.cancelAllPendingDownload();
    }

    /**
     * 用于接收 文档服务发回的消息，包括:<br/>
     * 上传文档开始<br/>
     * 上传文档失败<br/>
     * 上传文档成功<br/>
     */
    public static class DocumentsCompatAgentPostWatcher extends AbstractService {

        /**
         * Forwards upload events from the document service to the listener of the singleton.
         * Messages are dropped silently when the agent has not been created, when no listener is
         * set, or when the message has no data Bundle.
         */
        @Override
        protected void onReceiveMessage(Message msg) throws RemoteException {
            if (INSTANCE == null || INSTANCE.lifecycleListener == null) {
                return;
            }

            Bundle bundle = msg.getData();
            if (bundle == null){
                Log.e(DocumentsCompatAgent.TAG, "invalid message");
                return;
            }

            // 10980 maps to onStartUpload, 10982 to onUploadFailed, and 10981 to onUploadSucceed.
            // Any other code is ignored.
            switch (msg.what) {
                case 10980:
                    INSTANCE.lifecycleListener.onStartUpload(
                            bundle.getString("BATCH_ID"),
                            bundle.getString("PATH"),
                            bundle.getString("TITLE"),
                            bundle.getString("URL")
                    );
                    break;
                case 10982:
                    // The try and failure counts are read here but are not passed to the listener.
                    // The current onUploadFailed takes only a batch id and a reason.
                    int uploadCount = bundle.getInt("TRY_COUNT");
                    int failedCount = bundle.getInt("FAILED_COUNT");

                    INSTANCE.lifecycleListener.onUploadFailed(
                            bundle.getString("BATCH_ID"),
                            bundle.getString("FAILED_REASON")
                    );
                    break;
                case 10981:
                    // When the service sends no response text, the listener receives this fixed
                    // completion message instead of null.
                    String res = bundle.getString("RESPONSE", "提交文件完成");

                    INSTANCE.lifecycleListener.onUploadSucceed(bundle.getString("BATCH_ID"), res);
                    break;
            }
        }
    }

    /**
     * {@link LifecycleListener} 的空实现, 可只覆盖需要的回调
     */
    public static class LifecycleListenerImpl implements LifecycleListener {
        /**
         * Every callback is empty, so subclasses override only the ones they need.
         */
        @Override
        public void onStartOpenDocument(String filePath, boolean isEncrypt) {
        }

        @Override
        public void onDocumentOpened(int docType, Params.OfficeFileType officeType) {
        }

        @Override
        public void onDocumentOpenFailed(Exception e) {
        }

        @Override
        public void onDocumentClosed(String filePath, boolean isModified) {
        }

        @Override
        public void onDocServiceAttached(String service) {
        }

        @Override
        public void onDocServiceDetached(String service) {
        }

        @Override
        public void onStartUpload(String serialId, String filePath, String title, String uploadAddress) {
        }

        @Override
        public void onUploadFailed(String uploadSerialCode, String failedNote) {
        }

        @Override
        public void onUploadSucceed(String uploadSerialCode, String uploadResponse) {
        }

        @Override
        public void onDownloadStart(String url) {
        }

        @Override
        public void onDownloadFailed(int errorCode, String errorMessage) {
        }

        @Override
        public void onDownloadComplete(String filePath) {
        }

        @Override
        public void onDownloadProgress(long contentLength, long recvContent, int percents, String downloadingNote) {
        }

        /**
         * Deprecated callbacks are kept so that existing subclasses still compile.
         */
        @Override
        @ScheduleToRemove
        @Deprecated
        public void onPDFServiceAttached() {
        }

        @Override
        @ScheduleToRemove
        @Deprecated
        public void onDocumentClosed(String filePath) {
        }

        @Override
        @ScheduleToRemove
        @Deprecated
        public void onStartUpload(String filePath, String title, String url, String type,
                                  Params.SourceType sourceType, CustomFields customFields) {
        }

        @Override
        @ScheduleToRemove
        @Deprecated
        public void onUploadFailed(int statusCode, String filePath, String title, String url, String type,
                                   Params.SourceType sourceType, CustomFields customFields,
                                   int fails, int retries) {
        }

        @Override
        @ScheduleToRemove
        @Deprecated
        public void onUploadSucceed(int statusCode, String filePath, String title, String url, String type,
                                    Params.SourceType sourceType, CustomFields customFields,
                                    String responseString) {
        }
    }

    /**
     * WPS 生命周期监听器 <br/>
     *
     * 此类包含了客户端 WPS 服务各生命周期的监听方法
     */
    public interface LifecycleListener extends DocumentsEvents.OnDownloadDocumentEvents {
        /**
         * WPS Office服务与客户端连接成功后回调
         */
        void onDocServiceAttached(String service);

        /**
         * WPS Office服务与客户端连接断开后回调
         */
        void onDocServiceDetached(String service);

        /**
         * 已经开始打开文档, 此时通过 onDocumentOpened() 回调可以得到打开的文档的类型
         *
         * @param filePath  将要打开的文件的文件路径
         * @param isEncrypt 该文档是否已加密
         * @see #onDocumentOpened(int, Params.OfficeFileType)
         */
        void onStartOpenDocument(String filePath, boolean isEncrypt);

        /**
         * 文档打开失败回调
         *
         * @param e 导致失败的错误信息
         */
        void onDocumentOpenFailed(Exception e);

        /**
         * 文档已经打开
         *
         * @param docType     文档类型
         * @param officeType 办公文档类型(Doc,ppt,xls...)
         */
        void onDocumentOpened(int docType, Params.OfficeFileType officeType);

        /**
         * PDF服务与客户端连接成功后回调
         */
        @Deprecated
        void onPDFServiceAttached();

        /**
         * 文档已关闭
         *
         * @param filePath 关闭当前文档的路径
         */
        @Deprecated
        void onDocumentClosed(String filePath);

        /**
         * 文档已关闭(包含了WPS与PDF服务返回的)
         *
         * @param filePath   关闭文档的路径
         * @param isModified 该文档是否已修改过
         */
        void onDocumentClosed(String filePath, boolean isModified);

        /**
         * !!! 此方法已废弃, 请使用 {@link #onStartUpload(String, String, String, String)}
         * <p>
         * 开始回传文档
         *
         * @param filePath       回传的文档路径
         * @param title          回传的文档名称
         * @param url            回传的路径
         * @param type           文档类型
         * @see Params.SourceType
         */
        @Deprecated
        void onStartUpload(String filePath, String title, String url,
                           String type, Params.SourceType sourceType, CustomFields customFields);

        /**
         * !!! 此方法已废弃, 请使用 {@link #onUploadFailed(String, String)}
         * <p>
         * 回传文档失败
         *
         * @param statusCode     错误代码
         * @param filePath       回传的文件路径
         * @param title          回传文档的标题
         * @param url            回传的服务器地址
         * @param type           文档类型
         * @param fails          失败次数
         * @param retries        已尝试回传的次数
         */
        @Deprecated
        void onUploadFailed(int statusCode, String filePath, String title, String url,
                            String type, Params.SourceType sourceType, CustomFields customFields,
                            int fails, int retries);

        /**
         * !!! 此方法已废弃, 请使用 {@link #onUploadSucceed(String, String)}
         * <p>
         * 回传文档成功
         *
         * @param statusCode     服务器返回代码
         * @param filePath       回传的文件路径
         * @param title          回传文档的标题
         * @param url            回传的服务器地址
         * @param type           文档类型
         * @param responseString 回传的服务器返回值
         */
        @Deprecated
        void onUploadSucceed(int statusCode, String filePath, String title, String url,
                             String type, Params.SourceType sourceType, CustomFields customFields,
                             String responseString);

        /**
         * 开始回传文档
         *
         * @param serialId         回传任务编号，可根据此序号标识回传的任务
         * @param filePath         回传的文档路径
         * @param title            回传的文档名称
         * @param uploadAddress    回传的路径
         */
        void onStartUpload(String serialId, String filePath, String title, String uploadAddress);

        /**
         * 回传文档成功
         *
         * @param uploadSerialCode 上传任务序列号。可通过此序号标识当前回传的文档
         * @param uploadResponse   服务器回传值
         */
        void onUploadSucceed(String uploadSerialCode, String uploadResponse);

        /**
         * 回传文档失败
         *
         * @param uploadSerialCode 文档的任务ID序列号
         * @param failedNote 回传失败标记
         */
        void onUploadFailed(String uploadSerialCode, String failedNote);
    }

    /**
     * WPS数字表格服务执行API
     */
    public interface ExcelServiceExecutor {

        /**
         * 新建一份文档(Excel)， 将使用WPS打开。<br/><br/>
         * <pre>
         *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
         * </pre>
         *
         * @param title      新建文档标题
         * @param uploadingAddress 回传的服务器地址。
         * @param formFields  表单字段
         */
        void createNewExcelDocument(String title, String uploadingAddress, CustomFields formFields);

        /**
         * 使用WPS打开本地的 Excel文档，该文档将被复制到客户端再进行编辑。<br/>
         * 编辑后的文档, 可以选择是否回传与原先的下载地址一致的服务器。
         * <pre>
         *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
         * </pre>
         *
         * @param title           编辑的文档标题
         * @param docLocalAddress     打开的文档路径(将提供文档的绝对路径)
         * @param uploadingAddress   上传路径
         * @param formFields          表单字段
         * @param officeVersion       文档打开版本
         */
        void openLocalExcelDocument(String title, String docLocalAddress, String uploadingAddress,
                                    CustomFields formFields, Params.OfficeVersion officeVersion);

        /**
         * 使用WPS打开远程的 Excel文档，该文档将被复制到客户端再进行编辑。<br/>
         * 编辑后的文档, 可以选择是否回传与原先的下载地址一致的服务器。
         * <br/><br/>
         * <pre>
         *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
         * </pre>
         *
         * @param title              指定打开的文档标题
         * @param downloadUrl        远程下载路径
         * @param uploadingAddress   上传路径
         * @param formFields          表单字段
         * @param officeVersion       文档打开版本
         */
        void openServerExcelDocument(String title, String downloadUrl, String uploadingAddress,
                                     CustomFields formFields, Params.OfficeVersion officeVersion);

        /**
         * 使用WPS打开本地的 Excel文档，该文档将被复制到客户端再进行编辑。<br/><br/>
         * <pre>
         *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
         * </pre>
         *
         * @param title        指定打开的文档标题
         * @param docLocalAddress 打开的文档路径(将提供文档的绝对路径)
         * @param officeVersion   文档打开版本
         */
        void openLocalExcelDocument(String title, String docLocalAddress, Params.OfficeVersion officeVersion);

    }

    /**
     * WPS数字演示文稿服务执行API
     */
    public interface PresentationServiceExecutor {

        /**
         * 新建一份文档(PowerPoint)， 将使用WPS打开。<br/><br/>
         * <pre>
         *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
         * </pre>
         * @param title      新建文档标题
         * @param uploadingAddress 回传的服务器地址。
         * @param formFields  表单字段
         */
        void createNewPresentationDocument(String title, String uploadingAddress, CustomFields formFields);

        /**
         * 使用WPS打开服务器上的 PowerPoint文档，该文档将被复制到客户端再进行编辑。<br/>
         * 编辑后的文档, 可以选择是否回传与原先的下载地址一致的服务器。<br/><br/>
         * <pre>
         *     注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
         * </pre>
         *
         * @param title              指定打开的文档标题
         * @param downloadUrl        远程下载路径
         * @param uploadingAddress   上传路径
         * @param formFields          表单字段
         * @param msOfficeVersion       文档打开版本
         */
        void openServerPresentationDocument(String title, String downloadUrl, String uploadingAddress,
                                            CustomFields formFields, Params.OfficeVersion msOfficeVersion);

        /**
         * 以客户端的方式编辑导入的 PowerPoint文档<br/>
         * <pre>
         *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
         * </pre>
         *
         * @param title            编辑的文档标题
         * @param docLocalAddress      打开的文档路径(将提供文档的绝对路径)
         * @param docUploadingAddress 上传路径。如果想在打开后选择进行回传，请提供
         * @param formFields           表单字段
         * @param msOfficeVersion     文档打开版本
         */
        void openLocalPresentationDocument(String title, String docLocalAddress,String docUploadingAddress,
                                           CustomFields formFields, Params.OfficeVersion msOfficeVersion);

        /**
         * 以客户端的方式编辑导入的 PowerPoint文档, 不设置上传路径与表单字段
         *
         * @param fileTitle       编辑的文档标题
         * @param docLocalAddress 打开的文档路径(将提供文档的绝对路径)
         * @param msOfficeVersion 文档打开版本
         */
        void openLocalPresentationDocument(String fileTitle, String docLocalAddress, Params.OfficeVersion msOfficeVersion);

    }

    /**
     * WPS对象服务执行API
     */
    public interface WordServiceExecutor {

        /**
         * 新建一份文档(Word)， 将使用WPS打开。<br/><br/>
         *
         * @param title      新建文档标题
         * @param uploadingAddress 回传的服务器地址。
         * @param formFields  表单字段
         */
        void createNewWordDocument(String title, String uploadingAddress, CustomFields formFields);

        /**
         * 使用WPS打开远程 Word文档，该文档将被复制到客户端再进行编辑。<br/>
         * 编辑后的文档, 可以选择是否回传与原先的下载地址一致的服务器。
         * <br/><br/>
         * <pre>
         *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
         * </pre>
         *
         * @param title             指定打开的文档标题
         * @param downloadUrl       远程下载路径
         * @param uploadingAddress       上传路径
         * @param fields        表单字段
         * @param msOfficeVersion   文档打开版本
         */
        void openServerWordDocument(String title, String downloadUrl, String uploadingAddress,
                                    CustomFields fields, Params.OfficeVersion msOfficeVersion);

        /**
         * 使用WPS打开远程 Word文档，该文档将被复制到客户端再进行编辑。<br/>
         * 编辑后的文档, 可以选择是否回传与原先的下载地址一致的服务器。
         * <br/><br/>
         * <pre>
         *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
         * </pre>
         * @param title              指定打开的文档标题
         * @param downloadUrl        远程下载路径
         * @param uploadingAddress   上传路径。
         * @param formFields         表单字段
         * @param officeVersion    文档打开版本
         * @param uniqueIdentifier  唯一标识
         */
        void openServerWordDocument(String title, String downloadUrl, String uploadingAddress,
                                    CustomFields formFields, Params.OfficeVersion officeVersion,
                                    String uniqueIdentifier);

        /**
         * 使用WPS打开远程 Word文档，该文档将被复制到客户端再进行编辑。<br/>
         * 编辑后的文档, 可以选择是否回传到FTP服务器中。
         * <br/><br/>
         * <pre>
         *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
         * </pre>
         *
         * @param title              指定打开的文档标题
         * @param downloadUrl        远程下载路径
         * @param ftpUploadingConfig FTP服务器连接以及上传配置
         * @param officeVersion   文档打开版本
         * @param uniqueIdentifier   唯一标识
         */
        void openServerWordDocument(String title, String downloadUrl,
                                    FTPUploadingConfig ftpUploadingConfig,
                                    Params.OfficeVersion officeVersion,
                                    String uniqueIdentifier);

        /**
         * 以客户端的方式编辑导入的 Word文档<br/>
         * <pre>
         *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
         * </pre>
         *
         * @param title       指定打开的文档标题
         * @param path           打开的文档路径(将提供文档的绝对路径)
         * @param uploadingAddress       上传路径
         * @param fields      表单字段
         * @param officeVersion   文档打开版本
         */
        void openLocalWordDocument(String title, String path,
                                   String uploadingAddress, CustomFields fields,
                                   Params.OfficeVersion officeVersion);

        /**
         * 以客户端的方式编辑导入的 Word文档<br/>
         * <pre>
         *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
         * </pre>
         *
         * @param title             指定打开的文档标题
         * @param path                 打开的文档路径(将提供文档的绝对路径)
         * @param uploadingAddress      上传路径。如果想在打开后选择进行回传，请提供
         * @param fields                表单字段
         * @param officeVersion       文档打开版本
         * @param uniqueIdentifier   唯一标识
         */
        void openLocalWordDocument(String title, String path, String uploadingAddress,
                                   CustomFields fields, Params.OfficeVersion officeVersion,
                                   String uniqueIdentifier);

        /**
         * 以客户端的方式编辑导入的 Word文档<br/>
         * <pre>
         *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
         * </pre>
         *
         * @param title              指定打开的文档标题
         * @param path               打开的文档路径(将提供文档的绝对路径)
         * @param ftpUploadingConfig FTP服务器连接以及上传配置
         * @param officeVersion      文档打开版本
         * @param uniqueIdentifier   唯一标识
         */
        void openLocalWordDocument(String title, String path, FTPUploadingConfig ftpUploadingConfig,
                                   Params.OfficeVersion officeVersion, String uniqueIdentifier);

        /**
         * 使用WPS打开本地 Word文档。<br/>
         * <pre>
         *      注意: 主线程中过多的服务器操作将导致程序假死, 严重将导致UI卡顿等问题出现, 请见谅!!!
         * </pre>
         *
         * @param title        编辑的文档标题
         * @param docLocalAddress 打开的文档路径(将提供文档的绝对路径)
         * @param officeVersion 文档打开版本
         */
        void openLocalWordDocument(String title, String docLocalAddress, Params.OfficeVersion officeVersion);

    }

    /**
     * WPS Presentation 服务参数设置
     */
    public interface WPSPresentationParametersCallback {

        /**
         * 准备 ppt 文档参数
         * @return ppt文档参数
         */
        WPSPresentationParameters prepare();

    }

    /**
     * WPS Excel 服务参数设置
     */
    public interface WPSExcelParametersCallback {

        /**
         * 准备 excel 文档参数
         * @return excel文档参数
         */
        WPSExcelParameters prepare();

    }

    /**
     * WPS Word服务参数设置
     */
    public interface WPSWordParametersCallback {

        /**
         * 准备 word 文档参数
         *
         * @return word文档参数
         */
        WPSWordParameters prepare();

    }

    /**
     * WPS 版本的分类
     */
    public enum WPSAppEdition {
        /**
         * The names are matched in getWPSPackageName, so renaming a constant changes which package
         * is looked up.
         */
        PROFESSIONAL, // 专业版/企业版
        PERSONAL,     // 普通/免费版
        HUA_WEI_CUSTOM   // HUAWEI 企业定制版
    }
}
