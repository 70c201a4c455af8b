/*
 * Settings screen that persists a handwriting auto-save flag for teachers, offers two confirmed
 * wipe actions (caches, and the logged-in user's chat records), and in dev mode exports logcat to
 * a file. onCreate creates the Handler, then initWidgits builds both confirmation dialogs, then
 * initEvent wires the rows that show them. Each confirmed wipe shows a progress dialog, does its
 * deletions on a new worker thread, and dismisses the progress dialog from that thread's finally
 * block using the shared handler. Most stored state lives in getNoticeDB(), keyed by string names
 * or prefixes.
 */
package com.selmelia.jalvilio.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.chat.MsgDetail;
import com.selmelia.jalvilio.android.entity.subscription.Subscription;
import com.selmelia.jalvilio.android.enums.UserType;
import com.selmelia.jalvilio.android.helper.ApplicationConfigHelper;
import com.selmelia.jalvilio.android.model.SchoolLaunchModel;
import com.selmelia.jalvilio.android.model.weixin.MsgDetailModel;
import com.selmelia.jalvilio.android.tabfragment.XSYYActivity;
import com.selmelia.jalvilio.android.util.AnBitmapUtilsFace;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.util.ProgressDialogUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.bitmaploader.LocalImageLoaderFace;
import com.selmelia.jalvilio.android.util.popupwindow.PopupWindowUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 通用
 */
public class CommonActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView              title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout        returnBtn;

    @InjectView(R.id.handwrite_autosave)
    private LinearLayout          handWriteSave;
    @InjectView(R.id.handwrite_checkbox)
    private CheckBox              handWriteCheck;

    @InjectView(R.id.clear_storage_space)
    private RelativeLayout        clearSpace;
    @InjectView(R.id.clear_chat_record)
    private RelativeLayout        clearChatRecord;
    
    @InjectView(R.id.common)
    private LinearLayout commonLayout;

    /**
     * Built once by initPopupWindow1 and initPopupWindow2 during onCreate and only shown or
     * dismissed afterwards, so the row listeners never see null.
     */
    private Dialog                dialog1;
    private Dialog                dialog2;

    /**
     * Created on the main thread and passed to ProgressDialogUtils.dismiss from worker threads,
     * which end the progress dialog through it.
     */
    private Handler               handler;
    @InjectView(R.id.log_out_to_sd)
    private View logoutToSd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common);

        // Must exist before initWidgits, because both popup builders capture it for their worker
        // threads.
        handler = new Handler();

        initWidgits();

        initEvent();
    }

    private void initWidgits() {
        this.title.setText("通用");
        this.returnBtn.setVisibility(View.VISIBLE);
        this.returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only teachers get the row made visible; for other user types it keeps whatever
        // visibility the layout gives it.
        if (this.getLoginedUser().getUserType() == UserType.TEACHER) {
            this.handWriteSave.setVisibility(View.VISIBLE);
        }

        initPopupWindow1(this, handler);

        initPopupWindow2(this, handler);
    }

    private void initEvent() {
        // The saved value is applied before the listener is attached, so restoring the state does
        // not trigger a write back under "hand.write.save".
        this.handWriteCheck.setChecked(getNoticeDB().getBooleanValue("hand.write.save"));
        this.handWriteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getNoticeDB().setBooleanValue("hand.write.save", isChecked);
            }
        });

        this.clearSpace.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog1.show();
            }
        });

        this.clearChatRecord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog2.show();
            }
        });
        
        //只有开发模式下才显示日志导出
        if(ApplicationConfigHelper.isDevMode()){
        	logoutToSd.setVisibility(View.VISIBLE);
        	logoutToSd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					saveLogToSD();
				}
			});
        }
        
    }
    
    private void saveLogToSD(){
    	// Fixed file name; the old file is deleted first so the output holds only this dump.
    	final String fileName = Constants.LOG_OUT_PATH + "logcat.txt";
		try {
			new File(fileName).delete();
			// "logcat -d" dumps the current log buffer and exits, so the readLine loop below ends
			// when the stream closes instead of blocking.
			Process process = Runtime.getRuntime().exec("logcat -d");
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));

			StringBuilder log = new StringBuilder();
			String line = "";
			while ((line = bufferedReader.readLine()) != null) {
				log.append(line).append("\n");
			}
			// The target directory is created only after the log is read, just before writing.
			File file = new File(Constants.LOG_OUT_PATH);
			if(!file.exists()){
				file.mkdirs();
			}
			FileUtils.writeLogcat(log.toString(), fileName, this);
			ToastUtils.displayTextShort(this, "日志输出到文件成功：" + fileName);
		} catch (IOException e) {
			e.printStackTrace();
			ToastUtils.displayTextShort(this, e.getMessage());
		}
    }
    
    /**
     * 初始化清理缓存popupwindow
     */
    private void initPopupWindow1(final Context context, final Handler handler) {
        // names, colors and clicks are parallel lists matched by index, here one red item at index
        // 0.
        String[] names = new String[] { "清理缓存" };
        String[] colors = new String[] { "#ff0000" };
        List<PopupWindowUtils.OnPopupItemClick> clicks = new ArrayList<PopupWindowUtils.OnPopupItemClick>();
        clicks.add(new PopupWindowUtils.OnPopupItemClick() {

            @Override
            public void onClick() {
                // Shown on the UI thread before the worker starts; the finally block below
                // dismisses it whether or not the deletions succeed.
                ProgressDialogUtils.instance(context).show("正在删除请稍后");
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Steps run in order, and an exception in any of them skips all later
                        // steps; the finally still runs.
                        try {
                            com.selmelia.andframe.bigapple.io.FileUtils.deleteFileOrDirectoryQuietly(Constants.IMAGE_PATH_TEMP);
                            com.selmelia.andframe.bigapple.io.FileUtils.deleteFileOrDirectoryQuietly(Constants.VIDEO_PATH);
                            AnBitmapUtilsFace.clearCache();
                            LocalImageLoaderFace.clearCacheAll();
                            getNoticeDB().deleteAllCache();
                            DBManager.getGroupShareDaoAdapter().removeShare();
                            // 删除班级圈首次加载标记
                            deleteClassFirstInTag();
                            // Removing these keys clears the stored update times and cached
                            // values, so a later read finds no stored entry.
                            getNoticeDB().removeKey("study.bao.last.update.time");
                            getNoticeDB().removeKey("work.other.last.update.time");
                            getNoticeDB().removeKey("study.order.url");
                            getNoticeDB().removeKey("work.data");
                            getNoticeDB().removeKey("school_launch_url_update_time");
                            // Resets the stored version for the current user's school to 0L.
                            DBManager.getSchoolLaunchDao().updateVersion(new SchoolLaunchModel(CommonActivity.this.getLoginedUser()).getSchoolId(), 0L);
                            //清除token数据
                            getNoticeDB().deleteStartWith(XSYYActivity.ACCESS_TOKEN);
                            getNoticeDB().deleteStartWith(XSYYActivity.LOGIN_TOKEN);
                            // Sets the start date stored for the current user to 0L.
                            getNoticeDB().setStartDate(getLoginedUser().getUserId(), 0L) ;
                            // The whole app cache directory is deleted, not just its contents'
                            // known subfolders.
                            File cacheFile = getCacheDir();
                            com.selmelia.andframe.bigapple.io.FileUtils.deleteFileOrDirectoryQuietly(cacheFile.getPath());
                            com.selmelia.andframe.bigapple.io.FileUtils.deleteFileOrDirectoryQuietly(Constants.IMAGE_PATH_CACHE);
                            clearWebViewCache();
                        } catch (Exception e) {
                        } finally {
                            ProgressDialogUtils.instance(context).dismiss(handler, CommonActivity.this);
                        }
                    }
                });
                thread.setName("commonA");
                thread.start();
                // The confirmation closes right after the thread starts, while the deletion is
                // still running in the background.
                dialog1.dismiss();
            }

        });

        // The message shown in the popup warns that cached images and voice files must be fetched
        // again after clearing.
        dialog1 = PopupWindowUtils.show(this, names, colors, clicks, "清理后，缓存的图片、语音等文件需要重新获取", null, true);
    }

    /**
     * 初始化清空聊天记录popupwindow
     */
    private void initPopupWindow2(final Context context, final Handler handler) {
        String[] names = new String[] { "清空聊天记录" };
        String[] colors = new String[] { "#ff0000" };
        List<PopupWindowUtils.OnPopupItemClick> clicks = new ArrayList<PopupWindowUtils.OnPopupItemClick>();
        clicks.add(new PopupWindowUtils.OnPopupItemClick() {

            @Override
            public void onClick() {
                // Same progress pattern as the cache wipe: shown here, dismissed from the worker's
                // finally.
                ProgressDialogUtils.instance(context).show("正在删除请稍后");
                Thread thread = new Thread(new Runnable() {

                    // 删除聊天记录

                    @Override
                    public void run() {
                        try {
                            // 草稿
                            getNoticeDB().deleteStartWith("chat_draft");
                            getNoticeDB().deleteStartWith("chat_draft_atIds");
                            getNoticeDB().deleteStartWith("chat_draft_atSpans");

                            // For each of the user's messages, the counter "conversation_count:"
                            // plus its toId is set to 0; two messages to one toId write the same
                            // key twice with the same result.
                            List<MsgDetail> msgDetailList = MsgDetailModel.instance(context).getMsgDetailsByUserId(CommonActivity.this.getLoginedUser().getUserId());
                            Set<String> toIds = new HashSet<String>();
                            for (MsgDetail msgDetail : msgDetailList) {
                                String toId = msgDetail.getToId();
                                if (!toIds.contains(toId)) {
                                    // 清零缓存中的会话计数
                                    getNoticeDB().setIntVal("conversation_count:" + toId, 0);
                                }
                            }

                            // Each of the user's subscriptions is taken out of the index, then all
                            // its sub-messages are marked read.
                            List<Subscription> subscriptionList = DBManager.getSubscriptionDaoAdapter().getSubscriptionList(getLoginedUser().getUserId());
                            for (Subscription subscription : subscriptionList) {
                                DBManager.getSubscriptionDaoAdapter().modifySubInfoToRemoveInIndex(subscription.getId(), getLoginedUser().getUserId());
                            }
                            DBManager.getSubMsgDetailDaoAdapter().modifyMsgReadedONEUser(getLoginedUser().getUserId());
                        } catch (Exception e) {
                        } finally {
                            // Runs even if the updates above threw: the counters and subscription
                            // state are changed first, and only then are the user's message lists,
                            // sub-messages, message details and group @ records removed.
                            ProgressDialogUtils.instance(context).dismiss(handler, CommonActivity.this);
                            // 更新完之后删除
                            DBManager.getHomePageMsgListDaoAdapter().removeAllMsgList(getLoginedUser().getUserId());
                            DBManager.getSubMsgDetailDaoAdapter().removeSubMsgsByUserId(getLoginedUser().getUserId());
                            DBManager.getMsgDetailDaoAdapter().removeAllMsgDetailByUserId(getLoginedUser().getUserId());
                            DBManager.getMsgDetailSubDaoAdapter().deleteMsgDetailSub(getLoginedUser().getUserId());
                            DBManager.getMsgGroupAtDao().deleteAt(getLoginedUser().getUserId(), null);
                        }
                    }
                });
                thread.setName("commonB");
                thread.start();
                dialog2.dismiss();
            }

        });

        dialog2 = PopupWindowUtils.show(this, names, colors, clicks, "将删除所有个人、公众号和群的聊天记录", null, true);
    }

    /**
     * Deletes the two WebView database files, printing any failure, then removes the webviewCache
     * folder under the cache dir only if it still exists.
     */
    public void clearWebViewCache(){
        //清除webview生成的文件
        try {
            this.deleteDatabase("webview.db");
            this.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //WebView 缓存文件
        File webviewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
        if (webviewCacheDir.exists()) {
            com.selmelia.andframe.bigapple.io.FileUtils.deleteFileOrDirectoryQuietly(webviewCacheDir.getAbsolutePath());
        }
    }
    
    /**
     * Removes every system property whose key begins with "is.first.load.class.circle"; nothing
     * happens when the property map is null.
     */
    private void deleteClassFirstInTag(){
        Map<String, ?> map = getPreferenceModel().getAllSystemProperties();
        if (map != null){
            Set<String> keySet = map.keySet();

            for (String key : keySet) {
                if (key.startsWith("is.first.load.class.circle")) {
                    getPreferenceModel().removeSystemProperties(key);
                }
            }
        }
    }
    
}
