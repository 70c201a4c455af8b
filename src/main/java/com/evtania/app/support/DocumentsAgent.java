/*
 * Acts as a static hub that connects the app to remote document services through one shared
 * DocumentsBridge and routes create, edit and view requests to them. A connect overload stores the
 * context weakly and the serial codes in shared preferences, then doConnect builds or restarts the
 * bridge, installs the support components and registers the document commands. Request methods
 * fill a Params, pack it into a Bundle (often with the shared form fields and HTTP headers) and
 * send it to the channel chosen by the current Product or file kind. Events sent back arrive at
 * the nested DocumentEvtWatcher service, which fans them out to the static listener lists that
 * destroy later empties. Request methods read bridge and _context, so a connect call has to come
 * first.
 */
package com.evtania.app.support;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.evtania.app.office.support.pdf.params.PDFSettings;
import com.evtania.app.service.AbstractService;
import com.evtania.app.support.appcompat.Define;
import com.evtania.app.support.appcompat.Product;
import com.evtania.app.support.commands.AcceptAllRevisionsCmd;
import com.evtania.app.support.commands.CountPagesCmd;
import com.evtania.app.support.commands.DenyAllRevisionsCmd;
import com.evtania.app.support.commands.EnterRevisionModeCmd;
import com.evtania.app.support.commands.ExitRevisionModeCmd;
import com.evtania.app.support.commands.ExportPageToImageCmd;
import com.evtania.app.support.commands.GetPageIndexCmd;
import com.evtania.app.support.commands.InsertPictureCmd;
import com.evtania.app.support.commands.ProtectDocumentCmd;
import com.evtania.app.support.commands.ReplaceBookmarkContentCmd;
import com.evtania.app.support.commands.RetrieveBookmarkContentCmd;
import com.evtania.app.support.commands.RetrieveBookmarksCmd;
import com.evtania.app.support.commands.WPSDocumentServiceCmdManager;
import com.evtania.app.support.commands.WPSDocumentServiceCommand;
import com.evtania.app.support.components.ContextCallback;
import com.evtania.app.support.components.CustomFieldsSetter;
import com.evtania.app.support.components.DocumentServiceBindEventsSetter;
import com.evtania.app.support.components.FieldsSetEventsReceiverComponent;
import com.evtania.app.support.components.RHALCLComponent;
import com.evtania.app.support.components.RWPermissionCheckComponent;
import com.evtania.app.support.components.SupportComponent;
import com.evtania.app.support.components.WPSServiceBoundEventsReceiverComponent;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * Entry point for connecting to the document services and opening documents
 * through the {@link DocumentsBridge}.
 *
 * @see DocumentsBridge
 */
public final class DocumentsAgent {

    private static final java.lang.String TAG = "NTKO Service Agent";
    /**
     * Built once by the first doConnect and kept; later connects restart its service group instead
     * of building a new bridge. It stays null until then.
     */
    private static DocumentsBridge bridge;
    /**
     * The listener lists are static and shared by all callers. The add methods skip null and
     * anything already present (contains uses equals), DocumentEvtWatcher walks them in insertion
     * order, and destroy empties them.
     */
    private static final LinkedList<DocumentsEvents.OnStartOpenDocument> onOpenDocumentListeners = new LinkedList<DocumentsEvents.OnStartOpenDocument>();

    private static final LinkedList<DocumentsEvents.OnOpenDocumentFailed> onDocumentOpenFailedListeners = new LinkedList<DocumentsEvents.OnOpenDocumentFailed>();

    private static final LinkedList<DocumentsEvents.OnDocumentOpened> onDocumentOpenedListeners = new LinkedList<DocumentsEvents.OnDocumentOpened>();

    private static final LinkedList<DocumentsEvents.OnDocumentClosed> onDocumentClosedListeners = new LinkedList<DocumentsEvents.OnDocumentClosed>();

    /**
     * The same list object is handed to the bound-events receiver component below, so that
     * component sees every listener added through addDocumentServiceBindEventsListener.
     */
    private static final LinkedList<DocumentServiceBindEvents> onDocumentServiceStatusChanged = new LinkedList<DocumentServiceBindEvents>();

    private static final LinkedList<DocumentsEvents.OnDownloadDocumentEvents> onDocumentDownloadEvents = new LinkedList<DocumentsEvents.OnDownloadDocumentEvents>();

    /**
     * Held weakly so the agent does not keep a context alive; get() can return null once it is
     * collected. Each connect overload replaces it.
     */
    private static WeakReference<Context> _context;
    /**
     * fields and headers are never reassigned here; only their lists change in place. Every
     * request bundle embeds these objects, so whatever they hold at send time is what goes out.
     */
    private static CustomFields fields = new CustomFields();
    private static CustomFields headers = new CustomFields();

    /**
     * Built once when the class loads. installSupportComponents and uninstallSupportComponents
     * walk it in this order.
     */
    private static final SupportComponent[] COMPONENT_INSTANCES = new SupportComponent[]{
            RHALCLComponent.getInstance(),
            FieldsSetEventsReceiverComponent.getInstance().setFieldsSetter(new CustomFieldsSetter() {
                // Called by the fields-set receiver. A null argument empties the shared fields
                // list; a non-null one appends to the current list rather than replacing
                // it. The outer check skips the update if fields is null.
                @Override
                public void setFormFields(CustomFields _fields) {
                    if (fields != null) {
                        if (_fields == null) {
                            fields.getFieldsList().clear();
                        } else {
                            fields.getFieldsList().addAll(_fields.fieldsList);
                        }
                    }

                }
            }),
            new RWPermissionCheckComponent() {
                // Both permission callbacks only log the outcome; no other state changes.
                @Override
                public void rwStoragePermissionGranted() {
                    android.util.Log.v(TAG, "申请读写权限成功");
                }

                @Override
                public void rwStoragePermissionDenied() {
                    android.util.Log.e(TAG, "请求读写权限失败: 用户拒绝");
                }
            },
            WPSServiceBoundEventsReceiverComponent.getInstance().setServiceBindEventsSetter(new DocumentServiceBindEventsSetter() {
                @Override
                public LinkedList<DocumentServiceBindEvents> getDocumentServiceBindEvents() {
                    // Returns the live list rather than a copy, so later additions are visible to
                    // the receiver component.
                    return onDocumentServiceStatusChanged;
                }
            }),
    };

    /**
     * Default target for editOffice; the first doConnect also passes the value current at that
     * moment to the bridge.
     */
    private static Product _Product = Product.OFFICE_WPS;

    /**
     * 指定接入的产品。
     *
     * @see #connect(Context, Product, String)
     */
    public static void setProduct(Product product) {
        // Affects later editOffice routing. A bridge that already exists keeps the product it was
        // built with, since doConnect passes _Product only when it first creates the bridge.
        _Product = product;
    }


    /**
     * @see #connect(android.content.Context, com.evtania.app.support.appcompat.Product, java.lang.String)
     * @deprecated
     */
    @Deprecated
    public static void setPreferProduct(Product product) {
        // Same effect as setProduct.
        _Product = product;
    }

    /**
     * With a single code, "-1" is stored as the second code.
     */
    public static void connect(Context context, String serialCode) {
        _context = new WeakReference<Context>(context);
        storeCode(serialCode, "-1");
        doConnect();
    }

    public static void connect(Context context, Product product, String wpsSerialNumber) {
        // A null second code is recorded as "-1" by the overload below.
        connect(context, product, wpsSerialNumber, null);
    }

    public static void connect(Context context, Product product, String appsSerialCode,
                               String rhalSerialCode) {
        // The context must be stored before storeCode, which reads it, and the product set before
        // doConnect so a first-time bridge is built with it.
        _context = new WeakReference<Context>(context);
        setProduct(product);
        storeCode(appsSerialCode,
                rhalSerialCode == null ? "-1" : rhalSerialCode);
        doConnect();
    }

    @Deprecated
    public static void connect(String serialCode, Context context) {
        // Same as connect(context, serialCode) with the arguments swapped.
        connect(context, serialCode);
    }

    /**
     * 创建{@link DocumentsBridge}对象。
     *
     * @param context 上下文。
     */
    @Deprecated
    public static void connect(Context context) {
        // Stores no serial codes; whatever an earlier connect saved in preferences stays.
        _context = new WeakReference<Context>(context);
        doConnect();
    }


    /**
     * Builds a {@link DocumentsBridge} instance,
     * and install some {@link SupportComponent}
     */
    static void doConnect() {
        android.util.Log.d(TAG, "Connect to NTKO Service...");
        // Example: the first connect builds the bridge with Product.OFFICE_WPS; a later connect
        // after setProduct(OFFICE_YOZO) only restarts the service group, while editOffice still
        // routes by the new value.
        if (bridge == null) {
            bridge = new DocumentsBridge(_contextCallback, _Product);
        } else {
            bridge.getServiceGroup().start();
        }
        // Runs on every connect, including repeated ones.
        installSupportComponents();
        installCommands();
    }

    /**
     * Tears down in order: commands, components, listener lists, then the bridge's internal
     * listeners. Any exception, such as from a component's uninstall or a null bridge, is
     * swallowed and the steps after it are skipped.
     */
    protected static void destroy(Context context) {
        try {


            uninstallCommands();
            uninstallSupportComponents();
            onDocumentOpenedListeners.clear();
            onDocumentClosedListeners.clear();
            onOpenDocumentListeners.clear();
            onDocumentOpenFailedListeners.clear();
            onDocumentServiceStatusChanged.clear();
            onDocumentDownloadEvents.clear();
            bridge.getInternalServiceListeners().clear();
        } catch (Exception e) {
        }
    }

    /**
     * Writes both codes under keys "value" and "value2" of the private "PRODUCT_SERIAL"
     * preferences. apply() saves asynchronously, and the call needs _context to be set and still
     * alive.
     */
    private static void storeCode(String serialCode, String serialCode2) {
        _context.get().getSharedPreferences("PRODUCT_SERIAL", Context.MODE_PRIVATE)
                .edit()
                .putString("value", serialCode)
                .putString("value2", serialCode2)
                .apply();
    }

    /**
     * Reads the weak reference on each call, so components and the bridge get null before any
     * connect or after the context is collected.
     */
    private static ContextCallback _contextCallback = new ContextCallback() {
        @Override
        public Context getContext() {
            return _context != null ? _context.get() : null;
        }
    };


    public static DocumentsBridge getBridge() {
        return bridge;
    }

    /**
     * All add methods follow one pattern: ignore null, ignore an entry already in the list,
     * otherwise append.
     */
    static void addOnDownloadDocumentListener(DocumentsEvents.OnDownloadDocumentEvents onDownloadDocumentListener) {
        if (null != onDownloadDocumentListener) {
            if (!onDocumentDownloadEvents.contains(onDownloadDocumentListener)) {
                onDocumentDownloadEvents.add(onDownloadDocumentListener);
            }
        }
    }

    static void addOnOpenDocumentListener(DocumentsEvents.OnStartOpenDocument onOpenDocumentListener) {
        if (null != onOpenDocumentListener) {
            if (!onOpenDocumentListeners.contains(onOpenDocumentListener)) {
                onOpenDocumentListeners.add(onOpenDocumentListener);
            }
        }
    }

    static void addDocumentServiceBindEventsListener(DocumentServiceBindEvents
                                                             bindEvents) {
        if (null != bindEvents) {
            if (!onDocumentServiceStatusChanged.contains(bindEvents)) {
                onDocumentServiceStatusChanged.add(bindEvents);
            }
        }
    }

    static void addOnDocumentOpenFailedListener(DocumentsEvents.OnOpenDocumentFailed onDocumentOpenFailedListener) {
        if (null != onDocumentOpenFailedListener) {
            if (!onDocumentOpenFailedListeners.contains(onDocumentOpenFailedListener)) {
                onDocumentOpenFailedListeners.add(onDocumentOpenFailedListener);
            }
        }
    }

    static void addOnDocumentOpenedListener(DocumentsEvents.OnDocumentOpened onDocumentOpenedListener) {
        if (null != onDocumentOpenedListener) {
            if (!onDocumentOpenedListeners.contains(onDocumentOpenedListener)) {
                onDocumentOpenedListeners.add(onDocumentOpenedListener);
            }
        }
    }

    static void addOnDocumentClosedListener(DocumentsEvents.OnDocumentClosed onDocumentClosedListener) {
        if (null != onDocumentClosedListener) {
            if (!onDocumentClosedListeners.contains(onDocumentClosedListener)) {
                onDocumentClosedListeners.add(onDocumentClosedListener);
            }
        }
    }


    /**
     * 创建 Word 文件。文件名称，格式，文件参考处理接口等，通过 {@link Params} 来控制。
     */
    public static void createWord(Params params) {

        // The create methods set doc type 2 and source NEW, pick a create-type tag and file
        // extension, and always choose the newer format (the _X raw type) before handing off to
        // editOffice.
        params.setDocType(2);
        params.setSourceType(Params.SourceType.NEW);
        params.setCreateType("CREATE_WP");
        params.setFileType("doc");
        params.setRawFileType(Params.OfficeFileType.WORD_X);
        editOffice(params);
    }


    /**
     * 创建 Excel 文件。文件名称，格式，文件参考处理接口等，通过 {@link Params} 来控制。
     */
    public static void createExcel(Params params) {

        // Same steps as createWord, for spreadsheets.
        params.setDocType(2);
        params.setSourceType(Params.SourceType.NEW);
        params.setCreateType("CREATE_SS");
        params.setFileType("xls");
        params.setRawFileType(Params.OfficeFileType.EXCEL_X);
        editOffice(params);
    }


    /**
     * 创建 PPT 文件。文件名称，格式，文件参考处理接口等，通过 {@link Params} 来控制。
     */
    public static void createPresentation(Params params) {
        // Same steps as createWord, for presentations.
        params.setDocType(2);
        params.setSourceType(Params.SourceType.NEW);
        params.setCreateType("CREATE_PG");
        params.setFileType("ppt");
        params.setRawFileType(Params.OfficeFileType.POWER_POINT_X);
        editOffice(params);
    }


    /**
     * 编辑一个 Word 文件。文件名称，格式，文件参考处理接口等，通过 {@link Params} 来控制。
     */
    public static void editWord(Params params) {


        // Source type is left as the caller set it. The raw type follows the office version:
        // COMPATIBLE gives WORD, any other version gives WORD_X.
        params.setDocType(2);
        params.setFileType("doc");
        params.setRawFileType(
                params.getOfficeVersion()
                        .equals(Params.OfficeVersion.COMPATIBLE) ?
                        Params.OfficeFileType.WORD :
                        Params.OfficeFileType.WORD_X);

        editOffice(params);
    }


    /**
     * 编辑一个 Excel 文件。文件名称，格式，文件参考处理接口等，通过 {@link Params} 来控制。
     */
    public static void editExcel(Params params) {
        // COMPATIBLE gives EXCEL, any other version gives EXCEL_X.
        params.setDocType(2);
        params.setFileType("xls");
        params.setRawFileType(
                params.getOfficeVersion()
                        .equals(Params.OfficeVersion.COMPATIBLE) ?
                        Params.OfficeFileType.EXCEL :
                        Params.OfficeFileType.EXCEL_X);
        editOffice(params);
    }


    /**
     * 编辑一个 PPT 文件。文件名称，格式，文件参考处理接口等，通过 {@link Params} 来控制。
     */
    public static void editPresentation(Params params) {
        // COMPATIBLE gives POWER_POINT, any other version gives POWER_POINT_X.
        params.setDocType(2);
        params.setFileType("ppt");
        params.setRawFileType(
                params.getOfficeVersion()
                        .equals(Params.OfficeVersion.COMPATIBLE) ?
                        Params.OfficeFileType.POWER_POINT :
                        Params.OfficeFileType.POWER_POINT_X);
        editOffice(params);
    }


    /**
     * 编辑一个 PDF 文件。文件名称，格式，文件参考处理接口等，通过 {@link Params} 来控制。查看文件的参数设置通过{@link PDFSettings}完成。
     */
    public static void editPDFDocument(Params params) {
        // Sets the raw type to PDF and supplies default PDFSettings. The two-argument overload
        // does not set the raw type, so calling it directly keeps whatever params already held.
        params.setRawFileType(Params.OfficeFileType.PDF);
        editPDFDocument(params, new PDFSettings());
    }


    /**
     * 编辑一个 PDF 文件。文件名称，格式，文件参考处理接口等，通过 {@link Params} 来控制。查看文件的参数设置通过{@link PDFSettings}完成。
     */
    public static void editPDFDocument(Params params, PDFSettings settings) {

        // PDF uses doc type 1, office documents use 2. Unlike editOffice, this always goes to the
        // PDF channel regardless of _Product, and it adds the view settings to the usual fields
        // and headers.
        params.setDocType(1);
        params.setFileType("pdf");
        int messageType = 1100;
        Bundle data = new Bundle();
        data.putString("ACTION_NAME", "Edit");
        data.putString("EDIT_FILE_CATEGORY", "pdf");
        data.putParcelable("EDIT_FILE_PARAMS", params);
        data.putParcelable("EDIT_FILE_FORM_FIELDS", fields);
        data.putParcelable("EDIT_FILE_HTTP_HEADERS", headers);
        data.putParcelable("VIEW_SETTINGS", settings);
        bridge.sendToPDF(messageType, data);


    }


    /**
     * 查看远程图片文件。
     */
    public static void openImageFile(String fileAddress,
                                     String title,
                                     Params.ImageFileType fileType) {
        // Builds fresh REMOTE params. The enum's type string goes both into the params and under
        // IMAGE_FILE_TYPE. No form fields or headers are attached.
        final Params params = new Params(Params.SourceType.REMOTE);
        params.setFileType(fileType.getType());
        params.setDocumentRemoteAddress(fileAddress);
        params.setDocumentTitle(title);
        Bundle data = new Bundle();
        data.putString("ACTION_NAME", "View");
        data.putString("EDIT_FILE_CATEGORY", "image");
        data.putParcelable("EDIT_FILE_PARAMS", params);
        data.putString("IMAGE_FILE_TYPE", fileType.getType());
        bridge.sendToPDF(Define.VIEW_IMAGE, data);
    }


    /**
     * 查看图片文件，文件参数通过 {@link Params} 来控制。
     */
    public static void openImageFile(Params params,
                                     Params.ImageFileType fileType) {

        // Uses the caller's params unchanged; only the type string is added to the bundle.
        Bundle data = new Bundle();
        data.putString("ACTION_NAME", "View");
        data.putString("EDIT_FILE_CATEGORY", "image");
        data.putParcelable("EDIT_FILE_PARAMS", params);
        data.putString("IMAGE_FILE_TYPE", fileType.getType());
        bridge.sendToPDF(Define.VIEW_IMAGE, data);
    }


    /**
     * 查看远程XPS文件。
     */
    public static void openXPSFile(String fileAddress, String title) {
        // The file type in params is "xps" while IMAGE_FILE_TYPE carries ".xps" with a leading
        // dot.
        final Params params = new Params(Params.SourceType.REMOTE);
        params.setFileType("xps");
        params.setDocumentRemoteAddress(fileAddress);
        params.setDocumentTitle(title);
        Bundle data = new Bundle();
        data.putString("ACTION_NAME", "View");
        data.putString("EDIT_FILE_CATEGORY", "xps");
        data.putParcelable("EDIT_FILE_PARAMS", params);
        data.putString("IMAGE_FILE_TYPE", ".xps");
        bridge.sendToPDF(Define.VIEW_XPS, data);
    }


    /**
     * 查看XPS文件，文件参数通过 {@link Params} 来控制。
     */
    public static void openXPSFile(Params params, String title) {

        // Sends the caller's params as they are, with the same bundle keys as the remote overload.
        Bundle data = new Bundle();
        data.putString("ACTION_NAME", "View");
        data.putString("EDIT_FILE_CATEGORY", "xps");
        data.putParcelable("EDIT_FILE_PARAMS", params);
        data.putString("IMAGE_FILE_TYPE", ".xps");
        bridge.sendToPDF(Define.VIEW_XPS, data);
    }


    /**
     * 打开远程 Office 文件，并通过起步版服务进行处理。
     *
     * @see #connect(Context, com.evtania.app.support.appcompat.Product, String)
     */
    public static void viewOfficeFile(String title,
                                      String fileAddress,
                                      String uploadAddress,
                                      Params.OfficeFileType rawType) {
        // A null raw type logs an error and returns before anything is sent.
        if (rawType == null) {
            android.util.Log.e(TAG, "invalid file type: null");
            return;
        }
        // Always sent to the start-version channel, whatever _Product is. The office version is
        // derived from the raw type, and an upload address is set along with the download address.
        Params params = new Params(Params.SourceType.REMOTE);
        params.setDocType(2);
        params.setOfficeVersion(rawType.toOfficeVersion());
        params.setRawFileType(rawType);
        params.setDocumentTitle(title);
        params.setDocumentRemoteAddress(fileAddress);
        params.setDocumentUploadAddress(uploadAddress);
        Bundle data = new Bundle();
        data.putString("ACTION_NAME", "Edit");
        data.putString("EDIT_FILE_CATEGORY", "office_document");
        data.putParcelable("EDIT_FILE_PARAMS", params);
        data.putParcelable("EDIT_FILE_FORM_FIELDS", fields);
        data.putParcelable("EDIT_FILE_HTTP_HEADERS", headers);
        bridge.sendToWPSStartVersion
                (1100, data);
    }


    /**
     * 表单字段更新。
     */
    public static void setFormFields(CustomFields _fields) {
        // Replaces the list: clear, then copy in. Null or empty input leaves it empty. Before any
        // connect (_context null) the call does nothing. This differs from the component's setter
        // above, which appends.
        if (_context != null) {
            fields.fieldsList.clear();
            if (_fields != null && !_fields.fieldsList.isEmpty()) {

                fields.fieldsList.addAll(_fields.fieldsList);
            }
        }
    }


    /**
     * Same replace rule as setFormFields, applied to the HTTP headers.
     */
    public static void setHTTPHeaders(CustomFields _headers) {
        if (_context != null) {
            headers.fieldsList.clear();
            if (_headers != null && !_headers.fieldsList.isEmpty()) {

                headers.fieldsList.addAll(_headers.fieldsList);
            }
        }
    }


    /**
     * Returns the shared object itself, so edits made through it show up in the next request.
     */
    public static CustomFields getCustomFields() {
        return fields;
    }


    /**
     * Returns the shared headers object itself, with the same effect as getCustomFields.
     */
    public static CustomFields getHttpHeaders() {
        return headers;
    }

    /**
     * Saves the params' unique identifier first, then routes by _Product. OFFICE_WPS and
     * OFFICE_ENT go to the file service, OFFICE_STARTUP to the start version, OFFICE_YOZO to its
     * own service. Any other value sends nothing; calling equals on the constant also makes a null
     * _Product fall through safely.
     */
    private static void editOffice(Params params) {

        saveFileSessionId(params.getUniqueIdentifier());
        Bundle data = new Bundle();
        data.putString("ACTION_NAME", "Edit");
        data.putString("EDIT_FILE_CATEGORY", "office_document");
        data.putParcelable("EDIT_FILE_PARAMS", params);
        data.putParcelable("EDIT_FILE_FORM_FIELDS", fields);
        data.putParcelable("EDIT_FILE_HTTP_HEADERS", headers);
        if (Product.OFFICE_WPS
                .equals(_Product)) {
            sendToWPSFile(data);
        } else if (Product.OFFICE_STARTUP
                .equals(_Product)) {

            sendToWPSSVFile(data);
        } else if (Product.OFFICE_YOZO
                .equals(_Product)) {
            sendToYOZOFile(data);

        } else if (Product.OFFICE_ENT.equals(_Product)) {
            sendToWPSFile(data);
        }

    }

    /**
     * Overwrites key "WPS_SET_FILE_ID" in the private "FileSessionId" preferences on each
     * editOffice call, saved asynchronously by apply().
     */
    private static void saveFileSessionId(String filePathRef) {
        _context.get()
                .getSharedPreferences("FileSessionId", Context.MODE_PRIVATE)
                .edit()
                .putString("WPS_SET_FILE_ID", filePathRef)
                .apply();

    }


    /**
     * Sends only the cancel code with no bundle, so it needs a connected bridge.
     */
    public static void cancelAllPendingDownload() {
        bridge.sendToDownloadService(Define.CANCEL_DOWNLOAD);
    }


    /**
     * The three send helpers share message code 1100 and differ only in the bridge channel used.
     */
    private static void sendToWPSFile(Bundle data) {
        bridge.sendToWPSFileService(1100,
                data);
    }

    private static void sendToWPSSVFile(Bundle data) {
        bridge.sendToWPSStartVersion(1100,
                data);
    }

    private static void sendToYOZOFile(Bundle data) {
        bridge.sendToYozoFileService(1100,
                data);
    }


    /**
     * Each install is guarded on its own, so one failing component is logged and the rest still
     * install.
     */
    private static void installSupportComponents() {

        for (SupportComponent component : COMPONENT_INSTANCES) {
            try {
                component.install(_contextCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No per-component guard: an exception stops the loop and reaches destroy's catch, which skips
     * the remaining teardown.
     */
    private static void uninstallSupportComponents() {
        for (SupportComponent component : COMPONENT_INSTANCES) {
            component.uninstall(_contextCallback);
        }
    }

    /**
     * Registers twelve command types, each built by reflection with the current context. A failed
     * one is skipped without stopping the rest.
     */
    private static void installCommands() {
        command(RetrieveBookmarksCmd.class);
        command(RetrieveBookmarkContentCmd.class);
        command(ReplaceBookmarkContentCmd.class);
        command(EnterRevisionModeCmd.class);
        command(ExitRevisionModeCmd.class);
        command(AcceptAllRevisionsCmd.class);
        command(DenyAllRevisionsCmd.class);
        command(CountPagesCmd.class);
        command(GetPageIndexCmd.class);
        command(InsertPictureCmd.class);
        command(ProtectDocumentCmd.class);
        command(ExportPageToImageCmd.class);
    }

    /**
     * Removes every registered command at once.
     */
    private static void uninstallCommands() {
        WPSDocumentServiceCmdManager.getInstance().clear();
    }

    /**
     * Instantiates one command class and adds it to the shared manager. Any failure, such as a
     * missing constructor or a collected context, is printed and that command is left out.
     */
    private static <T extends WPSDocumentServiceCommand> void command(final Class<T> clazz) {
        CommandCreator<T> initializer = new CommandCreator<T>(clazz);
        try {
            WPSDocumentServiceCmdManager.getInstance().addCommand(initializer.create(_context
                    .get()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * create finds a public constructor taking a Context and invokes it. getConstructor sees only
     * public constructors, and reflective errors propagate to command().
     */
    private static class CommandCreator<E extends WPSDocumentServiceCommand> {
        private Class<E> clazz;

        CommandCreator(Class<E> clazz) {
            this.clazz = clazz;
        }

        public E create(Context context) throws Exception {
            return this.clazz
                    .getConstructor(Context.class)
                    .newInstance(context);
        }
    }

    /**
     * Receives event messages from the services. A message without a data bundle is ignored. Codes
     * 10970–10973 carry document lifecycle events and 10980–10983 carry download events; other
     * codes are ignored. Each case calls every listener in its list with values read from the
     * bundle.
     */
    public static class DocumentEvtWatcher extends AbstractService {


        @Override
        protected void onReceiveMessage(Message msg) throws RemoteException {
            Bundle data = msg.getData();
            if (data != null) {
                switch (msg.what) {
                    // Close event: passes the file path and the modified flag; a missing boolean
                    // key reads as false.
                    case 10970:
                        for (DocumentsEvents.OnDocumentClosed onDocumentClosed : onDocumentClosedListeners) {
                            onDocumentClosed.onDocumentClosed(data.getString("EDIT_FILE_PATH"),
                                    data.getBoolean("EDIT_FILE_MODIFIED"));
                        }
                        break;
                    case 10971:
                        // Start-open event: passes the path and the DocEncryption flag.
                        for (DocumentsEvents.OnStartOpenDocument startOpenDocument : onOpenDocumentListeners) {
                            startOpenDocument.onStartOpenDocument(data.getString("EDIT_FILE_PATH")
                                    , data.getBoolean("DocEncryption"));
                        }
                        break;
                    case 10972:
                        // valueOf turns the DocType string into the enum inside the loop. A name
                        // that matches no constant throws, and null throws too, but only when at
                        // least one listener is registered.
                        for (DocumentsEvents.OnDocumentOpened documentOpened : onDocumentOpenedListeners) {
                            documentOpened.onDocumentOpened(data.getInt("ApplicationType"),
                                    Params.OfficeFileType.valueOf(data.getString("DocType")));
                        }
                        break;
                    case 10973:
                        // A new Exception carrying the failure message is built for each listener
                        // rather than shared.
                        for (DocumentsEvents.OnOpenDocumentFailed openDocumentFailed : onDocumentOpenFailedListeners) {
                            Exception error = new Exception(data.getString("EDIT_FILE_OPEN_FAILED_EXCEPTION"));
                            openDocumentFailed.onOpenDocumentFailed(error);
                        }
                        break;
                    case 10980:
                        // Download start: passes the source address to every download listener.
                        for (DocumentsEvents.OnDownloadDocumentEvents documentListener : onDocumentDownloadEvents) {
                            documentListener.onDownloadStart
                                    (data.getString("address"));
                        }
                        break;
                    case 10981:
                        // Progress values are passed through unchanged; missing long or int keys
                        // read as 0 and a missing message as null.
                        for (DocumentsEvents.OnDownloadDocumentEvents documentListener : onDocumentDownloadEvents) {
                            documentListener.
                                    onDownloadProgress(data.getLong("totalBytes"),
                                            data.getLong("downloadedBytes"),
                                            data.getInt("progress"),
                                            data.getString("message"));
                        }
                        break;
                    case 10982:
                        // Download complete: passes the saved file path.
                        for (DocumentsEvents.OnDownloadDocumentEvents documentListener : onDocumentDownloadEvents) {
                            documentListener
                                    .onDownloadComplete(data.getString("path"));
                        }
                        break;
                    case 10983:
                        // Download failure: passes the error code and message.
                        for (DocumentsEvents.OnDownloadDocumentEvents documentListener : onDocumentDownloadEvents) {
                            documentListener
                                    .onDownloadFailed(data.getInt("errorCode"),
                                            data.getString("errorMessage"));
                        }
                        break;
                }
            }
        }
    }


}
