/*
 * Shows one class's profile and opens the screens that edit or list it. onCreate reads the class
 * id, parent flag and child id from the intent and wires each row's tap. onResume fills the rows
 * from the locally stored copy, if there is one, and then asks the server. show() keeps whichever
 * copy arrives in clazz and redraws the rows. The row taps other than return read clazz, so they
 * do nothing until a copy has been shown. The server parser also writes the local store, which the
 * next onResume reads first.
 */
package com.selmelia.jalvilio.android.activity.myclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.MyClazzInfoDao;
import com.selmelia.jalvilio.android.entity.MyClazzInfo;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.SubjectEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Class profile. Callers pass the class under "class_id" (and "class_name"); a parent looking at
 * a child's class adds "is_parent" and "child_id". The class is read from the server
 * (/group/2/getGroupInfo.htm) each time the screen shows, so the edits made on the screens it
 * opens are seen on return. The head teacher may rename the class and edit its brief; each
 * teacher of the class picks the subjects he teaches in it; members and settings are open to
 * everyone in the class.
 */
public class MyClassInfoActivity extends BaseActivity {
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.classNameTv)
    private TextView classNameTv;
    @InjectView(R.id.classBriefTv)
    private TextView classBriefTv;
    @InjectView(R.id.classSubjectTv)
    private TextView classSubjectTv;
    @InjectView(R.id.headTeacherTv)
    private TextView headTeacherTv;
    @InjectView(R.id.classMemberTv)
    private TextView classMemberTv;
    @InjectView(R.id.classSettingTv)
    private TextView classSettingTv;

    /**
     * Static, so every instance shares one DAO, fetched once when the class loads.
     */
    private static MyClazzInfoDao myClazzInfoDao = DBManager.getMyClazzInfoDao();
    /**
     * Key for both the local lookup in onResume and the server's groupId parameter.
     */
    private String classId;
    /**
     * When true, the name, brief and subject rows never open an editor, even for a teacher
     * account.
     */
    private boolean isParent;
    /**
     * Sent to the server as userId in place of the logged-in user, and only when isParent is set.
     */
    private String childId;
    /**
     * Null until show() runs; the tap handlers and isHeadTeacher read it.
     */
    private MyClazzInfo clazz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_class_info);
        classId = getIntent().getStringExtra("class_id");
        isParent = getIntent().getBooleanExtra("is_parent", false);
        childId = getIntent().getStringExtra("child_id");
        String className = getIntent().getStringExtra("class_name");
        // Shows the caller's name at once, before any copy loads; show() overwrites it later.
        classNameTv.setText(className == null ? "" : className);
        returnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        classNameTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isHeadTeacher is false while clazz is null, so a tap before the first load is
                // ignored.
                if (isHeadTeacher()) {
                    Intent intent = new Intent(MyClassInfoActivity.this, MyClassModifyClassNameActivity.class);
                    intent.putExtra(MyClassModifyClassNameActivity.CLASSNAME, clazz.getClassName());
                    intent.putExtra(MyClassModifyClassNameActivity.GROUPID, clazz.getClassId());
                    intent.putExtra(MyClassModifyClassNameActivity.SCHOOLID, clazz.getSchoolId());
                    startActivity(intent);
                }
            }
        });
        classBriefTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHeadTeacher()) {
                    Intent intent = new Intent(MyClassInfoActivity.this, MyClassModifyClassBriefActivity.class);
                    intent.putExtra(MyClassModifyClassBriefActivity.OLDBRIEF, clazz.getBrief());
                    intent.putExtra(MyClassModifyClassBriefActivity.GROUPID, clazz.getClassId());
                    startActivity(intent);
                }
            }
        });
        classSubjectTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides a loaded class, needs a teacher account that is not in parent mode.
                if (clazz != null && !isParent && getLoginedUser().isTeacher()) {
                    Intent intent = new Intent(MyClassInfoActivity.this, MyClassSubjectChoseActivity.class);
                    intent.putExtra(MyClassSubjectChoseActivity.GROUPID, clazz.getClassId());
                    intent.putExtra(MyClassSubjectChoseActivity.SCHOOLID, clazz.getSchoolId());
                    intent.putExtra(MyClassSubjectChoseActivity.SUBJECTSTR, clazz.getSubjectCode());
                    // Preselects the current subjects: a code string "1,3" becomes ["1", "3"], and
                    // a null code becomes [""].
                    intent.putStringArrayListExtra("selectedIds", new ArrayList<String>(Arrays.asList(
                            (clazz.getSubjectCode() == null ? "" : clazz.getSubjectCode()).split(","))));
                    startActivity(intent);
                }
            }
        });
        classMemberTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Members and settings need only a loaded class, with no role check.
                if (clazz != null) {
                    Intent intent = new Intent(MyClassInfoActivity.this, MyClassMemberActivity.class);
                    intent.putExtra("groupId", clazz.getClassId());
                    intent.putExtra("headTeacherId", clazz.getHeadTeacherId());
                    startActivity(intent);
                }
            }
        });
        classSettingTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clazz != null) {
                    Intent intent = new Intent(MyClassInfoActivity.this, MyClassSettingActivity.class);
                    intent.putExtra(MyClassSettingActivity.CLASSID, clazz.getClassId());
                    intent.putExtra(MyClassSettingActivity.SCHOOLID, clazz.getSchoolId());
                    intent.putExtra(MyClassSettingActivity.HEADTEACHERID, clazz.getHeadTeacherId());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Looks up the copy stored for this user and class and shows the first match, so the rows
        // are filled while the server request runs.
        List<MyClazzInfo> local = myClazzInfoDao.getOneClassInfo(getLoginedUser().getUserId(), classId);
        if (local != null && !local.isEmpty()) {
            show(local.get(0));
        }
        // Sent even when a local copy was shown; the server copy replaces it through show() when
        // it arrives.
        getServerClassInfo();
    }

    private boolean isHeadTeacher() {
        // Matches the logged-in user's id against the class's head teacher id; parent mode never
        // counts, even when the ids match.
        return clazz != null && !isParent && getLoginedUser().getUserId().equals(clazz.getHeadTeacherId());
    }

    private void show(MyClazzInfo info) {
        // Kept so the tap handlers pass the latest name, brief, subjects and ids to the screens
        // they open.
        clazz = info;
        classNameTv.setText(info.getClassName());
        classBriefTv.setText(info.getBrief() == null ? "" : info.getBrief());
        // subjectCode holds the codes of SubjectEnum, comma-separated; the screen names the subjects
        StringBuilder subjects = new StringBuilder();
        for (String code : (info.getSubjectCode() == null ? "" : info.getSubjectCode()).split(",")) {
            String name = SubjectEnum.getNameValue(code);
            // The separator is added only before a non-empty name once text exists. If the codes
            // "a,b" map to X and Y, the row reads X、Y; a code with an empty name adds nothing.
            subjects.append(subjects.length() > 0 && !name.isEmpty() ? "、" : "").append(name);
        }
        classSubjectTv.setText(subjects);
        headTeacherTv.setText(info.getHeadTeacherName() == null ? "" : info.getHeadTeacherName());
    }

    /**
     * Reads the class from the server; the parser also refreshes the local copy.
     */
    private void getServerClassInfo() {
        BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                MyClazzInfo info = (MyClazzInfo) results.getObject();
                // A null result leaves whatever copy is already on screen.
                if (info != null) {
                    show(info);
                }
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                // On failure only a toast appears; a local copy shown in onResume stays on screen.
                ToastUtils.displayTextShort(MyClassInfoActivity.this, results.getMessage());
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                // The parser gets the user id, class id and DAO so it stores the copy under the
                // same key that onResume looks up.
                return com.selmelia.jalvilio.android.util.JsonEntityUtils.getOneClassInfo(jsonObject,
                        getLoginedUser().getUserId(), classId, myClazzInfoDao);
            }
        });
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("groupId", classId);
        // In parent mode with a child id, the class is asked for as the child; otherwise as the
        // logged-in user.
        paramsMap.put("userId", isParent && childId != null ? childId : getLoginedUser().getUserId());
        paramsMap.put("groupUserNum", "0");
        // Arguments go in the order ticket, URL, parameters; the host comes from the logged-in
        // user's website config.
        task.execute(new Params(getLoginedUser().getTicket()),
                new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/getGroupInfo.htm"),
                new Params(paramsMap));
    }
}
