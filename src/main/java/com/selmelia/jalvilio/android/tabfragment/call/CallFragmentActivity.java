/*
 * Activity base that joins a skin library to a fragment command channel. It installs a
 * SkinInflaterFactory before inflation, registers with SkinManager once resumed, re-applies the
 * skin and status bar colour on theme updates, and routes dynamically added views to the same
 * factory. After any setContentView it fills annotated fields by reflection: InjectView fields get
 * views found by id, and InjectParamThis fields get a new instance built with this activity as
 * Context. callFragment sends a command to a fragment found by tag and reports whether it was
 * handled, while callByFragment is the empty receiving end for fragment commands.
 */
package com.selmelia.jalvilio.android.tabfragment.call;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.LayoutInflaterCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectParamThis;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.jalvilio.android.util.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

import solid.ren.skinlibrary.IDynamicNewView;
import solid.ren.skinlibrary.ISkinUpdate;
import solid.ren.skinlibrary.SkinConfig;
import solid.ren.skinlibrary.attr.base.DynamicAttr;
import solid.ren.skinlibrary.loader.SkinInflaterFactory;
import solid.ren.skinlibrary.loader.SkinManager;
import solid.ren.skinlibrary.utils.SkinL;

public class CallFragmentActivity extends FragmentActivity implements ISkinUpdate, IDynamicNewView, CallByFragmentListener{

    private static final String TAG = CallFragmentActivity.class.getSimpleName();
    private SkinInflaterFactory mSkinInflaterFactory;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        mSkinInflaterFactory = new SkinInflaterFactory();
        // The factory is set before super.onCreate so views inflated afterwards pass through it
        // and their skinnable attributes are recorded.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), mSkinInflaterFactory);
        super.onCreate(savedInstanceState);
        changeStatusColor();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Registering in onResume and unregistering in onDestroy lets theme updates reach this
		// activity from its first resume until it is destroyed.
		SkinManager.getInstance().attach(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SkinManager.getInstance().detach(this);
		mSkinInflaterFactory.clean();
	}

	@Override
	public void onThemeUpdate() {
		SkinL.i(TAG, "onThemeUpdate");
		mSkinInflaterFactory.applySkin();
		changeStatusColor();
	}

	public SkinInflaterFactory getInflaterFactory() {
		return mSkinInflaterFactory;
	}

	public void changeStatusColor() {
		// 更改状态栏颜色
		if (SkinConfig.isCanChangeStatusColor()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// A primary dark colour of -1 leaves the status bar untouched.
				if (SkinManager.getInstance().getColorPrimaryDark() == -1) {
					return;
				}
				Window window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(SkinManager.getInstance().getColorPrimaryDark());
			}
		}
	}

	@Override
	public void dynamicAddView(View view, List<DynamicAttr> pDAttrs) {
		mSkinInflaterFactory.dynamicAddSkinEnableView(this, view, pDAttrs);
	}

	@Override
	public void dynamicAddView(View view, String attrName, int attrValueResId) {
		mSkinInflaterFactory.dynamicAddSkinEnableView(this, view, attrName, attrValueResId);
	}

	@Override
	public void dynamicAddFontView(TextView textView) {
		mSkinInflaterFactory.dynamicAddFontEnableView(textView);
	}

	public final void removeSkinView(View v) {
		mSkinInflaterFactory.removeSkinView(v);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Injection runs only after the content view is set, so findViewById can resolve the
		// InjectView ids.
		initAn();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initAn();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initAn();
	}
	
	private void initAn() {
		// getDeclaredFields on the runtime class covers only fields declared by the concrete
		// subclass, not those inherited from its parents.
		Field[] fields = this.getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			// view注解
			initInjectView(fields[i]);
			// InjectParamThis注解
			initInjectParamThis(fields[i]);
		}

	}
	
	private void initInjectView(Field field) {
		InjectView injectView = field.getAnnotation(InjectView.class);
		if (injectView != null) {
			try {
				View view = this.findViewById(injectView.value());
				// A missing id leaves the field at its previous value instead of nulling it; any
				// other failure is logged, not thrown.
				if (view != null) {
					field.setAccessible(true);
					field.set(this, view);
				}
			} catch (Exception e) {
				Log.e(TAG, "注解[InjectView]注入异常，原因：" + e.getMessage(), e);
			}
		}
	}
	
	private void initInjectParamThis(Field field) {
		InjectParamThis injectParamThis = field.getAnnotation(InjectParamThis.class);
		if (injectParamThis != null) {
			try {
				field.setAccessible(true);
				// getConstructor finds only a public constructor taking exactly one Context;
				// without one the field stays unset and the error is logged.
				Constructor<?> constructor = injectParamThis.value().getConstructor(Context.class);
				field.set(this, constructor.newInstance(this));
			} catch (Exception e) {
				Log.e(TAG, "注解[InjectParamThis]注入异常，原因：" + e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Returns the fragment's own answer when a fragment with this tag exists, for example false
	 * from a CallFragment that does not override callByActivity, and false when no fragment has
	 * the tag.
	 */
	protected boolean callFragment(String tag, int command, Object... objects) {
		boolean flag = true;
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		LogUtils.debug(TAG, "tag = "+tag+","+"command = "+command);
		if(fragment != null){
			// Fragments found by tag must implement CallByActivityListener, otherwise this cast
			// throws ClassCastException.
			CallByActivityListener callByActivityListener = (CallByActivityListener) fragment;
			flag = callByActivityListener.callByActivity(command, objects);
		}else{
			LogUtils.info(TAG,"没有这个Fragment."+tag + " command." + command);
			flag = false;
		}
		return flag;
	}

	/**
	 * Empty by default; subclasses override it to handle commands their fragments send through
	 * callActivity.
	 */
	@Override
	public void callByFragment(int command, Object... objects) {
	}
}
