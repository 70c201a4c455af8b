/*
 * Shows one image in a zoomable PhotoView and passes single taps to an optional listener.
 * newInstance stores the image path in the arguments. onCreate reads that path and the host
 * activity, onCreateView inflates the view and wires the tap handler, and onActivityCreated starts
 * the Glide load into imageView, so the view must already exist when loading begins.
 */
package com.selmelia.jalvilio.android.activity.album;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.photoview.PhotoView;
import com.selmelia.jalvilio.android.photoview.PhotoViewAttacher;

/**
 * 预览图片Fragment
 *
 */
public class PreviewImageFragment extends Fragment {
	private static final String IMAGE_URL = "image.url";

	private Activity context;
	private PhotoView imageView;

	private String imageUrl;

	// 实现单击效果
	public interface OnImageClickListener {
		void OnImageClick();
	}

	/**
	 * Not kept in the arguments; the pager adapter sets it after newInstance. While it is null,
	 * taps are ignored.
	 */
	private OnImageClickListener onImageClickListener;

	/**
	 * The path goes into the arguments so a recreated fragment can read it again in onCreate.
	 */
	public static PreviewImageFragment newInstance(String imageUrl) {
		final PreviewImageFragment f = new PreviewImageFragment();
		final Bundle args = new Bundle();
		args.putString(IMAGE_URL, imageUrl);
		f.setArguments(args);
		return f;
	}

	public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
		this.onImageClickListener = onImageClickListener;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getActivity();
		imageUrl = getArguments().getString(IMAGE_URL);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.viewimage_fragment, container, false);

		imageView = (PhotoView) v.findViewById(R.id.imageView);

		// 图片单击响应
		imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {

				if (onImageClickListener != null) {
					onImageClickListener.OnImageClick();
				}
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Requests a bitmap sized for a 480 by 800 target, shows the loading drawable until it
		// arrives and the error drawable on failure, and skips the fade-in; onResourceReady then
		// sets the bitmap on the PhotoView.
		Glide.with(context).load(imageUrl).asBitmap().placeholder(R.drawable.loading_square).dontAnimate()
				.error(R.drawable.icon_error).into(new SimpleTarget<Bitmap>(480, 800) {
					@Override
					public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
						imageView.setImageBitmap(resource);
					}
				});
	}
}
