package com.selmelia.jalvilio.android.activity.mycircle;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.entity.BaseMenuDto;
import com.selmelia.jalvilio.android.entity.Contact;
import com.selmelia.jalvilio.android.entity.SplitMenuDto;
import com.selmelia.jalvilio.android.model.FriendModel;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.PermissionManager;
import com.selmelia.jalvilio.android.util.PingYinUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机通讯录
 */
@SuppressLint("UseSparseArrays")
public class ContactsActivity extends BaseActivity {

	@InjectView(R.id.contactListView) private ListView contactListView; // 联系人列表
	@InjectView(R.id.empty_view) private View emptyView;
	@InjectView(R.id.returnBtn) private RelativeLayout returnBtn;
	@InjectView(R.id.rightBtn2) private Button rightBtn;
	@InjectView(R.id.title) private TextView title;
	
    public static final String ISCLASSSHARE = "is_class_share";
    private boolean isClassShare = false;
	private String classInviteCode, className;
	private String circleSequence, circleName;
	private String shareTips = "";
	private Map<Integer, String> selectMap = new HashMap<Integer, String>();
	private List<BaseMenuDto> contactsList = new ArrayList<BaseMenuDto>();
	private ContactAdapter	contactAdapter;

	boolean isPermissionOK = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_pick);
        isClassShare = getIntent().getBooleanExtra(ISCLASSSHARE, false);
        // Contacts are read only after permission; otherwise init runs later from onGranted.
        isPermissionOK = PermissionManager.contactsPermission(this);
        if (isPermissionOK) {
            init();
        }
    }

    @Override
    public void onGranted() {
        super.onGranted();
        init();
    }

    private void init() {
        initData();
        initTitle();
        initContact();
    }

    private void initData(){
		// 得到ContentResolver对象
		ContentResolver cr = getContentResolver();
		// 取得电话本中开始一项的光标
		Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
		// The cursor is not checked for null, so a failed query stops here.
		while (cursor.moveToNext()) {
			// 取得联系人名字
			int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			// 取得电话号码
			int numberFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			String phoneNumber = cursor.getString(numberFieldColumnIndex);
			String phoneName = cursor.getString(nameFieldColumnIndex);

			Contact info = new Contact(phoneName,phoneNumber);
			info.setPinYin(PingYinUtil.getFullPingYin(info.getPhoneName()));
			info.setFirstLetter(info.getPinYin());
			contactsList.add(info);
		}
		// Sorting can insert SplitMenuDto header rows between Contact rows, which getView renders
		// separately.
		contactsList = new FriendModel().sortByFirstLetterList(contactsList);
		Intent intent = getIntent();
		if(intent != null){
		    //classshare
		    if(isClassShare){
		        className = intent.getStringExtra("name");
		        classInviteCode = intent.getStringExtra("sequence");
		        // Without a name or code shareTips stays empty and the SMS opens with no body; the
		        // cursor is still closed on this path.
		        if(Validators.isEmpty(className) || Validators.isEmpty(classInviteCode)) { // 可能会存在拿不到班级名称和号码
		            cursor.close();
		            return;
		        }
		        shareTips= "收发家校信息不要钱了！您需要下载使用"+AreaPackageConfig.getCurrentEnum().getNameValue()+"，输入["+className+"]的班级号["+classInviteCode+"]，申请加入["+className+"]，成功加入后即可畅享免费家校信息，还能查看课程表、成绩单！了解更多 http://app.example";
		    }else{
		        circleName = intent.getStringExtra("name");
		        circleSequence = intent.getStringExtra("sequence");
		        if(Validators.isEmpty(circleName) || Validators.isEmpty(circleSequence)) {
		            cursor.close();
		            return;
		        }
		        shareTips = "嗨！我刚刚在"+AreaPackageConfig.getCurrentEnum().getNameValue()+"加入了圈子["+ circleName +"]，您需要下载使用"+AreaPackageConfig.getCurrentEnum().getNameValue()+"，输入圈号["+ circleSequence +"]，加入圈子，找兴趣相投的朋友。了解更多http://app.example";
		    }
		}
		cursor.close();
    }

    private void initTitle(){
		  returnBtn.setVisibility(View.VISIBLE);
		  returnBtn.setOnClickListener(new View.OnClickListener() {
		      
		      public void onClick(View view) {
		          finish();
		      }
		  });
		  
		  title.setText("手机通讯录");
		  
		  
		  rightBtn.setVisibility(View.VISIBLE);
		  rightBtn.setText("邀请(" + 0+")");
		  rightBtn.setOnClickListener(new View.OnClickListener() {
              
              public void onClick(View view) {
                  if(selectMap.isEmpty()){
                      ToastUtils.displayTextShort(ContactsActivity.this, "请选择要发送短信的好友");
                  }else{
                      StringBuilder phoneSbuilder = new StringBuilder();
                      
                      for (Map.Entry<Integer, String> entry : selectMap.entrySet()) {
                          phoneSbuilder.append(entry.getValue()+";");
                      }
                      // Numbers are joined with ';' and the trailing separator is cut, e.g.
                      // "111;222;" becomes "111;222".
                      String phoneString = phoneSbuilder.substring(0, phoneSbuilder.length()-1);
                      Uri uri = Uri.parse("smsto:"+phoneString);
                      Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                      // sms_body is set only when share text was built in initData.
                      if (!Validators.isEmpty(shareTips)){
                          intent.putExtra("sms_body", shareTips);
                      }
                      startActivity(intent);
              }
              }
          });
	}
	
	private void initContact(){
		contactAdapter = new ContactAdapter(this,contactsList);
		contactListView.setAdapter(contactAdapter);
		contactListView.setEmptyView(emptyView);
	}
	
	public static class ViewHolder{
		CheckBox selectCheckBox;
		TextView name;
		RelativeLayout itemLayout;
	}

	public class ContactAdapter extends BaseAdapter{

		private Context context;
		private List<BaseMenuDto> contactList;

		public ContactAdapter(Context context,List<BaseMenuDto> list){
			this.context = context;
			this.contactList = list;
		}

		@Override
		public int getCount() {
			return contactList == null ? 0 : contactList.size();
		}

		@Override
		public Object getItem(int position) {
			return contactList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final BaseMenuDto dto = contactList.get(position);

			if(dto instanceof Contact){
				final Contact contact = (Contact)dto;
				final ViewHolder holder;
				holder = new ViewHolder();
				// A fresh view is inflated every time, so convertView recycling is not used and no
				// checkbox state carries over between rows.
				convertView = LayoutInflater.from(context).inflate(R.layout.contact_pick_item,null);
				holder.selectCheckBox = (CheckBox)convertView.findViewById(R.id.selectCheckBox);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.itemLayout);
	    	
				holder.name.setText(contact.getPhoneName());

    			// Selection is keyed by list position, which points at the right contact only
    			// because the list is not changed after sorting.
    			if(selectMap.containsKey(position)){
    				holder.selectCheckBox.setChecked(true);
    			}else{
    				holder.selectCheckBox.setChecked(false);
    			}

				holder.itemLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						holder.selectCheckBox.toggle();
						boolean isSelect = holder.selectCheckBox.isChecked();
						if(isSelect){
							// A position maps to one number, so selecting again overwrites rather
							// than duplicates and the invite count stays exact.
							selectMap.put(position ,contact.getPhoneNumber());
						}else{
							if(selectMap.containsKey(position)){
								selectMap.remove(position);
							}
						}
						rightBtn.setText("邀请(" + String.valueOf(selectMap.size())+")");	
						}
				 });
					
			}else if(dto instanceof SplitMenuDto){
				convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_split,null);
				SplitMenuDto splitMenuDto = (SplitMenuDto)dto;
				TextView textView = (TextView)convertView;
				textView.setText(splitMenuDto.getName());
			}
			return convertView;
		}

	}	
	
}
