/*
 * Screen for joining classes by invite code and leaving them. The caller passes the current class
 * strings under CLASS_LIST and a teacher flag under IS_TEACHER; teachers must also pick a subject
 * from a popup list of SubjectEnum names. The bind button validates input and posts the code, and
 * a subject code when one is chosen, to /group/intoClass.htm. The list rows offer deletion, which
 * posts to /group/outClass.htm. After a successful student bind or any successful leave, the
 * updated list goes back through setResult and an "action.clazz.change" broadcast is sent.
 */
package com.selmelia.jalvilio.android.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.adapter.BaseBandListAdapter;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.SubjectEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.CacheUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.alterdialog.AlterDialogUtils2;
import com.selmelia.jalvilio.android.view.MyspinnerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class BindClassActivity extends BaseActivity {

    /**
     * Intent extra keys; CLASS_LIST is used both to read the input list and to return the updated
     * one.
     */
    public static final String ACCOUNTSTR = "account_str";
    
    public static final String CLASS_LIST = "class_list";
    
    public static final String IS_TEACHER = "is_teacher";
    
    /**
     * Invite code captured by validate and read when the bind request is built.
     */
    private String contentVale;
    
    /**
     * Written by setupViewItem for each row as it is bound, so it holds the last bound row rather
     * than a selected class.
     */
    private String classVal;
    
    /**
     * Edit-mode toggle: 1 means normal and -1 means delete mode, and each tap on rightBtn flips
     * the sign.
     */
    private int btnStatus;
    private PopupWindow popupWindow;
    private ArrayList<String> classList;
    private ArrayList<String> typeList;
    private MyspinnerAdapter adapter;
    private BaseBandListAdapter baseBandListAdapter;
    /**
     * "000" means no subject. The bind request omits subjectCode while it holds this value, and
     * only validate replaces it, for teachers.
     */
    private String subjectVal = "000";
    
    private TextView textView;
    
    private boolean isTeacher;
    @InjectView(R.id.buttonBind) private Button buttonBind;

    @InjectView(R.id.childListView) private ListView childListView;

    @InjectView(R.id.spinnerType) private RelativeLayout spinnerType;

    @InjectView(R.id.returnBtn) private RelativeLayout returnBtn;

    @InjectView(R.id.title) private TextView title;
    
    @InjectView(R.id.rightBtn2) private Button rightBtn;

    @InjectView(R.id.textValue2) private EditText textValue2;

    @InjectView(R.id.textValue1) private EditText textValue1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_child2);
        
        // The caller must supply CLASS_LIST, because getCount reads classList.size(). The list is
        // mutated in place and handed back through setResult.
        classList = getIntent().getStringArrayListExtra(CLASS_LIST);
        isTeacher = getIntent().getBooleanExtra(IS_TEACHER, false);
        initView();
    }

    private void initView() {
        textValue2.setFilters(getPasswordInputFilter());
        returnBtn.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText("绑定班级");
        
        textValue1.setHint("班级邀请码");
        textValue2.setVisibility(View.GONE);
        
        // Non-teachers never see the subject picker, so their subjectVal stays "000".
        if (!isTeacher) {
            spinnerType.setVisibility(View.GONE);
        } 
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindClassActivity.this.finish();
            }
        });
        rightBtn.setVisibility(View.GONE);
        rightBtn.setText("编辑");
        btnStatus = 1;
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In delete mode, notifyDataSetChanged(true) on the adapter presumably reveals the
                // delete controls, and the button label switches between confirm and edit.
                if (btnStatus == 1) {
                    baseBandListAdapter.notifyDataSetChanged(true);
                    rightBtn.setText("确定");
                } else {
                    baseBandListAdapter.notifyDataSetChanged(false);
                    rightBtn.setText("编辑");
                }
                btnStatus = -btnStatus;
            }
        });
        
        // The picker entries are built from SubjectEnum names in declaration order. validate later
        // maps the chosen name back with SubjectEnum.getNameVal.
        if (isTeacher) {
            typeList = new ArrayList<String>();
            for (SubjectEnum se : SubjectEnum.values()) {
                typeList.add(se.getNameValue());
            }
            textView = (TextView) findViewById(R.id.textView);
            adapter = new MyspinnerAdapter(this, typeList);
            textView.setText("我的任教科目");
            spinnerType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The spinner background switches to a "first item" style while the popup is
                    // open; the popup's dismiss listener restores the single-item style.
                    if (typeList.size() > 0) {
                        spinnerType.setBackgroundResource(R.drawable.preference_first_item);
                    }
                    showWindow(spinnerType, textView);
                }
            });
        }
        
        buttonBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate also stores contentVale and, for teachers, subjectVal, which the
                // request below reads.
                if (validate()) {
                    BaseHttpTask task = new BaseHttpTask(BindClassActivity.this, true);
                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback(){
                        @Override
                        public void successCallback(Results results) {
                            // Hides the soft keyboard once the server accepts the code.
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(textValue1.getWindowToken(), 0);
                            
                            // The result object is whatever dataCallback returned from
                            // JsonEntityUtils.dealWithBindClass, used here as a String.
                            String childVal2 = (String) results.getObject();
                            
                            // For students, the returned string is a new class entry that is added
                            // to the list, so the adapter is rebuilt. For teachers, it is only
                            // shown as a toast and the list is unchanged.
                            if (!isTeacher) {
                                classList.add(childVal2);
                                getBindAdapter();    
                                // The updated list is put on this activity's own intent and passed
                                // to setResult, so the caller receives it when this screen
                                // finishes.
                                getIntent().putExtra(CLASS_LIST, classList);
                                setResult(Activity.RESULT_OK,getIntent());
                                
                                textValue1.setText("");
                                
                                // The broadcast tells other screens that the class membership
                                // changed.
                                Intent intent1 = new Intent("action.clazz.change");
                                sendBroadcast(intent1);                
                            
                                ToastUtils.displayTextShort(BindClassActivity.this, "绑定成功！");
                            } else {
                                ToastUtils.displayTextShort(BindClassActivity.this, childVal2);
                            }
                            
                            
                           
                        }
                    });
                    
                    task.setAsyncTaskDataCallback(new AsyncTaskDataCallback(){
                        @Override
                        public Object dataCallback(JSONObject jsonObject) throws JSONException {
                            // Parsing gets the current subjectVal so the handler can take the
                            // chosen subject into account.
                            return JsonEntityUtils.dealWithBindClass(jsonObject, subjectVal);
                        }
                    });
                    // Three Params are passed in order: the login ticket, the endpoint URL built
                    // from the user's site config, and the form parameters.
                    Params param1 = new Params(getLoginedUser().getTicket());
                    String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/intoClass.htm";
                    Params param2 = new Params(httpUrl);
                    HashMap<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("userId", getLoginedUser().getUserId());
                    paramsMap.put("infoValue", contentVale);
                    // subjectCode is sent only when a subject was chosen, that is, when subjectVal
                    // is not the "000" default.
                    if (!"000".equals(subjectVal)) {
                        paramsMap.put("subjectCode", subjectVal);
                    }
                    Params param3 = new Params(paramsMap);
                    task.execute(param1, param2, param3);
                } 
            }
        });
        getBindAdapter();
    }
    
    /**
     * A new PopupWindow is built on every tap, as wide as the spinner and wrapping its content
     * height. It is set with a background drawable, outside-touchable and focusable, so a tap
     * outside or the back key dismisses it.
     */
    public void showWindow(View parent, TextView textView) {  
        final TextView txt = textView;
        
        LayoutInflater inflater = LayoutInflater.from(this);  
        LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.mypinner_dropdown, null);  
        final ListView ls = (ListView) ll.findViewById(R.id.listView);  
        ls.setAdapter(adapter);
        popupWindow = new PopupWindow(parent);  
        popupWindow.setWidth(spinnerType.getWidth());  
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);  
        
        popupWindow.setBackgroundDrawable(new BitmapDrawable());  
        popupWindow.setOutsideTouchable(true);  
        popupWindow.setFocusable(true);  
        popupWindow.setContentView(ll);  
        popupWindow.showAsDropDown(parent, 0, 0);  
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                spinnerType.setBackgroundResource(R.drawable.preference_single_item);
            }
        });
        ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen subject name is written into the spinner's label, where validate
                // reads it back.
                txt.setText(typeList.get(position));
                popupWindow.dismiss();
                popupWindow = null; 
            }
        });
    }  
    
    /**
     * Replaces the adapter with a fresh one over classList. It runs at setup and after each
     * student bind.
     */
    private void getBindAdapter() {
        baseBandListAdapter = new BaseBandListAdapter(BindClassActivity.this,false) {
            @Override
            public int getCount() {
                return classList.size();
            }
            
            @Override
            public void setupViewItem(int position, ViewItem viewItem) {
                final TextView classIdText = viewItem.getChildId();
                TextView leftText = viewItem.getLeftTextView();
               
                // getCount already returns classList.size(), so rows exist only when the list is
                // non-empty.
                if (classList.size() > 0) {
                    
                    classVal = classList.get(position);
                    // commons-lang StringUtils.split treats its second argument as a set of
                    // separator characters, so the string is split on '\' or '|'. For example,
                    // "A|B|C" yields [A, B, C] and the row shows "C  A". An entry with fewer than
                    // three fields would make clazz[2] throw.
                    String [] clazz = StringUtils.split(classVal, "\\|");
                    leftText.setText(clazz[2] + "  " + clazz[0]);
                    
                    Button delBtn = viewItem.getBtnDel();
                    // The row's full class string is stored in its own TextView. The delete
                    // handler reads it from there because classVal is overwritten as other rows
                    // are bound.
                    classIdText.setText(classVal);
                    
                    delBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlterDialogUtils2.show(BindClassActivity.this, new AlterDialogUtils2.OkOnclickListner(){
                                @Override
                                public void onClick(View view, final DialogInterface dialog, int which) {
                                    // Held in a final local so the success callback can remove
                                    // exactly this entry. The group id sent to the server is the
                                    // second field when the string is split on commas.
                                    final String clazz = classIdText.getText().toString();
                                    String [] clazzVal = clazz.split(",");
                                    BaseHttpTask task = new BaseHttpTask(BindClassActivity.this, true);
                                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback(){
                                        @Override
                                        public void successCallback(Results results) {
                                            // List.remove(Object) removes the first equal entry
                                            // only, and the adapter is refreshed in place rather
                                            // than rebuilt.
                                            classList.remove(clazz);
                                            baseBandListAdapter.notifyDataSetChanged();
                                            
                                            String [] clazzVal = clazz.split(",");
                                            // Drops locally stored home-page messages for the
                                            // class just left, and then clears the "latestmsg"
                                            // cache.
                                            updateClass(clazzVal[1], getLoginedUser().getUserId());
                                            
                                            CacheUtils.clearAll("latestmsg");
                                            
                                            // As with a bind, the updated list is returned through
                                            // the intent and setResult, and edit mode is reset to
                                            // normal.
                                            getIntent().putExtra(CLASS_LIST, classList);
                                            setResult(Activity.RESULT_OK,getIntent());
                                            
                                            rightBtn.setText("编辑");
                                            btnStatus = 1;
                                            
                                            Intent intent1 = new Intent("action.clazz.change");
                                            sendBroadcast(intent1);        
                                            
                                            ToastUtils.displayTextShort(BindClassActivity.this, "退出班级成功！");
                                        }
                                    });
                                    Params param1 = new Params(getLoginedUser().getTicket());
                                    String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/outClass.htm";
                                    Params param2 = new Params(httpUrl);
                                    Map<String, String> paramsMap = new HashMap<String, String>();
                                    paramsMap.put("userId", getLoginedUser().getUserId());
                                    paramsMap.put("groupId", clazzVal[1]);
                                    Params param3 = new Params((HashMap<String, String>) paramsMap);
                                    task.execute(param1, param2, param3);
                                    // The dialog closes right after the request starts, without
                                    // waiting for the server reply.
                                    dialog.dismiss();
                                }
                            } ,
                            new AlterDialogUtils2.CancelOnclickListner(){
                                @Override
                                public void onClick(View view, DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            },"确定删除吗？" ,"确定" ,"取消");
                        }
                        
                    });
                    
                }
            }
        };
        childListView.setAdapter(baseBandListAdapter);
    }

    /**
     * Returns true only when the invite code is not blank and, for a teacher, the picker text maps
     * to a SubjectEnum. As side effects it sets subjectVal and contentVale. contentVale keeps
     * surrounding spaces, because only the emptiness check trims.
     */
    private boolean validate() {
        boolean flag = false;
        if (isNull(textValue1)) {
            ToastUtils.displayTextShort(BindClassActivity.this, "请输入班级邀请码！");
        } else {
            if (isTeacher) {
                String type = (String) textView.getText();
                if(Validators.isEmpty(type)) {
                    ToastUtils.displayTextShort(BindClassActivity.this, "请选择科目！");
                    
                    return flag;
                } else {
                    // A label that is non-empty but is not a known subject name is rejected the
                    // same way as an empty one.
                    SubjectEnum subjectEnum = SubjectEnum.getNameVal(type);
                    if (subjectEnum == null) {
                        ToastUtils.displayTextShort(BindClassActivity.this, "请选择科目！");
                        
                        return flag;
                    } else {
                        subjectVal = subjectEnum.getValue();
                    }
                }
            }
            
            contentVale = textValue1.getText().toString();
            
            flag = true;
        }

        return flag;
    }

    /**
     * Whitespace-only input counts as empty; for example, "   " trims to a length of 0 and returns
     * true.
     */
    private boolean isNull(EditText editText) {
        String text = editText.getText().toString().trim();
        if (text.length() <= 0) {
            return true;
        }
        return false;
    }
    
    private void updateClass(String classId, String userId) {
        DBManager.getHomePageMsgListDaoAdapter().removeMsgListIfExists(classId, 0, userId);
    }
    
    /**
     * Routes the back key through returnBtn's click listener, which finishes the activity, so back
     * and the on-screen button behave alike.
     */
    @Override
    public void onBackPress() {
        returnBtn.performClick();
    }
}
