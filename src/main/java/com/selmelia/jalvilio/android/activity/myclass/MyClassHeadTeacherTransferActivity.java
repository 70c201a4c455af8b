/*
 * Shows the teachers of one class so the current head teacher can pick a successor, then asks the
 * server to hand class management over to the chosen teacher. onCreate reads the class, school and
 * head-teacher ids from the Intent and fetches every member group of the class. On success it
 * rewrites the local member cache for each owner type, keeps only the teacher list without the
 * logged-in user, and binds it to the inner adapter. Tapping a row opens a confirmation dialog,
 * and confirming posts the transfer. A successful transfer updates the local class record and
 * returns to MyClassActivity.
 */
package com.selmelia.jalvilio.android.activity.myclass;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.activity.UserInfoActivity;
import com.selmelia.jalvilio.android.adapter.AddressClassAdapter;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.ContactClassMemberDao;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.MyClazzInfoDao;
import com.selmelia.jalvilio.android.entity.ActivityMenuDto;
import com.selmelia.jalvilio.android.entity.BaseMenuDto;
import com.selmelia.jalvilio.android.entity.ContactClassMember;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.MyChildList;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.UserType;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.UserOwnerTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.interfaces.Callback2;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyClassHeadTeacherTransferActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Intent extra keys read in onCreate. The head-teacher id is compared with null checks later,
     * so it may be absent without crashing the click and row logic.
     */
    public static final String CLASSID = "class_id";
    public static final String HEADTEACHERID = "head_teacher_id";
    public static final String SCHOOLID = "school_id";

    /**
     * Static, so shared by every instance; only used to record the new head teacher locally after
     * the server accepts a transfer.
     */
    private static MyClazzInfoDao myClazzInfoDao = DBManager.getMyClazzInfoDao();

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.listView)
    private ListView listView;

    @InjectView(R.id.intoClassBtn)
    private TextView bindChildBtn;
    @InjectView(R.id.createClassBtn)
    private TextView createChildBtn;
    @InjectView(R.id.addClassBtnArea)
    private LinearLayout addClassBtnArea;
    @InjectView(R.id.no_msg_result)
    private RelativeLayout no_msg_result;
    @InjectView(R.id.noResult)
    private RelativeLayout noResult;
    private MyClassTransferAdapter adapter;

    private MyClassTransferAdapter calssAdapter;

    private ArrayList<MyChildList> childList = new ArrayList<MyChildList>();

    /**
     * Rebuilt by getBaseMenuDtoList; the adapter and onItemClick must hold the same list instance
     * so that a click position maps to the row that was drawn.
     */
    private List<BaseMenuDto> baseMenuDtoList = new ArrayList<BaseMenuDto>();

    private String groupId;
    private String headTeacherId;
    private String schoolId;
    
    /**
     * Local cache of class members, keyed by logged-in user, class and owner type; refreshed from
     * every server response before the list is shown.
     */
    private ContactClassMemberDao contactClassMemberAdapter = DBManager.getContactClassMemberDaoAdapter();
    /**
     * Holds the filtered teacher groups produced by getTeacherTypeLIst; setAdapter reads only
     * index 0.
     */
    private List<UserType> typeList = new ArrayList<UserType>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_class_head_teacher_transfer);
        // The extras are read before initView because getServerData, called from it, needs groupId
        // immediately.
        groupId = getIntent().getStringExtra(CLASSID);
        schoolId = getIntent().getStringExtra(SCHOOLID);
        headTeacherId = getIntent().getStringExtra(HEADTEACHERID);
        initView();
    }

    private void initView() {
        returnBtn.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText("选择教师");
        returnBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                MyClassHeadTeacherTransferActivity.this.finish();
            }
        });

        getServerData();

    }
    
    private void getServerData(){
        BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            public void successCallback(Results result) {
                // The cast holds only because the data callback below returns the result of
                // JsonEntityUtils.clazzAddressBook, which this code treats as a list of UserType
                // groups.
                List<UserType> resultList = (List<UserType>) result.getObject();

                for (UserType userType : resultList) {
                    List<ContactClassMember> classMemberList = etohUserListToContactClassMemberList(userType.getUserList());

                    // Deleting before inserting makes the cache for this class and owner type
                    // mirror the server, with no stale or duplicated rows from an earlier fetch.
                    contactClassMemberAdapter.removeOneClassTypeByUserId(getLoginedUser().getUserId(), groupId, userType.getOwnerType());
                    contactClassMemberAdapter.batchAddOneClassType(classMemberList);
                }
                // The cache is written for all owner types, but only the teacher group reaches the
                // list.
                typeList = getTeacherTypeLIst(resultList);
                setViewShow(typeList);
            }
        });

        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.clazzAddressBook(jsonObject);
            }
        });

        // The task takes its arguments positionally as ticket, request URL and form parameters;
        // the transfer request below uses the same order.
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/getUserInGroup.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("groupId", groupId);
        Params param3 = new Params(paramsMap);
        task.execute(param1, param2, param3);
    }

    private void setAdapter() {
        // With no teacher group an empty user list is used, so the adapter is still created with
        // zero rows.
        if (Validators.isEmpty(typeList)) {
            getBaseMenuDtoList(new ArrayList<EtohUser>());
        } else {
            getBaseMenuDtoList(typeList.get(0).getUserList());
        }

        // A fresh adapter is created on each call, wrapping the list that getBaseMenuDtoList just
        // assigned.
        adapter = new MyClassTransferAdapter(this, baseMenuDtoList, getLoginedUser().getUserId());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void getBaseMenuDtoList(List<EtohUser> userList) {
        // Replaces rather than clears the list, so any adapter built on the previous list keeps
        // its old rows.
        baseMenuDtoList = new ArrayList<BaseMenuDto>();
        ActivityMenuDto dto;
        for (EtohUser user : userList) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("userinfo", user);
            bundle.putString("class_in_id", groupId);
            dto = new ActivityMenuDto(user, UserInfoActivity.class, bundle);
            baseMenuDtoList.add(dto);
        }
    }
    
    /**
     * Picks the teacher group out of all member groups and strips the logged-in user from it.
     * Example: server teachers [me, A, B] gives a group listing A and B, and the no-result view is
     * hidden because there were three teachers before removal. With no teacher group, a new empty
     * UserType is still appended, so the returned list is never empty.
     */
    private List<UserType> getTeacherTypeLIst(List<UserType> typeList) {
        List<UserType> teacherUserTypeList = new ArrayList<UserType>();
        UserType teacherType = new UserType();
        for (int i = 0; i < typeList.size(); i++) {
            if (typeList.get(i).getOwnerType() == com.selmelia.jalvilio.android.enums.UserType.TEACHER.getValue()) {
                teacherUserTypeList.add(typeList.get(i));
                // If several entries carry the teacher owner type, the last one wins; it is the
                // only one filtered below.
                teacherType = typeList.get(i);
            }
        }
        
        // Keying by user id also drops duplicate users, the later entry replacing the earlier.
        // HashMap order is unspecified, so the rebuilt list may not follow the server order.
        Map<String, EtohUser> teacherUserMap = new HashMap<String, EtohUser>();
        List<EtohUser> teacherUserList = teacherType.getUserList();
        for (int i = 0; i < teacherUserList.size(); i++) {
            EtohUser user = teacherUserList.get(i);
            teacherUserMap.put(user.getUserId(), user);
        }
        
        // The count is taken before the logged-in user is removed, so a class whose only teacher
        // is the current user (size 1) shows the no-result view.
        if(teacherUserList.size() > 1){
            no_msg_result.setVisibility(View.GONE);
        }else{
            no_msg_result.setVisibility(View.VISIBLE);
        }
        
        if(teacherUserMap != null && !teacherUserMap.isEmpty()){
            teacherUserMap.remove(getLoginedUser().getUserId());
            List<EtohUser> newTeacherList = new ArrayList<EtohUser>();
            for(Map.Entry<String, EtohUser> map : teacherUserMap.entrySet()) {
                newTeacherList.add(map.getValue());
            }
            // Changes the same object already in teacherUserTypeList, so with a single teacher
            // entry, index 0 also carries the filtered list.
            teacherType.setUserList(newTeacherList);
        }
        
        // teacherType is appended again, so a single matching entry appears twice; callers only
        // read index 0.
        teacherUserTypeList.add(teacherType);
        return teacherUserTypeList;
    }
    
    /**
     * Converts server users into cache rows owned by the logged-in user for this class. The show
     * name prefers the user's remark name from RemarkNameUtil and falls back to the real name.
     */
    private List<ContactClassMember> etohUserListToContactClassMemberList(List<EtohUser> etohUserList) {
        List<ContactClassMember> classMemberList = new ArrayList<ContactClassMember>();
        for (int j = 0; j < etohUserList.size(); j++) {
            EtohUser etohUser = etohUserList.get(j);
            ContactClassMember user = new ContactClassMember();
            user.setUserId(etohUser.getUserId());
            user.setRealName(etohUser.getName());
            user.setHeadUrl(etohUser.getHeadIconUrl());
            user.setOwnerUserId(getLoginedUser().getUserId());
            user.setOwnerType(etohUser.getOwnerType());
            user.setClassId(groupId);

            String nickName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(), etohUser.getUserId(),
                    etohUser.getName());
            String searchName = "";
            if (nickName != null && !nickName.equals("")) {
                searchName = nickName;
            } else {
                searchName = etohUser.getName();
            }

            // For parents without a remark name, the child's info is appended. Example: name "Li"
            // and subInfo "Ming" give "Li(Ming)". A parent whose remark name differs from the real
            // name shows the remark name unchanged.
            if (etohUser.getOwnerType() == UserOwnerTypeEnum.PARENT.getValue()) {
                if (nickName.equals(etohUser.getName())) {
                    // 取子节点信息
                    if (etohUser.getSubInfo() == null || etohUser.getSubInfo().equals("")) {
                        searchName = etohUser.getName();
                    } else {
                        searchName = etohUser.getName() + "(" + etohUser.getSubInfo() + ")";
                    }
                } else {
                    searchName = nickName;
                }

                // subInfo is stored only for parents and only when non-empty; other owner types
                // keep the row's default.
                if (etohUser.getSubInfo() != null && !etohUser.getSubInfo().equals("")) {
                    user.setSubInfo(etohUser.getSubInfo());
                }
            }

            user.setShowName(searchName);
            classMemberList.add(user);
        }
        return classMemberList;
    }

    private void setViewShow(List<UserType> typeList) {

        // Since getTeacherTypeLIst always returns at least one entry, the hidden branch is reached
        // only for a null or empty list passed by another caller.
        if (typeList != null && !typeList.isEmpty()) {
            setAdapter();
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }
    }
    
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Indexes the activity's list, not the adapter's; this works because setAdapter hands the
        // adapter this same list.
        ActivityMenuDto circleMember = (ActivityMenuDto) baseMenuDtoList.get(position);
        // headTeacherId is the class's current head teacher from the Intent, so choosing that
        // person is refused with a toast.
        if(headTeacherId != null && headTeacherId.equals(circleMember.getUser().getUserId())){
            ToastUtils.displayTextShort(this, "不能转让给自己！");
        }else{
            showDialog(circleMember.getUser().getUserId(), circleMember.getUser().getName());
        }
    }
    
    /**
     * Confirmation dialog with OK and Cancel buttons; the trailing empty label and null listener
     * leave the dialog's third button without an action.
     */
    private void showDialog(final String newAdminId, final String newAdminName){
        // 显示对话框
        CommonDialogUtils.show(this, "确定要将班级管理权限转让给" + newAdminName + "吗？", null, "确定",
                new CommonDialogUtils.OkOnclickListner() {
                    public void onClick(View view, final DialogInterface dialog, int which) {
                        
                        // A separate task per confirmation; each OK tap issues one transfer
                        // request.
                        BaseHttpTask adminTransferTask = new BaseHttpTask(MyClassHeadTeacherTransferActivity.this, false);
                        adminTransferTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                            public void successCallback(Results result) {
                                ToastUtils.displayTextShort(MyClassHeadTeacherTransferActivity.this, result.getMessage());
                                // The local class record changes only after the server reports
                                // success, so a failed request leaves the cache untouched.
                                myClazzInfoDao.transferHeadTeacher(newAdminId, newAdminName, getLoginedUser().getUserId(), groupId);
                                
                                Intent intent = new Intent(MyClassHeadTeacherTransferActivity.this, MyClassActivity.class);
                                // CLEAR_TOP with SINGLE_TOP reuses an existing MyClassActivity and
                                // finishes the activities above it, including this one, instead of
                                // stacking a new copy.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                        });
                        
                        adminTransferTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                            public void failCallback(Results result) {
                                ToastUtils.displayTextShort(MyClassHeadTeacherTransferActivity.this, result.getMessage());
                            }
                        });
                        
                        // The raw JSON is passed through unchanged, since only the result message
                        // is shown.
                        adminTransferTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

                            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                                return jsonObject;
                            }
                        });
                        
                        Params param1 = new Params(getLoginedUser().getTicket());
                        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/transferBZR.htm";
                        Params param2 = new Params(httpUrl);
                        HashMap<String, String> paramsMap = new HashMap<String, String>();
                        paramsMap.put("groupId", groupId);
                        paramsMap.put("schoolId", schoolId);
                        // teacherId is the logged-in user as the current head teacher; userId is
                        // the chosen successor.
                        paramsMap.put("teacherId", getLoginedUser().getUserId());
                        paramsMap.put("userId", newAdminId);
                        Params param3 = new Params(paramsMap);

                        adminTransferTask.execute(param1, param2, param3);
                        // The dialog closes right after the request is sent, without waiting for
                        // the response; the outcome is reported only by toast.
                        dialog.dismiss();
                    }
                }, "取消", new CommonDialogUtils.CancelOnclickListner() {
                    public void onClick(View view, DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, "", null);
    }

    /**
     * Inner, non-static adapter: it reads the activity's headTeacherId to mark the current head
     * teacher, and passes the activity to the image loader.
     */
    public class MyClassTransferAdapter extends BaseAdapter {

        private ArrayList<String> selectedIds;
        private List<EtohUser> selectedUserList;

        /**
         * Log lines are tagged with AddressClassAdapter's simple name, not this class's.
         */
        private final String TAG = AddressClassAdapter.class.getSimpleName();
        private boolean hasCheck = false;
        private final Context context;
        private List<BaseMenuDto> baseMenuDtoList;
        private String loginedUserUserId;
        private Callback2 photoAreaLister;
        private ArrayList<String> initUser;

        public MyClassTransferAdapter(Context context, List<BaseMenuDto> baseMenuDtoList, String loginedUserUserId) {
            this.context = context;
            this.baseMenuDtoList = baseMenuDtoList;
            this.loginedUserUserId = loginedUserUserId;
        }

        public MyClassTransferAdapter(Context context, List<BaseMenuDto> baseMenuDtoList, String loginedUserUserId,
                boolean hasCheck) {
            this.context = context;
            this.baseMenuDtoList = baseMenuDtoList;
            this.loginedUserUserId = loginedUserUserId;
            this.hasCheck = hasCheck;
        }

        /**
         * Row count follows the list given at construction or by the list-replacing
         * notifyDataSetChanged.
         */
        public int getCount() {
            return this.baseMenuDtoList.size();
        }

        /**
         * No item object is exposed; clicks are resolved by position against the activity's list.
         */
        public Object getItem(int position) {
            return null;
        }

        /**
         * Every row reports id 0, so the id passed to onItemClick carries no information.
         */
        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return drawItem(position, convertView, parent);
        }

        // 每次都重新加载条目布局
        private View drawItem(int position, View convertView, ViewGroup parent) {
            long begin = System.currentTimeMillis();
            ViewHolder viewHolder = new ViewHolder();
            // A new row is inflated on every call and convertView is ignored, so rows are never
            // recycled; the ViewHolder is only a local bundle of views.
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_my_class_member, null);
            viewHolder.portraitImageView = (ImageView) convertView.findViewById(R.id.portraitImageView);
            viewHolder.headTeacherTag = (ImageView) convertView.findViewById(R.id.bzrImageView);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.nameText);
            viewHolder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            viewHolder.noFullLine = convertView.findViewById(R.id.noFullLine);
            viewHolder.fullLine = convertView.findViewById(R.id.fullLine);

            // 初始化
            if (hasCheck) {
                viewHolder.selectCheckBox.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectCheckBox.setVisibility(View.GONE);
            }
            // Only the last row switches to the full-width divider; other rows keep the layout's
            // default divider visibility.
            if (baseMenuDtoList.size() == position + 1) {
                viewHolder.noFullLine.setVisibility(View.GONE);
                viewHolder.fullLine.setVisibility(View.VISIBLE);
            }

            // 取数据设置
            BaseMenuDto temp = baseMenuDtoList.get(position);

            if (temp instanceof ActivityMenuDto) {
                ActivityMenuDto dto = (ActivityMenuDto) temp;
                String url = dto.getUser().getHeadIconUrl();
                if (Validators.isEmpty(url)) {
                    viewHolder.portraitImageView.setImageResource(R.drawable.avatar_default_80);
                } else {
                    // Rows with no head-icon URL get the default avatar; otherwise the image loads
                    // asynchronously at small avatar size.
                    BitmapUtils.loadImg4Url(MyClassHeadTeacherTransferActivity.this, viewHolder.portraitImageView,
                            url, ImageEnums.AVATAR_SMALL);
                }

                String realName = dto.getUser().getName();
                String childName = dto.getUser().getSubInfo();
                String searchName = !Validators.isEmpty(childName) ? realName + "(" + childName + ")" : realName;
                // The head-teacher badge uses the outer activity's headTeacherId, so it marks the
                // current head teacher even after that id has been handed over locally.
                if(headTeacherId != null && !headTeacherId.isEmpty() && headTeacherId.equals(dto.getUser().getUserId())){
                    viewHolder.headTeacherTag.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.headTeacherTag.setVisibility(View.GONE);
                }
                
                // The shown name is the remark name for the logged-in user, falling back to the
                // real name, without the child suffix used in the cache.
                viewHolder.nameText.setText(RemarkNameUtil.getShowName(loginedUserUserId, dto.getUser().getUserId(),
                        realName));

                // 绑定监听，不设置显示
                viewHolder.selectCheckBox.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View arg0) {
                    }
                });
            }
            // Measures how many milliseconds building this row took, for the debug log.
            long end = System.currentTimeMillis();
            LogUtils.debug(TAG, "好友列表:position." + position + "耗时:" + (end - begin) + "毫秒");
            return convertView;
        }

        /**
         * 设置新数据
         * 
         * @param lists
         */
        public void notifyDataSetChanged(List<BaseMenuDto> lists) {
            // Swaps in a new list for rendering only; onItemClick still reads the activity's own
            // list, so both must be kept the same.
            this.baseMenuDtoList = lists;
            super.notifyDataSetChanged();
        }

        /**
         * 设置是否选中
         * 
         * @param ids
         * @param users
         */
        public void notifyDataSetChanged(ArrayList<String> ids, ArrayList<EtohUser> users) {
            // Stores the selection and triggers a redraw; drawItem does not read these fields.
            this.selectedIds = ids;
            this.selectedUserList = users;
            super.notifyDataSetChanged();
        }

        /**
         * 设置是否选中
         * 
         * @param ids
         * @param hasCheck
         */
        public void notifyDataSetChanged(ArrayList<String> ids, boolean hasCheck) {
            // A new hasCheck value takes effect on the redraw, showing or hiding every row's
            // checkbox.
            this.selectedIds = ids;
            this.hasCheck = hasCheck;
            super.notifyDataSetChanged();
        }

        public void setPhotoAreaLister(Callback2 photoAreaLister) {
            this.photoAreaLister = photoAreaLister;
        }

        public void setInitUser(ArrayList<String> initUser) {
            this.initUser = initUser;
        }

        /**
         * Groups the views looked up in drawItem; rebuilt per row since it is never stored as a
         * view tag.
         */
        private class ViewHolder {
            ImageView portraitImageView;
            ImageView headTeacherTag;
            TextView nameText;// 名称
            CheckBox selectCheckBox;
            View fullLine;
            View noFullLine;
        }

    }

}
