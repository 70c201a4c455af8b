/*
 * Binds a list of Attachment items to rows that show a type icon, the file name and a formatted
 * size, and gives each row two click paths. Tapping the row opens the local copy through an Intent
 * from FileUtils.openFile. If there is no local copy, it first downloads the file with a progress
 * dialog into Constants.ATTACHMENT_DOWNLOAD_PATH and opens it from the success callback. In
 * content mode (five-argument constructor), an editable attachment in the "word" icon group also
 * gets an edit area. That area checks for professional WPS, offers to download its installer when
 * missing, and otherwise opens the local file through DocumentsCompatAgent with an upload URL for
 * saving back. The two-argument constructor leaves compatAgent, loginedUser and downloadWpsPath
 * null, and the edit area is only shown when isContent is true.
 */
package com.selmelia.jalvilio.android.adapter.officedoc;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtania.app.office.support.wps.params.WPSWordParameters;
import com.evtania.app.support.DocumentsCompatAgent;
import com.evtania.app.support.Params;
import com.evtania.app.support.appcompat.Product;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.officedoc.Attachment;
import com.selmelia.jalvilio.android.util.BaseActivityUtils;
import com.selmelia.jalvilio.android.util.ContextUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.FileSize;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ProgressBarDialogUtils2;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.UpgradeProgressBarUtils;
import com.selmelia.jalvilio.android.util.alterdialog.CommonDialogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: AttachmentAdapter
 * @Description: 应用附件列表
 */
public class AttachmentAdapter extends BaseAdapter {

    /**
     * Used for inflation, resources, toasts and dialogs; getView casts it to Activity for every
     * row's margin conversion, so it must be an Activity.
     */
    private Context context;

    private LayoutInflater inflater;

    /**
     * Held by reference; getCount and getItem read it directly, so outside changes appear after
     * notifyDataSetChanged.
     */
    private List<Attachment> attachments;

    /**
     * True only from the five-argument constructor; it switches on separate read and edit
     * extensions, the edit area and the item's own error message.
     */
    private boolean isContent; // 是否是内容的附件

    /**
     * Only used on the edit path; stays null in list-only mode.
     */
    private DocumentsCompatAgent compatAgent;

    private LoginedUser loginedUser;

    /**
     * When empty, a missing WPS install gives a toast instead of the download dialog.
     */
    private String downloadWpsPath;

    /**
     * Content-mode constructor; when no agent is passed, it initializes the shared
     * DocumentsCompatAgent with fixed product and key arguments, so the edit path always has an
     * agent.
     */
    public AttachmentAdapter(Context context, List<Attachment> attachments, DocumentsCompatAgent compatAgent,
            LoginedUser loginedUser, String downloadWpsPath) {
        this.context = context;
        this.attachments = attachments;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.compatAgent = compatAgent;
        if (compatAgent == null) {
            this.compatAgent = DocumentsCompatAgent.getInstance(context).initialize(Product.OFFICE_ENT, "",
                    "YOUR_NTKO_SERIAL");
        }
        this.loginedUser = loginedUser;
        this.downloadWpsPath = downloadWpsPath;
        this.isContent = true;
    }

    /**
     * List-only mode: editing is off, and rows open or download by the attachment's own extension.
     */
    public AttachmentAdapter(Context context, List<Attachment> attachments) {
        this.context = context;
        this.attachments = attachments;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isContent = false;
    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    @Override
    public Attachment getItem(int position) {
        return attachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.message_attachment_item, parent, false);

            holder = new ViewHolder();
            holder.attachmentLayout = (RelativeLayout) convertView.findViewById(R.id.attachmentLayout);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iconView);
            holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.title_layout);
            holder.titleView = (TextView) convertView.findViewById(R.id.titleView);
            holder.sizeView = (TextView) convertView.findViewById(R.id.sizeView);
            holder.editBtn = (ImageButton) convertView.findViewById(R.id.editBtn);
            holder.editArea = (RelativeLayout) convertView.findViewById(R.id.editArea);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every value the click listeners capture is worked out here per bind, so a recycled row
        // never acts on an earlier item.
        final Attachment item = getItem(position);
        final boolean editEnable = item.isEditEnable();
        String openPath = "";
        String editPath = "";
        String openExtName;// 打开文件所用的扩展名
        String extName;// 编辑文件所用的扩展名
        String errorMsg = "";
        String openFileLocalPath = null;
        String openName = item.getFileName();
        File editFile = null;
        File openFile = null;

        // Strips only the last extension so local paths can be rebuilt with whichever extension is
        // needed, e.g. "report.v2.docx" becomes "report.v2"; a name with no dot stays whole and a
        // null name becomes empty.
        if (openName != null) {
            int lastPoint = openName.lastIndexOf(".");
            if (lastPoint != -1) {
                openName = openName.substring(0, lastPoint);
            }
        } else {
            openName = "";
        }

        // In content mode the file read may use a different extension (getReadExtName) from the
        // one edited (getExtName), so two local paths are built from the same base name.
        if (isContent) {
            openPath = item.getDownloadPath();
            // 获取编辑和打开文件所用的不同扩展名
            editPath = item.getEditPath();
            openExtName = item.getReadExtName();
            extName = item.getExtName();
            errorMsg = item.getErrorMsg();
            // 获取应用要打开文件的本地路径
            openFileLocalPath = item.getLocalPath(openName, openExtName);
            String editFileLocalPath = item.getLocalPath(openName, extName);
            // 打开用的本地文件
            if (Validators.isEmpty(openFileLocalPath)) {
                // An empty path gives File(""), whose exists() is false, so the click handlers
                // fall through to download or error instead of hitting a null File.
                openFile = new File("");
            } else {
                openFile = new File(openFileLocalPath);
            }
            // 编辑用的本地文件
            if (Validators.isEmpty(editFileLocalPath)) {
                editFile = new File("");
            } else {
                editFile = new File(editFileLocalPath);
            }
        } else {
            // List mode uses getExtName for both the local path and the download name.
            openPath = item.getDownloadPath();
            openExtName = item.getExtName();
            openFileLocalPath = item.getLocalPath(openName, openExtName);
            // 打开用的本地文件
            if (Validators.isEmpty(openFileLocalPath)) {
                openFile = new File("");
            } else {
                openFile = new File(openFileLocalPath);
            }
        }

        // 获取文件扩展名对应的图标
        String iconExtName = FileUtils.getReExtName(item.getExtName());
        // Looks up a drawable named "img_fj_" plus the extension group at runtime; getIdentifier
        // returns 0 when there is no such resource, so unknown types fall back to img_fj_other.
        int resId = context.getResources().getIdentifier("img_fj_" + iconExtName, "drawable",
                context.getPackageName());
        if (resId == 0) {
            resId = R.drawable.img_fj_other;
        }

        holder.iconView.setImageResource(resId);
        holder.titleView.setText(item.getFileName());
        holder.sizeView.setText(FileSize.format(item.getFileSize()));

        // The edit area shows only when all three hold: content mode, item editable, and extension
        // group "word". Each branch sets the title margins explicitly because recycled rows keep
        // their previous layout params.
        if (isContent && editEnable) {
            if (iconExtName.equals("word")) {
                holder.editArea.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.titleLayout.getLayoutParams();
                // Right margin 0 here while the edit area is visible; the hidden cases below use a
                // 10dp right margin.
                params.setMargins((int) DisplayUtils.getPxByDp((Activity) context, 5), 0, 0, 0);// 左、上、右、下

                // Final copies let the anonymous listener capture these values, since the
                // originals are reassigned above.
                final File editFileCopy = editFile;
                final String editPathCopy = editPath;
                final String openNameCopy = openName;
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks run in order: the item's existence flag, SDK 14 or higher,
                        // professional WPS installed, then a local edit copy or a download.
                        if (!item.isFileExist()) {
                            ToastUtils.displayTextLong(context, "文件不存在");
                            return;
                        }
                        if (Build.VERSION.SDK_INT < 14) {
                            ToastUtils.displayTextLong(context, "当前系统版本低于4.0，无法正常使用wps");
                            return;
                        } else {
                            boolean hasInstalled = compatAgent.isWPSAppInstalled(context.getPackageManager(),
                                    DocumentsCompatAgent.WPSAppEdition.PROFESSIONAL);
                            if (!hasInstalled) {
                                // With an installer URL configured, a confirmation dialog offers
                                // the download; its OK button starts downLoadApk and both buttons
                                // dismiss the dialog.
                                if (!Validators.isEmpty(downloadWpsPath)) {
                                    String msg = "您还没有安装专业版wps，确定下载专业版wps?";
                                    String positiveMsg = "确定";
                                    String negativeMsg = "取消";
                                    int txtColor = Color.parseColor("#9b9b9b");
                                    CommonDialogUtils.OkOnclickListner okOnclickListner = new CommonDialogUtils.OkOnclickListner() {
                                        @Override
                                        public void onClick(View view, DialogInterface dialog, int which) {
                                            downLoadApk(downloadWpsPath, "文件下载中,请稍后...");
                                            dialog.dismiss();
                                        }
                                    };
                                    CommonDialogUtils.CancelOnclickListner cancelOnclickListner = new CommonDialogUtils.CancelOnclickListner() {
                                        @Override
                                        public void onClick(View view, DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    };
                                    CommonDialogUtils.show((Activity) context, false, msg, txtColor, null, positiveMsg,
                                            okOnclickListner, negativeMsg, cancelOnclickListner, null, null, null);
                                } else {
                                    ToastUtils.displayTextLong(context, "您还没有安装专业版wps，请先安装");
                                }

                            } else {
                                // If the edit-extension copy is already local, WPS opens it
                                // directly; otherwise it is fetched from editPath, or a toast
                                // appears when there is no editPath.
                                if (editFileCopy.exists()) {
                                    // 打开wps
                                    editFile(item);
                                } else {
                                    if (Validators.isEmpty(editPathCopy)) {
                                        ToastUtils.displayTextLong(context, "文件不存在");
                                        return;
                                    } else {
                                        // 下载后用wps编辑
                                        String filePath = Constants.ATTACHMENT_DOWNLOAD_PATH
                                                + item.getLocalFileName(openNameCopy, item.getExtName());
                                        ProgressBarDialogUtils2.SuccessCallback successCallback = new ProgressBarDialogUtils2.SuccessCallback() {
                                            @Override
                                            public void successCallback(Results results) {
                                                // Rebinding first makes the rows recompute their
                                                // File objects against the newly saved file, then
                                                // WPS opens it.
                                                notifyDataSetChanged();
                                                editFile(item);
                                            }
                                        };
                                        downloadFile(editPathCopy, filePath, successCallback);
                                    }

                                }
                            }
                        }
                    }
                };
                // The button and the surrounding area share one listener, so either target starts
                // the same edit flow.
                holder.editBtn.setOnClickListener(clickListener);
                holder.editArea.setOnClickListener(clickListener);
            } else {
                holder.editArea.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.titleLayout.getLayoutParams();
                params.setMargins((int) DisplayUtils.getPxByDp((Activity) context, 5), 0,
                        (int) DisplayUtils.getPxByDp((Activity) context, 10), 0);// 左、上、右、下
            }
        } else {
            holder.editArea.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.titleLayout.getLayoutParams();
            params.setMargins((int) DisplayUtils.getPxByDp((Activity) context, 5), 0,
                    (int) DisplayUtils.getPxByDp((Activity) context, 10), 0);// 左、上、右、下
        }
        // Final copies of the per-bind values for the row listener below.
        final String openPathCopy = openPath;
        final String openFileLocalPathCopy = openFileLocalPath;
        final String errorMsgCopy = errorMsg;
        final String openNameCopy = openName;
        final String openExtNameCopy = openExtName;
        final File openFileCopy = openFile;
        holder.attachmentLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Row click order: the item's existence flag, then an existing local file, then a
                // download from openPath; with no openPath, content mode shows the item's errorMsg
                // when present, otherwise "file not found".
                if (!item.isFileExist()) {
                    ToastUtils.displayTextLong(context, "文件不存在");
                    return;
                }
                // 判断打开本地文件是否存在
                if (openFileCopy.exists()) {
                    // 打开本地文件
                    openFile(openFileLocalPathCopy);
                    return;
                } else {
                    if (Validators.isEmpty(openPathCopy)) {
                        if (isContent) {
                            if (!Validators.isEmpty(errorMsgCopy)) {
                                ToastUtils.displayTextLong(context, errorMsgCopy);
                            } else {
                                ToastUtils.displayTextLong(context, "文件不存在");
                            }
                        } else {
                            ToastUtils.displayTextLong(context, "文件不存在");
                        }
                        return;
                    } else {
                        // 下载文件
                        String filePath = Constants.ATTACHMENT_DOWNLOAD_PATH
                                + item.getLocalFileName(openNameCopy, openExtNameCopy);
                        ProgressBarDialogUtils2.SuccessCallback successCallback = new ProgressBarDialogUtils2.SuccessCallback() {
                            @Override
                            public void successCallback(Results results) {
                                notifyDataSetChanged();
                                // Opens the download target path built just above rather than
                                // openFileLocalPathCopy, since that is where the dialog saved the
                                // file.
                                openFile(filePath);
                            }
                        };
                        downloadFile(openPathCopy, filePath, successCallback);
                    }

                }
            }
        });

        return convertView;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * FileUtils.openFile builds the Intent; when no installed app handles it, the
     * ActivityNotFoundException becomes a short toast instead of a crash.
     */
    private void openFile(String filePath) {
        LogUtils.debug("chenxy", "本地文档地址：" + filePath);

        Intent intent = FileUtils.openFile(filePath);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            ToastUtils.displayTextShort(context, "附件不能打开，请下载相关软件！");

        }

    }

    /**
     * @param url
     * @Description:下载文件之前的判断
     * @param savePath
     * @param successCallback
     */
    private void downloadFile(final String url, final String savePath, ProgressBarDialogUtils2.SuccessCallback successCallback) {
        // Returns silently when the URL or save path is empty. Missing storage or network each end
        // with a toast before any dialog opens.
        if (Validators.isEmpty(url) || Validators.isEmpty(savePath)) {
            return;
        }

        if (!ContextUtils.hasSdCard()) {
            ToastUtils.displayTextShort(context, "SD卡不可用，无法下载更新，请安装SD卡后再试");
            return;
        }

        if (!ContextUtils.hasNetwork(context)) {
            ToastUtils.displayTextShort(context, "请先连接Wifi或蜂窝网络");
            return;
        }

        LogUtils.debug("chenxy", "保存路径：" + savePath);
        // 下载文件
        ProgressBarDialogUtils2.show((Activity) context, url, savePath, new ProgressBarDialogUtils2.CancelOnclickListner() {
            @Override
            public void onClick(View view, DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, successCallback, false);
    }

    /**
     * @param item
     * @Description:跳转到wps编辑文件
     */
    private void editFile(Attachment item) {
        // Strips the last extension the same way getView does, so the name and the local path
        // match the ones the rows built.
        String openOrEditName = item.getFileName();
        if (openOrEditName != null) {
            int lastPoint = openOrEditName.lastIndexOf(".");
            if (lastPoint != -1) {
                openOrEditName = openOrEditName.substring(0, lastPoint);
            }
        } else {
            openOrEditName = "";
        }

        // A "doc" extension (case ignored, so "DOC" matches) opens in COMPATIBLE mode; anything
        // else, including "docx" or an empty extension, uses LATEST.
        Params.OfficeVersion officeVersion = Params.OfficeVersion.LATEST;
        String ext = item.getExtName();
        if (!Validators.isEmpty(ext)) {
            if (ext.equalsIgnoreCase("doc")) {
                officeVersion = Params.OfficeVersion.COMPATIBLE;
            }
        }

        // Identifies the attachment to the server by object id, attachment id, file name and the
        // user's school id as unit. This needs loginedUser, which only the content constructor
        // sets.
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("archId", item.getObjectId());
        requestParams.put("attachmentId", item.getId());
        requestParams.put("fileName", item.getFileName());
        requestParams.put("unitId", loginedUser.getSchoolId());
        String jsonString = BaseHttpTask.getOARequestJson(requestParams);
        // The JSON from getOARequestJson is appended as the remoteParam query value of the save
        // endpoint on the user's OA domain.
        String uploadFileUrl = loginedUser.getOaApiDomain() + "/remote/openapi/office/remoteSaveAttachment?remoteParam="
                + jsonString;

        // Normal view, pen mode off, ink width 5.2, and the local file is kept after editing, so a
        // later tap finds it and skips the download.
        WPSWordParameters params = new WPSWordParameters();
        params.setOpenInView("Normal");
        params.setInkWidth(5.2f);
        params.setUsePenMode(false);
        params.setDeleteLocalFile(false); // 是否删除本地文件

        // 跳转到wps编辑文件
        compatAgent.withParameters(new DocumentsCompatAgent.WPSWordParametersCallback() {
            @Override
            public WPSWordParameters prepare() {
                return params;
            }

        }).openLocalWordDocument(
                openOrEditName,
                item.getLocalPath(openOrEditName, item.getExtName()),
                uploadFileUrl,
                null,
                officeVersion);
    }

    /**
     * @param downloadPath
     * @param downloadTip
     * @Description:下载安装专业版wps
     */
    private void downLoadApk(String downloadPath, String downloadTip) {
        // Requires mounted external storage. An installer already present at
        // Constants.SDCARD/wps-professional.apk is installed directly; otherwise it is downloaded
        // to that path under a progress dialog showing downloadTip.
        String sdcardTip = "SD卡不可用，无法下载，请安装SD卡后再试。";

        if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            ToastUtils.displayTextShort(getContext(), sdcardTip);
            return;
        } else {
            String fileName = "/wps-professional.apk";
            String filePath = Constants.SDCARD + fileName;
            final File file = new File(filePath);
            if (file.exists()) {
                BaseActivityUtils.installApk(getContext(), file);
                return;
            } else {
                UpgradeProgressBarUtils.show((Activity) context, downloadPath, filePath,
                        new UpgradeProgressBarUtils.CancelOnclickListner() {
                            @Override
                            public void onClick(View view, DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, false, downloadTip);
                return;
            }
        }

    }

    /**
     * Caches each row's child views on inflation so rebinding a recycled row needs no findViewById
     * calls.
     */
    private class ViewHolder {
        // 整个条目布局
        RelativeLayout attachmentLayout;
        // 附件类型图标
        ImageView iconView;
        // 标题布局
        LinearLayout titleLayout;
        // 标题
        TextView titleView;
        // 大小
        TextView sizeView;
        // 编辑区域
        RelativeLayout editArea;
        // 编辑按钮
        ImageButton editBtn;
    }

}
