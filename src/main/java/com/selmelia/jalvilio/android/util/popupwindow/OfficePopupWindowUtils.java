/*
 * Bottom dialogs with a cancel and an ok header, in one of two modes. List mode shows attribute
 * choices through PopupAttrChooseAdapter. Wheel mode shows a non-cyclic wheel over any list. Each
 * static method fills a new Builder, creates the dialog, sets the window to full width and content
 * height with a y offset of half the display height, and optionally shows it. The Builder
 * remembers the last confirmed choice, resultCode for the list and currentIndex for the wheel, so
 * cancel restores it. That memory lasts only as long as the caller keeps re-showing the same
 * returned dialog.
 */
package com.selmelia.jalvilio.android.util.popupwindow;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.android.lib.wheel.WheelView;
import com.selmelia.android.lib.wheel.adapter.WheelAdapter;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.adapter.officedoc.PopupAttrChooseAdapter;
import com.selmelia.jalvilio.android.util.DisplayUtils;

import java.util.List;

/**
 * 弹窗工具类
 */
public class OfficePopupWindowUtils {

  /**
   * 展示数据选择窗口
   */
  public static Dialog showAttrChoose(Context activity, final OnPopupItemClick cancelListeners, final OnPopupItemClick okListener,
      boolean isShow) {

    // A new Builder per call means the remembered choice starts at -1 each time this method runs.
    Builder builder = new Builder(activity);
    builder.setMode(Builder.LIST_MODE);
    builder.setCancelListener(cancelListeners);
    builder.setOkListener(okListener);
    Dialog dialog = builder.create();

    Window window = dialog.getWindow();
    window.setWindowAnimations(R.style.anim_popupwindow);
    WindowManager.LayoutParams wl = window.getAttributes();
    wl.width = WindowManager.LayoutParams.MATCH_PARENT;
    wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
    wl.x = 0;
    // The y offset is half the display height in pixels. For example, a 1920 px tall screen gives
    // 960.
    wl.y = DisplayUtils.getDisplayMetrics().heightPixels / 2;
    // Applies the edited attributes to the window.
    dialog.onWindowAttributesChanged(wl);
    dialog.setCanceledOnTouchOutside(true);
    // With isShow false, the dialog is returned unshown so the caller can show it later and keep
    // its remembered choice.
    if (isShow) {
      dialog.show();
    }
    return dialog;
  }

  /**
   * 展示滚轮选择窗口
   */
  public static Dialog showWheelChoose(Context activity, final OnPopupItemClick cancelListeners, final OnPopupItemClick okListener,
      List<?> wheelData, boolean isShow) {
    // wheelData must be non-null, because the adapter calls size, get and indexOf on it whenever
    // the wheel asks.
    Builder builder = new Builder(activity);
    builder.setMode(Builder.WHEEL_MODE);
    builder.setCancelListener(cancelListeners);
    builder.setOkListener(okListener);

    // Only the reference is stored, so the wheel reflects whatever the list holds when it reads
    // it.
    builder.setWheelData(wheelData);

    Dialog dialog = builder.create();

    Window window = dialog.getWindow();
    window.setWindowAnimations(R.style.anim_popupwindow);
    WindowManager.LayoutParams wl = window.getAttributes();
    wl.width = WindowManager.LayoutParams.MATCH_PARENT;
    wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
    wl.x = 0;
    wl.y = DisplayUtils.getDisplayMetrics().heightPixels / 2;
    dialog.onWindowAttributesChanged(wl);
    dialog.setCanceledOnTouchOutside(true);
    if (isShow) {
      dialog.show();
    }
    return dialog;
  }

  /**
   * 弹窗工具类
   */
  public static class Builder {
    private Context context;
    /**
     * Any other mode, including 0 when setMode is never called, inflates the wheel layout but
     * wires neither the ok nor the cancel handler.
     */
    public static final int LIST_MODE = 1;
    public static final int WHEEL_MODE = 2;
    private int mode;// 1 为list mode 2为wheel mode

    private OnPopupItemClick okListener;// 点击完成回调
    private OnPopupItemClick cancelListener;// 点击取消回调

    // list data
    private int resultCode = -1;//记忆-1表示初始化，没有点击确定按钮

    // wheel data
    private List<?> wheelData;
    /**
     * Starts at 0, so a cancel before any ok resets the wheel to its first item.
     */
    private int currentIndex;

    public Builder(Context context) {
      this.context = context;
    }

    public void setContext(Context context) {
      this.context = context;
    }

    /**
     * 1 为list mode 2为wheel mode
     */
    public void setMode(int mode) {
      this.mode = mode;
    }

    /**
     * wheel数据
     */
    public void setWheelData(List<?> wheelData) {
      this.wheelData = wheelData;
    }

    public void setCancelListener(OnPopupItemClick cancelListener) {
      this.cancelListener = cancelListener;
    }

    public void setOkListener(OnPopupItemClick okListener) {
      this.okListener = okListener;
    }

    /**
     * Inflates the layout for the mode, then finds the header's cancel and ok views. Both layouts
     * must contain popup_top_cancel and popup_top_ok. Next it wires the mode's handlers and routes
     * dialog cancel to the cancel view before setting the content.
     */
    public Dialog create() {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      final Dialog dialog = new Dialog(context, R.style.Dialog);
      // The wheel layout is the default, and only LIST_MODE switches it.
      int layoutResId = R.layout.office_popup_wheel_choose;
      if (mode == LIST_MODE) {
        layoutResId = R.layout.office_popup_add_step;
      }
      final View layout = inflater.inflate(layoutResId, null);

      final TextView cancelView = (TextView) layout.findViewById(R.id.popup_top_cancel);
      final TextView okView = (TextView) layout.findViewById(R.id.popup_top_ok);

      switch (mode) {
      case LIST_MODE:
        createListView(layout, okView, cancelView, dialog);
        break;
      case WHEEL_MODE:
        createWheelView(layout, okView, cancelView, dialog);
        break;
      default:
        break;
      }

      // Cancelling the dialog, such as touching outside or pressing back, runs the cancel handler.
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
          // performClick runs whichever cancel listener the mode installed. If no mode set one,
          // nothing runs.
          cancelView.performClick();
        }
      });

      dialog.setContentView(layout);
      return dialog;
    }

    private void createListView(final View layout, final TextView okView, final TextView cancelView, final Dialog dialog) {
      ListView listView = (ListView) layout.findViewById(R.id.add_step_attr_list);
      final PopupAttrChooseAdapter popupAttrChooseAdapter = new PopupAttrChooseAdapter(context);
      // Seeds the adapter with the last confirmed result, which is -1 before the first ok.
      popupAttrChooseAdapter.setCheckResult(resultCode);
      listView.setAdapter(popupAttrChooseAdapter);

      okView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (okListener != null) {
            // Reports the checked item, which is then stored as resultCode so a later cancel
            // restores this new choice.
            okListener.onClick(popupAttrChooseAdapter.getCheckResult(), -1);
          }
          resultCode = popupAttrChooseAdapter.getCheckResult();
          dialog.dismiss();

        }
      });

      cancelView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (cancelListener != null) {
            // Cancel always reports (0, -1), whatever is checked.
            cancelListener.onClick(0, -1);
          }
          // Puts the adapter back on the last confirmed item and drops unconfirmed taps. For
          // example, if 2 was confirmed and 4 was tapped, cancel shows 2 again.
          popupAttrChooseAdapter.notifyDataSetChanged(resultCode);
          dialog.dismiss();
        }
      });

    }

    private void createWheelView(final View layout, final TextView okView, final TextView cancelView, final Dialog dialog) {
      final WheelView wheelView = (WheelView) layout.findViewById(R.id.wheel_view);
      // Non-cyclic, so scrolling stops at the first and last items instead of wrapping.
      wheelView.setCyclic(false);
      wheelView.setAdapter(new WheelAdapter() {

        @Override
        public int getItemsCount() {
          return wheelData.size();
        }

        @Override
        public Object getItem(int index) {
          return wheelData.get(index);
        }

        @Override
        public int indexOf(Object object) {
          return wheelData.indexOf(object);
        }

      });
      okView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // Saved so a later cancel keeps this position instead of the old
          // one.
          currentIndex = wheelView.getCurrentItem();

          if (okListener != null) {
            // Wheel mode always sends checkIndex 0. For example, the third item reports (0, 2).
            okListener.onClick(0, wheelView.getCurrentItem());
          }
          dialog.dismiss();

        }
      });

      cancelView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (cancelListener != null) {
            cancelListener.onClick(0, -1);
          }
          // Moves the wheel back to the last confirmed index, so the dialog reopens on that item.
          wheelView.setCurrentItem(currentIndex);
          dialog.dismiss();
        }
      });

    }
  }

  /**
   * 点击事件回调
   */
  public interface OnPopupItemClick {
    /**
     * In list mode ok gives (checked item, -1), and in wheel mode ok gives (0, wheel index).
     * Cancel in either mode gives (0, -1).
     */
    public void onClick(int checkIndex, int wheelIndex);
  }

}
