/*
 * Shows the logged-in user's documents in a paged list loaded from the server, and lets the user
 * search them by file name, open them, share them or delete them. The first load and each search
 * fetch page one and replace myDocuments. Each load-more request sends the creation time of the
 * last loaded document, and the page that comes back is appended. The isSearch flag decides
 * whether load-more calls the list endpoint or the search endpoint, and nameKey keeps the search
 * text for those later pages. A long press stores the row's document in popupCurrentDocument, and
 * the share and delete menus built in onCreate act on that document.
 */
package com.selmelia.jalvilio.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.chat.ForwordActivity;
import com.selmelia.jalvilio.android.activity.clazzcircle.ClassSendNoticeActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.MyDocument;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.chat.MsgDetail;
import com.selmelia.jalvilio.android.entity.learning.LearningCircle;
import com.selmelia.jalvilio.android.enums.ChatSendEnum;
import com.selmelia.jalvilio.android.enums.DocumentTypeEnums;
import com.selmelia.jalvilio.android.enums.EventTypeEnum;
import com.selmelia.jalvilio.android.enums.ShareStatusEnum;
import com.selmelia.jalvilio.android.enums.ShareTypeEnum;
import com.selmelia.jalvilio.android.enums.UserType;
import com.selmelia.jalvilio.android.enums.VoiceMsgType;
import com.selmelia.jalvilio.android.inputbox.EmotionEditText;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.service.LearningShareService;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.BaseActivityUtils;
import com.selmelia.jalvilio.android.util.CacheUtils;
import com.selmelia.jalvilio.android.util.ContextUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.alterdialog.AlterDialogUtils1;
import com.selmelia.jalvilio.android.util.alterdialog.AlterDialogUtils2;
import com.selmelia.jalvilio.android.util.popupwindow.PopupWindowUtils;
import com.selmelia.jalvilio.android.view.AutoListView;
import com.selmelia.jalvilio.android.view.DelEditText;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.weixinserver.enums.MsgType;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class MyDocumentActivity extends BaseActivity {
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.docListView)
    private AutoListView docListView;
    @InjectView(R.id.keySearch)
    private DelEditText keySearch;
    @InjectView(R.id.doSearch)
    private TextView doSearch;
    @InjectView(R.id.empty_view)
    private RelativeLayout empty_view;
    @InjectView(R.id.shadeLayer)
    private ImageView shadeLayer;
    @InjectView(R.id.frameHead)
    private RelativeLayout titleTop;

    /**
     * Backing list for DocAdapter, which reads this field on every call. A first page replaces the
     * reference and later pages append to it. Its last element's creation time is the paging
     * cursor.
     */
    private List<MyDocument> myDocuments = new ArrayList<MyDocument>();
    private DocAdapter docAdapter;
    /**
     * Text of the last submitted search. Load-more reuses it while isSearch is true.
     */
    private String nameKey;
    private Handler handler = new Handler();
    /**
     * Long-press menu for documents that have a file path, with share and delete items.
     */
    private Dialog dialog;
    /**
     * Menu of share targets, opened from the share item in dialog.
     */
    private Dialog dialog2;
    /**
     * Delete-only long-press menu, used when the document's file path is empty.
     */
    private Dialog dialogForDeled;
    /**
     * Document that was last long-pressed. Menu actions and the delete success callback read it.
     */
    private MyDocument popupCurrentDocument;
    /**
     * True after a search is submitted and false again once the search box is emptied. Load-more
     * checks it to pick findDocument or getMyDoc.
     */
    private boolean isSearch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_document);
        // Both texts start empty. A failed load later sets the no-document text to "暂无文档".
        docListView.setLoadFullText("");
        docListView.setNoDocImage("");
        // initView starts the first request. The three menus are then built in the same onCreate
        // call, so they exist before any row can be long-pressed.
        initView();
        initSearch();
        initDialog();
        initDialogForDel();
        initDialog2();
    }

    /**
     * While the search box has focus, back leaves search mode instead of closing the screen.
     * setLoadFull(false) lets paging resume. hideSearch clears the text, which fires the
     * TextWatcher, and that reloads the full list from page one.
     */
    @Override
    public void onBackPress() {
        if (keySearch.isFocused()) {
            if (isSearch) {
                docListView.setLoadFull(false);
            }
            hideSearch();
        } else {
            super.onBackPressed();
        }
    }

    private void initView() {
        title.setText("我的文档");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        docAdapter = new DocAdapter();
        docListView.setAdapter(docAdapter);
        docListView.setEmptyView(empty_view);
        // Load-more follows the current mode. Search results page through searchDoc with nameKey,
        // and the normal list pages through docList.
        docListView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                if (isSearch) {
                    findDocument(nameKey, false);
                } else {
                    getMyDoc(false);
                }
            }
        });
        // Initial load: page one of the unfiltered list.
        getMyDoc(true);
    }

    /**
     * Loads one page of the user's documents. With isFirst true it sends PAGE_STATIC and replaces
     * the list. With isFirst false it sends PAGE_UP plus a salt taken from the last loaded
     * document, and appends the result. Example: if the last item's getTime() is 1500, the body
     * carries salt "1500".
     */
    private void getMyDoc(final boolean isFirst) {
        BaseHttpTask httpTask = new BaseHttpTask(this, false);
        httpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results) {
                // The parsed list produced by the data callback below comes back through
                // results.getObject().
                List<MyDocument> newData = (List<MyDocument>) results.getObject();
                if (isFirst) {
                    // The adapter reads the field, so swapping the reference is enough once
                    // notifyDataSetChanged runs. Later pages call addAll on this same list object.
                    myDocuments = newData;
                    docListView.setResultSize(newData.size());
                    docListView.onLoadComplete();
                } else {
                    myDocuments.addAll(newData);
                    docListView.setResultSize(newData.size());
                    docListView.onLoadComplete();
                    // An empty extra page means nothing is left to load, so the footer is hidden.
                    if (newData != null && newData.size() == 0) {
                        docListView.setHiddenFooter();
                    }
                }
                docAdapter.notifyDataSetChanged();
                // Only fresh loads jump back to the top. Appended pages keep the scroll position.
                if (isFirst && docAdapter.getCount() > 0) {
                    docListView.setSelection(0);
                }
            }
        });

        httpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            // A failure ends the loading state and reports zero results so the list shows its
            // empty text. The footer is hidden only when a later page failed.
            @Override
            public void failCallback(Results result) {
                docListView.onLoadComplete();
                docListView.setNoDocImage("暂无文档");
                docListView.setResultSize(0);
                if (!isFirst) {
                    docListView.setHiddenFooter();
                }
            }

        });

        httpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getMyDocumentData(jsonObject);
            }
        });

        // execute receives three Params in this order: the ticket, the endpoint URL, and the
        // request body.
        Params params = new Params(getLoginedUser().getTicket());

        Params httpParams = new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/mydoc/docList.htm");

        Map<String, Object> paraMap = new HashMap<String, Object>();
        paraMap.put("userId", getLoginedUser().getUserId());
        if (!isFirst) {
            paraMap.put("eventType", "" + EventTypeEnum.PAGE_UP.getValue());
            // The cursor comes from the last element. If the list is empty, no salt is sent and
            // the request carries only PAGE_UP.
            int size = myDocuments.size();
            if (size > 0) {
                MyDocument myDocument = myDocuments.get(size - 1);
                paraMap.put("salt", myDocument.getCreationTime().getTime() + "");
            }
        } else {
            paraMap.put("eventType", "" + EventTypeEnum.PAGE_STATIC.getValue());

        }
        // The ticket goes in the body here as well as in the first Params. findDocument's body
        // does not carry it.
        paraMap.put("ticket", getLoginedUser().getTicket());
        Params paramBody = new Params(paraMap);

        httpTask.execute(params, httpParams, paramBody);

    }

    /**
     * Deletes a document on the server by the id from getIdForDelete. On success the row that is
     * removed locally is popupCurrentDocument, not one looked up by id, so that field must still
     * point at the deleted document when the response arrives.
     */
    private void removeFileTask(String id) {
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                myDocuments.remove(popupCurrentDocument);
                docAdapter.notifyDataSetChanged();
                dialog.dismiss();
                ToastUtils.displayTextShort(MyDocumentActivity.this, "删除成功");
                // After a delete, the user's learning date is stored as 0 in the notice database
                // and a true flag is cached under "learning_user_center_refresh". Code that reads
                // these values sees that the document set changed.
                getNoticeDB().setLearningDate(getLoginedUser().getUserId(), 0L);
                CacheUtils.setObjectToCache("learning_user_center_refresh", true);
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                // On failure the list is left unchanged and the user is asked to retry.
                dialog.dismiss();
                ToastUtils.displayTextShort(MyDocumentActivity.this, "删除失败，请重试");
            }
        });
        Params params = new Params(getLoginedUser().getTicket());
        Params httpParams = new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/mydoc/delDoc.htm");

        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("userId", getLoginedUser().getUserId());
        paraMap.put("id", id);

        Params paramBody = new Params(paraMap);

        task.execute(params, httpParams, paramBody);
    }

    /**
     * Search counterpart of getMyDoc. It posts the keyword as fileName to searchDoc and uses the
     * same PAGE_STATIC/PAGE_UP and salt paging, so load-more continues the same result set. Only a
     * success callback is registered here.
     */
    private void findDocument(String str, final boolean isFirst) {
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results) {
                List<MyDocument> newData = (List<MyDocument>) results.getObject();
                if (isFirst) {
                    myDocuments = newData;
                    docListView.setResultSize(newData.size());
                } else {
                    myDocuments.addAll(newData);
                    docListView.onLoadComplete();
                    docListView.setResultSize(newData.size());
                    if (newData != null && newData.size() == 0) {
                        docListView.setHiddenFooter();
                    }
                }
                // Each successful search page closes the keyboard and removes the shade layer so
                // the results can be seen.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(keySearch.getApplicationWindowToken(), 0);
                }
                shadeLayer.setVisibility(View.GONE);
                docAdapter.notifyDataSetChanged();

                if (isFirst && docAdapter.getCount() > 0) {
                    docListView.setSelection(0);
                }
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getMyDocumentData(jsonObject);
            }
        });

        Params params = new Params(getLoginedUser().getTicket());
        Params httpParams = new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/mydoc/searchDoc.htm");

        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("userId", getLoginedUser().getUserId());
        paraMap.put("fileName", str);
        // Page one of a search sends no salt. Later pages use the last result's creation time,
        // just as getMyDoc does.
        if (isFirst) {
            paraMap.put("eventType", "" + EventTypeEnum.PAGE_STATIC.getValue());
        } else {
            paraMap.put("eventType", "" + EventTypeEnum.PAGE_UP.getValue());
            int size = myDocuments.size();
            if (size > 0) {
                MyDocument myDocument = myDocuments.get(size - 1);
                paraMap.put("salt", myDocument.getCreationTime().getTime() + "");
            }
        }
        Params paramBody = new Params(paraMap);

        task.execute(params, httpParams, paramBody);
    }

    /**
     * Builds a local learning-circle post for a document: a new UUID id, the user's name and
     * avatar, the typed words, empty picture and sound fields, the document's id, name, type, size
     * and path, status ING, and "[]" for comments and praise. The post is marked as local data.
     * The actual upload runs in LearningShareService.
     */
    private void uploadDocToLearningCircle(MyDocument document, String words, final DialogInterface dialog) {
        final LearningCircle learningCircle = new LearningCircle();
        String id = UUIDUtils.createId();
        learningCircle.setId(id);
        learningCircle.setUserId(getLoginedUser().getUserId());
        learningCircle.setRealName(getLoginedUser().getNickName());
        learningCircle.setHeadIconUrl(getLoginedUser().getHeadIcon());
        learningCircle.setWords(words);
        learningCircle.setPics("");
        learningCircle.setPictures("");
        learningCircle.setPicsTip("");
        learningCircle.setSounds("");
        learningCircle.setSoundVoices("");
        learningCircle.setTimeLength(0);
        learningCircle.setDocId(document.getId());
        learningCircle.setDocName(document.getFileName());
        learningCircle.setDocType(document.getFileType());
        learningCircle.setDocSize(document.getFileSize());
        learningCircle.setDocPath(document.getFilePath());
        learningCircle.setCreationTime(new Date().getTime());
        learningCircle.setShareType(ShareTypeEnum.DOC.getValue());
        learningCircle.setStatus(ShareStatusEnum.ING.getValue());
        learningCircle.setCommentData("[]");
        learningCircle.setPraiseData("[]");
        learningCircle.setCommentList(null);
        learningCircle.setPraiseList(null);
        learningCircle.setLocalData(true);
        learningCircle.setOwnerUserId(getLoginedUser().getUserId());
        // Both the text dialog and the share-target menu close before the service is started.
        dialog.dismiss();
        dialog2.dismiss();

        // The service starts 800 ms later and receives the user and the post as intent extras.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent serviceIntent = new Intent(MyDocumentActivity.this, LearningShareService.class);
                serviceIntent.putExtra("loginedUser", getLoginedUser());
                serviceIntent.putExtra("learningCircle", learningCircle);
                startService(serviceIntent);
            }
        }, 800);
    }

    /**
     * Leaves search mode. Clearing the text fires the TextWatcher, which turns isSearch off and
     * reloads page one. Dropping focus fires the focus listener, which, since the box is now
     * empty, shows the title bar again and hides the action button.
     */
    private void hideSearch() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(keySearch.getApplicationWindowToken(), 0);
        }
        keySearch.setText("");
        keySearch.clearFocus();
        doSearch.setText(getResources().getString(R.string.qu_xiao));
        doSearch.setTextColor(getResources().getColor(R.color.color_9b9b9b));
        shadeLayer.setVisibility(View.GONE);

    }

    private void initSearch() {
        doSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button serves two purposes. While its label equals "取消" it closes search;
                // otherwise it submits the box's text.
                if (doSearch.getText().equals("取消")) {
                    hideSearch();

                } else {
                    nameKey = keySearch.getEditableText().toString();
                    // Empty text is ignored and the current list stays.
                    if (!Validators.isEmpty(nameKey)) {
                        isSearch = true;
                        // A new search resets the list's load-full state so the new results can
                        // page.
                        docListView.setLoadFull(false);
                        findDocument(nameKey, true);
                    }
                }
            }
        });

        keySearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The empty view is hidden on any focus change. Gaining focus hides the title bar
                // and shows the action button, with the shade layer shown only while the box is
                // empty. Losing focus restores the title bar only when the box is empty, so a
                // typed or submitted query keeps the search layout.
                empty_view.setVisibility(View.GONE);
                if (hasFocus) {
                    String name = keySearch.getText().toString().trim();
                    if (Validators.isEmpty(name)) {
                        shadeLayer.setVisibility(View.VISIBLE);
                    } else {
                        shadeLayer.setVisibility(View.GONE);
                    }
                    titleTop.setVisibility(View.GONE);
                    doSearch.setVisibility(View.VISIBLE);

                } else {
                    String nameKey = keySearch.getText().toString();
                    if (Validators.isEmpty(nameKey)) {
                        shadeLayer.setVisibility(View.GONE);
                        titleTop.setVisibility(View.VISIBLE);
                        doSearch.setVisibility(View.GONE);
                    }

                }
            }
        });

        keySearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key submits the same way as the button, but checks the
                // network first. It returns false when there is no network or the text is empty,
                // and true otherwise, including for other actions.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!ContextUtils.hasNetwork(MyDocumentActivity.this)) {
                        ToastUtils.displayTextShort(MyDocumentActivity.this, "网络异常，请先连接Wifi或蜂窝网络");
                        return false;
                    }
                    nameKey = keySearch.getEditableText().toString();
                    if (Validators.isEmpty(nameKey)) {
                        return false;
                    }
                    isSearch = true;
                    docListView.setLoadFull(false);
                    findDocument(nameKey, true);

                }
                return true;
            }
        });

        shadeLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the shade leaves search through hideSearch whenever the box is
                // focusable.
                boolean canBack = keySearch.isFocusable();
                if (canBack) {
                    hideSearch();
                }
            }
        });

        keySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box, by typing or through hideSearch, leaves search mode and
                // reloads the full list from page one, and the button goes back to its cancel
                // label. Any text makes the button a search button in the skin color.
                if (s.length() <= 0) {
                    docListView.setLoadFull(false);
                    isSearch = false;
                    getMyDoc(true);
                    doSearch.setText(getResources().getString(R.string.qu_xiao));
                    doSearch.setTextColor(getResources().getColor(R.color.color_9b9b9b));
                } else {
                    doSearch.setText(getResources().getString(R.string.new_search));
                    doSearch.setTextColor(SkinResourcesUtils.getColor(R.color.skin_color));

                }
            }
        });
    }

    /**
     * The click listeners are added in the same order as names and colors, so item 0 (分享) opens
     * the share-target menu and item 1 (删除) asks for confirmation before deleting.
     */
    private void initDialog() {
        String[] names = new String[] { "分享", "删除" };

        List<PopupWindowUtils.OnPopupItemClick> clicks = new ArrayList<PopupWindowUtils.OnPopupItemClick>();
        clicks.add(new PopupWindowUtils.OnPopupItemClick() {

            @Override
            public void onClick() {
                dialog.dismiss();
                dialog2.show();
            }
        });
        clicks.add(new PopupWindowUtils.OnPopupItemClick() {

            @Override
            public void onClick() {
                dialog.dismiss();
                AlterDialogUtils2.OkOnclickListner okOnclickListner = new AlterDialogUtils2.OkOnclickListner() {

                    @Override
                    public void onClick(View view, DialogInterface dialog, int which) {
                        // The confirm handler re-reads popupCurrentDocument. A null document or an
                        // empty delete id sends no request, and the confirm dialog closes either
                        // way.
                        if (popupCurrentDocument != null) {
                            String id = popupCurrentDocument.getIdForDelete();
                            if (!Validators.isEmpty(id)) {
                                removeFileTask(id);
                            }
                        }
                        dialog.dismiss();
                    }
                };
                AlterDialogUtils2.CancelOnclickListner cancelOnclickListner = new AlterDialogUtils2.CancelOnclickListner() {

                    @Override
                    public void onClick(View view, DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };

                AlterDialogUtils2.show(MyDocumentActivity.this, okOnclickListner, cancelOnclickListner, "确定删除吗？", "确定",
                        "取消");
            }
        });

        String[] colors = new String[] { "#333333", "#ff0000" };
        // The menu is built once here and shown from the long-press handler.
        dialog = PopupWindowUtils.show(this, names, colors, clicks, "", null, true);

    }

    /**
     * Menu for documents without a file path, which offers only deletion. It uses the same
     * confirm-then-removeFileTask flow as the delete item in initDialog.
     */
    private void initDialogForDel() {
        String[] names = new String[] { "删除" };

        List<PopupWindowUtils.OnPopupItemClick> clicks = new ArrayList<PopupWindowUtils.OnPopupItemClick>();
        clicks.add(new PopupWindowUtils.OnPopupItemClick() {
            @Override
            public void onClick() {
                dialogForDeled.dismiss();
                AlterDialogUtils2.OkOnclickListner okOnclickListner = new AlterDialogUtils2.OkOnclickListner() {
                    @Override
                    public void onClick(View view, DialogInterface dialog, int which) {
                        if (popupCurrentDocument != null) {
                            String id = popupCurrentDocument.getIdForDelete();
                            if (!Validators.isEmpty(id)) {
                                removeFileTask(id);
                            }
                        }
                        dialog.dismiss();
                    }
                };
                AlterDialogUtils2.CancelOnclickListner cancelOnclickListner = new AlterDialogUtils2.CancelOnclickListner() {

                    @Override
                    public void onClick(View view, DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                AlterDialogUtils2.show(MyDocumentActivity.this, okOnclickListner, cancelOnclickListner, "确定删除吗？", "确定",
                        "取消");
            }
        });
        String[] colors = new String[] { "#ff0000" };
        dialogForDeled = PopupWindowUtils.show(this, names, colors, clicks, "", null, true);

    }

    /**
     * Builds the share-target menu. The names array is rebuilt according to the area configuration
     * and the user's role, and click handlers are appended in a fixed order: friends, then class
     * circle (teachers only), then learning circle. Example: a teacher with JXHD enabled, class
     * sharing allowed and learning-circle sharing allowed gets three labels (好友, 班级圈, 学习圈)
     * matching three handlers.
     */
    private void initDialog2() {
        String[] names = new String[] { AreaPackageConfig.getFriendPrefix() + "好友", "学习圈" };

        List<PopupWindowUtils.OnPopupItemClick> clicks = new ArrayList<PopupWindowUtils.OnPopupItemClick>();

        if (!AreaPackageConfig.canShareToLearningCircle()) {
            names = new String[] { AreaPackageConfig.getFriendPrefix() + "好友" };
        }
        //点击分享跳转转发界面
        clicks.add(new PopupWindowUtils.OnPopupItemClick() {

            @Override
            public void onClick() {
                if (popupCurrentDocument != null) {
                    // A temporary chat message of type DOC is built from the document's path, with
                    // name, type, size and id in the extension fields.
                    MsgDetail msgDetail = new MsgDetail("99999999999999999999999999999999",
                            getLoginedUser().getUserId(), "", 0, getLoginedUser().getUserId(), true,
                            MsgType.DOC.getValue(), popupCurrentDocument.getFilePath(), new Date(),
                            VoiceMsgType.READED, ChatSendEnum.SENDING.getValue(), getNoticeDB().getIntegerValue("needBack"),
                            new Date());

                    msgDetail.setContentExt(popupCurrentDocument.getFileName());
                    msgDetail.setContentExtOne(popupCurrentDocument.getFileType() + "");
                    msgDetail.setContentExtTwo(popupCurrentDocument.getFileSize());
                    msgDetail.setContentExtThree(popupCurrentDocument.getId());

                    // The temp message is saved before the forward screen opens. The same fixed id
                    // is passed as PARAM_MSGID, and that shared id links the two.
                    DBManager.getMsgDetailDaoAdapter().addTempDetail(msgDetail);

                    Intent intent = new Intent(MyDocumentActivity.this, ForwordActivity.class);
                    intent.putExtra(ForwordActivity.PARAM_MSGID, "99999999999999999999999999999999");
                    startActivity(intent);
                }
            }
        });

        //老师可以选择班级
        if (getLoginedUser().getUserType().getValue() == UserType.TEACHER.getValue() && getLoginedUser().isJxhdEnable() && AreaPackageConfig.canShareToClass()) {
            // Teachers with JXHD enabled, where the configuration allows class sharing, get the
            // class-circle target placed between friends and the learning circle.
            names = new String[] { AreaPackageConfig.getFriendPrefix() + "好友", "班级圈", "学习圈" };
            if (!AreaPackageConfig.canShareToLearningCircle()) {
                names = new String[] { AreaPackageConfig.getFriendPrefix() + "好友", "班级圈" };
            }
            clicks.add(new PopupWindowUtils.OnPopupItemClick() {

                @Override
                public void onClick() {
                    Intent intent = new Intent(MyDocumentActivity.this, ClassSendNoticeActivity.class);
                    // FLAG_ACTIVITY_NO_USER_ACTION keeps onUserLeaveHint from being called on this
                    // activity as the class screen starts.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.putExtra("share.document", popupCurrentDocument);
                    intent.putExtra("isMulSel", true);
                    // Every class id and name of the user is passed as the preselected groups,
                    // with multi-select on.
                    String classIds = BaseActivityUtils.getAllClassId(getLoginedUser());
                    intent.putExtra("groupId", classIds);
                    String classNames = BaseActivityUtils.getAllClassName(getLoginedUser());
                    intent.putExtra("groupName", classNames);
                    startActivity(intent);
                    dialog2.dismiss();
                }

            });
        }

        // 分享到学习圈
        clicks.add(new PopupWindowUtils.OnPopupItemClick() {

            @Override
            public void onClick() {
                // Shows a confirm dialog with the document's type icon, name and size. On OK, the
                // words typed in verifyMessage are trimmed, the keyboard is hidden, and
                // uploadDocToLearningCircle receives that dialog so it can close it.
                if (popupCurrentDocument == null) {
                    return;
                }
                int resId = DocumentTypeEnums.getTypeImage(popupCurrentDocument.getFileType());
                AlterDialogUtils1.show(MyDocumentActivity.this, resId, popupCurrentDocument.getFileName(),
                        popupCurrentDocument.getFileSize(), "分享", new AlterDialogUtils1.OkOnclickListner() {

                            @Override
                            public void onClick(View view, DialogInterface dialog, int which) {
                                EmotionEditText editText = (EmotionEditText) view.findViewById(R.id.verifyMessage);
                                String words = editText.getText().toString().trim();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm.isActive()) {
                                    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                                }
                                uploadDocToLearningCircle(popupCurrentDocument, words, dialog);
                            }
                        }, "取消", new AlterDialogUtils1.CancelOnclickListner() {
                            @Override
                            public void onClick(View view, DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        });
        dialog2 = PopupWindowUtils.show(this, names, clicks, "", null, true);
    }

    /**
     * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        ImageView fileImage;
        TextView fileName;
        TextView fileSize;
        TextView fileDate;
        View line;
    }

    /**
     * Binds rows straight from myDocuments by position. getItem and getItemId return fixed values
     * and are not used for the row data.
     */
    private class DocAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return myDocuments.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row already carries its ViewHolder. A new row is inflated and tagged
            // once.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(MyDocumentActivity.this).inflate(R.layout.listview_mydoc_item, null);
                viewHolder = new ViewHolder();
                viewHolder.fileImage = (ImageView) convertView.findViewById(R.id.documentTypeImage);
                viewHolder.fileName = (TextView) convertView.findViewById(R.id.documentName);
                viewHolder.fileSize = (TextView) convertView.findViewById(R.id.documentSize);
                viewHolder.fileDate = (TextView) convertView.findViewById(R.id.documentDate);
                viewHolder.line = convertView.findViewById(R.id.documentLine);
                convertView.setTag(viewHolder);
            }
            final MyDocument myDocument = myDocuments.get(position);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.line.getLayoutParams();
            // Only the last row's divider spans the full width. All other rows indent it by the
            // dimen17_5dp dimension, recomputed on each bind because views are recycled.
            if (position == myDocuments.size() - 1) {
                layoutParams.leftMargin = 0;
            } else {
                layoutParams.leftMargin = ( int ) getResources().getDimension(R.dimen.dimen17_5dp);
            }
            viewHolder.fileImage.setImageResource(DocumentTypeEnums.getTypeImage(myDocument.getFileType()));
            viewHolder.fileName.setText(myDocument.getFileName());
            viewHolder.fileSize.setText(myDocument.getFileSize());
            viewHolder.fileDate.setText(DateUtils.date2StringByMinute(myDocument.getCreationTime()));
            // A tap opens the document through openDocument with its name, path and type.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDocument(MyDocumentActivity.this, myDocument.getFileName(), myDocument.getFilePath(),
                            myDocument.getFileType());
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The long-pressed document is stored before a menu is shown, because the menu
                    // handlers act on popupCurrentDocument. An empty file path gets the
                    // delete-only menu. Returning true consumes the event, so the tap listener
                    // does not also fire.
                    popupCurrentDocument = myDocument;
                    if (Validators.isEmpty(myDocument.getFilePath())) {
                        dialogForDeled.show();
                    } else {
                        dialog.show();
                    }
                    return true;
                }
            });
            return convertView;
        }
    }
}
