/*
 * Shows a swipeable full-screen pager of images and lets the user toggle each one in or out of the
 * shared selection map TempAlbumResource.mTempAlbumImageMap, with an optional cap on the count.
 * With no bucket id, the pager shows a copy of the current selection sorted by selectedTime;
 * otherwise it shows the images of one bucket. The page-change listener keeps currentPosition, the
 * "n/total" indicator and the checkbox drawable in step. The toggle listener edits the map and
 * then calls initCount to refresh the done button. The return and done buttons both finish with
 * RESULT_OK, setting an "isComplete" extra to false or true, and tapping an image slides the
 * header and footer out or back.
 */
package com.selmelia.jalvilio.android.activity.album;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.ioc.ViewUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.helper.AlbumHelper;
import com.selmelia.jalvilio.android.helper.ImageBucket;
import com.selmelia.jalvilio.android.helper.ImageItem;
import com.selmelia.jalvilio.android.view.HackyViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class PreviewImageActivity extends FragmentActivity {
	private static final String STATE_POSITION = "STATE_POSITION";
	private static final String CURRENT_POSITION = "CURRENT_POSITION";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_BUCKET_ID = "bucket_id";

	public static final String PARAM_LIMITSELECT = "param.limitselect"; // 传进来的参数，可选图的上限

	/**
	 * Null or empty means "preview the current selection" instead of a bucket.
	 */
	private String bucketId = "";

	private int limitSelect = -1; // 最多可选择的图片张数的上限

	private List<ImageItem> imageList = new ArrayList<ImageItem>();

	@InjectView(R.id.selectBtn)
	private Button selectBtn = null;
	@InjectView(R.id.select_text)
	private TextView selectText = null;
	@InjectView(R.id.select_pic)
	private RelativeLayout selectPic = null;

	@InjectView(R.id.pager)
	private HackyViewPager viewPager = null;

	@InjectView(R.id.returnBtn)
	private ImageButton returnBtn = null;
	@InjectView(R.id.rightBtn)
	private TextView rightBtn = null;
	@InjectView(R.id.indicator)
	private TextView indicator = null; // 显示 第几个/共多少个

	@InjectView(R.id.frameHead)
	private RelativeLayout frameHead = null;
	@InjectView(R.id.select_layout)
	private RelativeLayout selectLayout = null;

	private int pagerPosition; // 初始进入查看图片是第几个

	private int currentPosition = 0; // 当前界面滑动到第几个
	/**
	 * Flipped on every image tap; it picks whether hideTitle or showTitle runs next.
	 */
	private boolean isShowTitle = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(R.layout.preview_image_pager, null);
		setContentView(view);
		ViewUtils.inject(this, view);

		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0); // 查看内图第多少个开始查看
		bucketId = getIntent().getStringExtra(EXTRA_BUCKET_ID);
		limitSelect = getIntent().getIntExtra(PARAM_LIMITSELECT, -1);
		// Set to the launch index so the toggle and done buttons act on the first image shown even
		// before any page change.
		currentPosition = pagerPosition;

		if (Validators.isEmpty(bucketId)) {
			imageList.clear();
			imageList.addAll(TempAlbumResource.mTempAlbumImageMap.values());
			// The list is copied out of the map, so deselecting here leaves the image visible in
			// the pager. Ascending order puts the earliest selection first, e.g. times 200 and 100
			// give the order 100, 200; the explicit comparisons avoid casting a long difference to
			// int.
			Collections.sort(imageList, new Comparator<ImageItem>() {

				@Override
				public int compare(ImageItem lhs, ImageItem rhs) {
					return (lhs.selectedTime > rhs.selectedTime) ? 1 : (lhs.selectedTime < rhs.selectedTime) ? -1
							: 0;
				}
			});
		} else {// 开取所某一个文件夹内的图片
			Map<String, ImageBucket> dataMap = AlbumHelper.getHelper().getImagesBucketMapSortByDatemodify(
					false);
			List<ImageItem> allImageList = AlbumHelper.getHelper().getImageItemListSortByDatemodify(false);

			// A pseudo-bucket keyed "bucke.all" holds every image, so a caller may pass that id to
			// page through all images; any other id must be present in dataMap or the lookup below
			// yields null.
			ImageBucket all = new ImageBucket();
			all.bucketId = "bucke.all";
			all.bucketName = "所有图片";
			all.imageList = allImageList;

			// put replaces any existing entry under the same key.
			dataMap.put("bucke.all", all);
			imageList.clear();
			imageList.addAll(dataMap.get(bucketId).imageList);
		}

		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("isComplete", false);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pressing done with nothing selected selects the image on screen, so the caller
				// never receives an empty selection.
				if (TempAlbumResource.mTempAlbumImageMap.size() == 0) {
					// 说明只是点击了完成，但是没有选中图片，默认选中就是这张图
					ImageItem imageItem = imageList.get(currentPosition);
					TempAlbumResource.mTempAlbumImageMap.put(imageItem.imageId, imageItem);
				}
				Intent intent = new Intent();
				intent.putExtra("isComplete", true);
				setResult(RESULT_OK, intent);
				finish();

			}
		});

		// The adapter holds the same list instance as imageList, so the pager and the toggle index
		// the same items.
		viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), imageList));
		// The indicator is 1-based: starting at index 0 of 5 images passes 1 and 5 to the format
		// string.
		indicator.setText(getString(R.string.viewpager_indicator, pagerPosition + 1, viewPager.getAdapter()
				.getCount()));
		// 更新下标
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Both toggle handlers read currentPosition, so it must be updated before anything
				// else. containsValue compares against the map's values with equals, scanning them
				// all.
				currentPosition = position;

				indicator.setText(getString(R.string.viewpager_indicator, position + 1, viewPager.getAdapter()
						.getCount()));
				// 检查是否有已经被添加
				if (TempAlbumResource.mTempAlbumImageMap.containsValue(imageList.get(position))) {
					selectBtn.setBackgroundResource(R.drawable.checkbox_sel);
				} else {
					selectBtn.setBackgroundResource(R.drawable.checkbox);
				}
			}
		});

		// Restored positions take priority over the intent extras, so a rotated screen reopens on
		// the page last viewed.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);

			currentPosition = savedInstanceState.getInt(CURRENT_POSITION);
		}

		// The checkbox for the first page is set just below from pagerPosition.
		viewPager.setCurrentItem(pagerPosition);
		// Keeps three pages on each side of the current one attached.
		viewPager.setOffscreenPageLimit(3);

		// 初始化的时候，判断选中
		if (TempAlbumResource.mTempAlbumImageMap.containsValue(imageList.get(pagerPosition))) {
			selectBtn.setBackgroundResource(R.drawable.checkbox_sel);
		} else {
			selectBtn.setBackgroundResource(R.drawable.checkbox);
		}

		// One listener serves the picture area, the checkbox and its label. An image already in
		// the map is removed; otherwise a limit of -1 adds it freely, and with a limit the add is
		// refused with a toast once the map holds that many, e.g. limit 3 with 3 selected. The
		// limited branch also stamps selectedTime, which drives the ascending sort used when
		// previewing the selection.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageItem imageItem = imageList.get(currentPosition);

				if (TempAlbumResource.mTempAlbumImageMap.containsValue(imageItem)) {
					selectBtn.setBackgroundResource(R.drawable.checkbox);
					TempAlbumResource.mTempAlbumImageMap.remove(imageItem.imageId);
				} else {
					if (-1 == limitSelect) {
						selectBtn.setBackgroundResource(R.drawable.checkbox_sel);
						TempAlbumResource.mTempAlbumImageMap.put(imageItem.imageId, imageItem);
					} else {
						if (TempAlbumResource.mTempAlbumImageMap.size() >= limitSelect) {

							ToastUtils.displayTextShort(PreviewImageActivity.this, "你最多只能选择" + limitSelect
									+ "张照片");
						} else {
							selectBtn.setBackgroundResource(R.drawable.checkbox_sel);
							imageItem.selectedTime = System.currentTimeMillis();
							TempAlbumResource.mTempAlbumImageMap.put(imageItem.imageId, imageItem);
						}
					}
				}

				// Refreshes the done-button count after every toggle, whether the image was added,
				// removed or refused.
				initCount();
			}
		};
		selectPic.setOnClickListener(listener);
		selectBtn.setOnClickListener(listener);
		selectText.setOnClickListener(listener);

		initCount();

	}

	@Override
	public void onBackPressed() {
		// The return button's handler sets the isComplete=false result and calls finish before the
		// default back handling runs.
		returnBtn.performClick();

		super.onBackPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These two keys are read back in onCreate; the pager's own index is saved under
		// STATE_POSITION.
		outState.putInt(STATE_POSITION, viewPager.getCurrentItem());
		outState.putInt(CURRENT_POSITION, currentPosition);
	}

	// 更新“完成”按钮上的已选数量
	private void initCount() {
		rightBtn.setEnabled(true);
		// With nothing selected the text is plain "完成"; 2 selected gives "完成 (2)" when unlimited,
		// or "完成 (2/9)" with a limit of 9.
		int currentSelected = TempAlbumResource.mTempAlbumImageMap.size();
		if (currentSelected > 0) {
			if (-1 == limitSelect) {
				rightBtn.setText("完成 (" + currentSelected + ")");
			} else {
				rightBtn.setText("完成 (" + currentSelected + "/" + limitSelect + ")"); // 已完成(k/N)
			}
		} else {
			rightBtn.setText("完成");
		}
	}

	/**
	 * Builds one PreviewImageFragment per position from the image's path and hands it a tap
	 * callback that flips isShowTitle and animates the header and footer accordingly.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		public List<ImageItem> fileList;

		public ImagePagerAdapter(FragmentManager fm, List<ImageItem> fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages.
			return fileList == null ? 0 : fileList.size();
		}

		@Override
		public Fragment getItem(int position) {
			String url = fileList.get(position).imagePath;
			PreviewImageFragment f = PreviewImageFragment.newInstance(url);
			f.setOnImageClickListener(new PreviewImageFragment.OnImageClickListener() {
				@Override
				public void OnImageClick() {
					isShowTitle = !isShowTitle;
					if (isShowTitle) {
						showTitle();
					} else {
						hideTitle();
					}
				}
			});

			return f;
		}
	}

	/**
	 * Sets immersive flags on the given decor view so the status and navigation bars are hidden
	 * while content is laid out under them.
	 */
	@SuppressLint("NewApi")
	public static void hideSystemUI(View mDecorView) {
		mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	@SuppressLint("NewApi")
	public static void showSystemUI(View mDecorView) {
		// Keeps the same layout flags as hideSystemUI but drops the hide flags, so the bars return
		// without the content shifting.
		mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

	private void hideTitle() {
		// Moves the header up by its own height and the footer down by its own height over 300 ms.
		// setFillAfter keeps both views at their end positions, and clearAnimation cancels a slide
		// that is still running, so rapid taps restart from a clean state.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f);
		animation.setFillAfter(true);
		animation.setDuration(300);
		animation.setInterpolator(new AccelerateInterpolator());

		Animation animation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f);
		animation2.setFillAfter(true);
		animation2.setDuration(300);
		animation2.setInterpolator(new AccelerateInterpolator());

		frameHead.clearAnimation();
		selectLayout.clearAnimation();
		frameHead.startAnimation(animation);
		selectLayout.startAnimation(animation2);
	}

	private void showTitle() {
		// Reverses hideTitle: the footer slides from one height below and the header from one
		// height above, back to their resting positions.
		Animation animation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		animation2.setFillAfter(true);
		animation2.setDuration(300);
		animation2.setInterpolator(new AccelerateInterpolator());

		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		animation.setFillAfter(true);
		animation.setDuration(300);
		animation.setInterpolator(new AccelerateInterpolator());

		frameHead.clearAnimation();
		selectLayout.clearAnimation();
		frameHead.startAnimation(animation);
		selectLayout.startAnimation(animation2);
	}
}
