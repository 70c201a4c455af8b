/*
 * Fetches the user's uploaded documents from the server into a paged list and lets the user pick
 * at most one to send back to the caller. getMyDoc(true) loads the first page and replaces the
 * list; the list's load listener calls getMyDoc(false), which asks for the page after the last
 * loaded document and appends it. Selection lives in three activity fields, selectedDocument,
 * documentChecked and latestSelected, which getView, the checkbox listener and clickListener
 * update together. Send returns selectedDocument as "doc" with RESULT_OK only when a document is
 * checked and has a file path, and finish closes with a slide-down animation.
 */
package com.selmelia.jalvilio.android.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.MyDocument;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.DocumentTypeEnums;
import com.selmelia.jalvilio.android.enums.EventTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.view.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: DocumentSelectActivity
 * @Description: 选择文档,可单选
 *
 */
public class DocumentSelectActivity extends BaseActivity
{

	@InjectView(R.id.leftBtn)
	private TextView returnBtn;
	
	@InjectView(R.id.title)
	private TextView title;
	
	@InjectView(R.id.rightBtn2)
	private Button rightBtn;
	
	@InjectView(R.id.docListView)
	private AutoListView docListView;
	
	@InjectView(R.id.searchLayout)
	private LinearLayout searchLayout;
	
	private List<MyDocument> myDocuments = new ArrayList<MyDocument>();
	private DocAdapter docAdapter;
	
	/**
	 * Starts as a non-null placeholder so getId() can be called on it in getView and the click
	 * handlers before any document is picked.
	 */
	private MyDocument selectedDocument = new MyDocument();
	/**
	 * Checkbox of the currently chosen row; unchecking it (by tapping the same row again) means
	 * nothing is selected even though selectedDocument keeps the old value, which is why Send
	 * checks documentChecked rather than selectedDocument.
	 */
	private CheckBox latestSelected;
	/** Whether selectedDocument is currently checked, kept apart from recycled row views. */
	private boolean documentChecked;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_document);
		searchLayout.setVisibility(View.GONE);
		
		docListView.setLoadFullText("");
		docListView.setNoDataHomeWorkImage("暂无文档");
		
		init();
	}
	
	/**
	 * @Title: init
	 * @Description: 初始化数据
	 * @param 
	 * @return void 
	 * @throws
	 */
	private void init(){
		title.setText("选择文档");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setText("取消");
		returnBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("发送");
		rightBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// documentChecked is false until the first pick and again after the chosen row is
				// unchecked.
				if(!documentChecked){
					ToastUtils.displayTextShort(DocumentSelectActivity.this, "请选择一个文档");
				}else{
					// A document with an empty file path is treated as deleted and is not
					// returned.
					if(Validators.isEmpty(selectedDocument.getFilePath())){
						ToastUtils.displayTextShort(DocumentSelectActivity.this, "该文档已删除");
					}else{
						Intent intent = new Intent();
						intent.putExtra("doc", selectedDocument);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		});
		
		docAdapter = new DocAdapter();
		docListView.setAdapter(docAdapter);
		
		docListView.setOnLoadListener(new AutoListView.OnLoadListener(){
			@Override
			public void onLoad() {
				getMyDoc(false);
			}
		});
		
		getMyDoc(true);
	}
	
	/**
	 * @Title: getMyDoc
	 * @Description: 提交服务器服务获取文档
	 * @param @param isFirst 
	 * @return void 
	 * @throws
	 */
	private void getMyDoc(final boolean isFirst){
		BaseHttpTask httpTask = new BaseHttpTask(this, false);
		httpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
		{
			@Override
			public void successCallback(Results result)
			{
				List<MyDocument> list = (List<MyDocument>)result.getObject();
				if(isFirst){
					// The first page replaces the list reference; the adapter reads myDocuments
					// through getCount and getView, so it sees the new list after
					// notifyDataSetChanged.
					myDocuments = list;
					docListView.setResultSize(list.size());
				}else{
					// Later pages are appended to the end, matching the salt sent for the last
					// loaded document.
					myDocuments.addAll(list);
					docListView.onLoadComplete();
					docListView.setResultSize(list.size());
					// An empty page means nothing older is left, so the load-more footer is
					// hidden.
					if(list.size() == 0){
						docListView.setHiddenFooter();
					}
				}
				docAdapter.notifyDataSetChanged();
				// After the first load the list scrolls back to its first row.
				if(isFirst && docAdapter.getCount() > 0){
					docListView.setSelection(0);
				}
			}
		});
		
		httpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
		{
			@Override
			public void failCallback(Results result)
			{
				// On failure the pending load is ended and a result size of 0 is reported with the
				// no-documents message; the footer is hidden only for page loads.
				docListView.onLoadComplete();
				docListView.setNoDataMessage("您还没有上传过文档\n请登录网页版上传文档");
				docListView.setResultSize(0);
				if(!isFirst){
					docListView.setHiddenFooter();
				}
			}
		});
		
		httpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
		{
			@Override
			public Object dataCallback(JSONObject jSONObject) throws JSONException
			{
				return JsonEntityUtils.getMyDocumentData(jSONObject);
			}
		});
		Params params = new Params(getLoginedUser().getTicket());
		Params params1 = new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/mydoc/docList.htm");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", getLoginedUser().getUserId());
		// Paging uses the creation time of the last loaded document as the cursor: if it was
		// created at t milliseconds, salt is sent as the string "t". With an empty list no salt is
		// sent.
		if(!isFirst){
			// Enum values are sent as strings by concatenating them with "".
			map.put("eventType", "" + EventTypeEnum.PAGE_UP.getValue());
			int size = myDocuments.size();
			if(size > 0){
				MyDocument doc = myDocuments.get(size - 1);
				map.put("salt", "" + doc.getCreationTime().getTime());
			}
		}else{
			map.put("eventType", "" + EventTypeEnum.PAGE_STATIC.getValue());
		}
		map.put("ticket", getLoginedUser().getTicket());
		Params params2 = new Params(map);
		httpTask.execute(params, params1, params2);
	}
	
	/**
	 * 添加触发的返回效果
	 */
	@Override
	public void finish()
	{
		super.finish();
		// Runs after super.finish so the closing transition uses no enter animation and slides
		// this screen out to the bottom.
		overridePendingTransition(0, R.anim.slide_out_to_bottom);
	}
	
	private class DocAdapter extends BaseAdapter{
		
		@Override
		public int getCount()
		{
			return myDocuments.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			// A recycled row already carries its ViewHolder in its tag, so the child views are
			// looked up only when a row is inflated.
			if(convertView != null){
				viewHolder = (ViewHolder) convertView.getTag();
			}else{
				convertView = LayoutInflater.from(DocumentSelectActivity.this).inflate(R.layout.listview_mydoc_item, null);
				viewHolder = new ViewHolder();
				viewHolder.fileImage = (ImageView) convertView.findViewById(R.id.documentTypeImage);
				viewHolder.fileName = (TextView) convertView.findViewById(R.id.documentName);
				viewHolder.fileSize = (TextView) convertView.findViewById(R.id.documentSize);
				viewHolder.fileDate = (TextView) convertView.findViewById(R.id.documentDate);
				viewHolder.checkArea = (FrameLayout) convertView.findViewById(R.id.checkArea);
				viewHolder.docSelect = (CheckBox) convertView.findViewById(R.id.docSelect);
				viewHolder.line = convertView.findViewById(R.id.documentLine);
				convertView.setTag(viewHolder);
			}
			final MyDocument myDocument = myDocuments.get(position);
			viewHolder.checkArea.setVisibility(View.VISIBLE);
			viewHolder.fileImage.setImageResource(DocumentTypeEnums.getTypeImage(myDocument.getFileType()));
			viewHolder.fileName.setText(myDocument.getFileName());
			viewHolder.fileSize.setText(myDocument.getFileSize());
			viewHolder.fileDate.setText(DateUtils.date2StringByMinute(myDocument.getCreationTime()));
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.line.getLayoutParams();
			// The last row's divider spans the full width; every other row's divider is indented
			// by dimen17_5dp.
			if (position == myDocuments.size() - 1)
			{
				layoutParams.leftMargin = 0;
			}
			else
			{
				layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.dimen17_5dp);
			}
			// Rows are recycled, so the checkbox state and latestSelected are rebound to the
			// document this row now shows.
			final CheckBox checkBox = viewHolder.docSelect;
			// Rows are matched to the selection by id, so each document must have a non-null id.
			boolean isSelectedDoc = myDocument.getId().equals(selectedDocument.getId());
			checkBox.setChecked(documentChecked && isSelectedDoc);
			if (isSelectedDoc)
			{
				latestSelected = checkBox;
			}
			else if (latestSelected == checkBox)
			{
				// Clears latestSelected when its checkbox now shows another document, so a later
				// pick does not uncheck the wrong row.
				latestSelected = null;
			}
			viewHolder.docSelect.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Tapping the checkbox of the already selected document only records the
					// checkbox's own toggle.
					if (!myDocument.getId().equals(selectedDocument.getId()))
					{
						// Unchecks the previously chosen row's box if that box is still bound to
						// the old selection.
						if(latestSelected != null){
							latestSelected.setChecked(false);
						}
						checkBox.setChecked(true);
						latestSelected = checkBox;
						selectedDocument = myDocument;
						documentChecked = true;
					}
					else
					{
						// A CheckBox toggles itself before its click listener runs, so isChecked
						// already holds the new state here.
						documentChecked = checkBox.isChecked();
					}
				}
			});
			// A tap on the row body does not toggle the checkbox, so clickListener toggles it by
			// hand.
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{	
					clickListener(myDocument,checkBox);
				}
			});
			return convertView;
		}
		
	}
	
	/**
	 * Applies a row tap to the shared selection state. Example: tapping row A checks it and makes
	 * it selected; tapping A again unchecks it and sets documentChecked false while
	 * selectedDocument stays A; tapping B then unchecks A's box, checks B and makes B the
	 * selection.
	 */
	private void clickListener(final MyDocument myDocument,final CheckBox checkBox){
		if(myDocument.getId().equals(selectedDocument.getId())){
			checkBox.setChecked(checkBox.isChecked() ? false : true);
			documentChecked = checkBox.isChecked();
		}else{
			documentChecked = true;
			if(latestSelected != null){
				latestSelected.setChecked(false);
			}
			checkBox.setChecked(true);
			latestSelected = checkBox;
			selectedDocument = myDocument;
		}
	}
	
	/**
	 * Holds one row's child views and is stored in the row's tag for reuse across recycling.
	 */
	private static class ViewHolder
	{
		ImageView fileImage ;				//文档类型图标
		TextView fileName;					//文档名称
		TextView fileSize;					//文档大小
		TextView fileDate;					//文档创建时间
		CheckBox docSelect;					//选择框
		FrameLayout checkArea;				//选择区域
		View line;							//单元分割线
	}
}
