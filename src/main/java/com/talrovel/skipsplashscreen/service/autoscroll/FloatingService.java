package com.talrovel.skipsplashscreen.service.autoscroll;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.SPUtils;
import com.talrovel.skipsplashscreen.LogUtil;
import com.talrovel.skipsplashscreen.R;
import com.talrovel.skipsplashscreen.ToastUtil;
import com.talrovel.skipsplashscreen.screen.MainActivity;
import com.talrovel.skipsplashscreen.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Overlay service with a draggable control panel. It sends scroll commands as local broadcasts and
 * lets the user pick two screen points, which are saved to preferences.
 */
public class FloatingService extends Service {

    private WindowManager windowManager;
    private View view;

    /**
     * When true, touches on the overlay record scroll points. When false, touches drag the window.
     */
    private boolean isAddPointMode = false;

    //添加的坐标
    private List<Point> scrollPoints = new ArrayList<Point>();
    //添加的坐标的圆圈
    private List<TextView> scrollPointTextView = new ArrayList<TextView>();

    private WindowManager.LayoutParams layoutParams;
    private Button btnControl, btnClose, btnConfirm;
    private FrameLayout llRootContainer;
    private TextView tvWaitTime, tvCountDown;
    /**
     * Wait time in seconds. The minus button keeps it at 1 or more.
     */
    private int waitTime = 10;
    private boolean isAutoScroll = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showFloatingWindow();
        registerBroadcast();
        return super.onStartCommand(intent, flags, startId);
    }

    private void registerBroadcast() {
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("stop_scroll_refresh");
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, intentFilter);
    }

    private void showFloatingWindow() {

        // The flag is set before the permission check, so it is true even when no window gets
        // shown.
        MainActivity.isStart = true;

        // Below API 23, or without overlay permission, nothing is added and windowManager stays
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {

                //获取WindowManager
                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                //设置LayoutParams(全局变量）相关参数
                layoutParams = new WindowManager.LayoutParams();

                // API 26 and later only accept TYPE_APPLICATION_OVERLAY for app overlays. Older
                // versions use TYPE_SYSTEM_ALERT.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }

                layoutParams.format = PixelFormat.RGBA_8888;
                // NOT_FOCUSABLE leaves key input with the app behind the overlay. NOT_TOUCH_MODAL
                // lets touches outside the window reach that app.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.x = 300;
                layoutParams.y = 300;

                // 悬浮窗展示的布局
                view = LayoutInflater.from(this).inflate(R.layout.layout_flow_window, null);
                //开始结束
                btnControl = view.findViewById(R.id.btn_start_scroll);
                btnControl.setOnClickListener(v -> {
                    switchAutoScroll();
                });

                //关闭
                btnClose = view.findViewById(R.id.btn_close_floating);
                btnClose.setOnClickListener(v -> {
                    stopAutoScroll();
                    closeFloatingService();
                });

                //+1
                view.findViewById(R.id.ib_plus).setOnClickListener(v -> {
                    plusWaitJumpTime();
                });
                //-1
                view.findViewById(R.id.ib_minus).setOnClickListener(v -> {
                    minusWaitJumpTime();
                });

                //倒计时时间
                tvWaitTime = view.findViewById(R.id.tv_waittime);

                // 把拖动事件添加到自定义view
                view.setOnTouchListener(new FloatingOnTouchListener());

                tvCountDown = view.findViewById(R.id.tv_countdown);
                //方向
                CheckBox checkBox = view.findViewById(R.id.cb_up);
                // The direction is read only here, when the window is built. Later toggles are
                // saved but not applied to this window.
                boolean isScrollUp = SharedPreferencesUtil.Companion.getSPInstance(getApplicationContext()).getBooleanByFalse("is_scroll_up");
                LogUtil.Companion.i(isScrollUp + "");
                checkBox.setChecked(isScrollUp);
                checkBox.setOnCheckedChangeListener((v, isChecked) -> {
                    ToastUtil.Companion.showToast("请关闭自动滚动，再打开!", getApplicationContext());
                    SharedPreferencesUtil.Companion.getSPInstance(getApplicationContext()).putBoolean("is_scroll_up", checkBox.isChecked());
                });
                //配置区
                LinearLayout llConfigs = view.findViewById(R.id.ll_configs_container);
                //显示隐藏配置区
                CheckBox cbShow = view.findViewById(R.id.cb_show);
                cbShow.setText("隐藏");
                cbShow.setChecked(true);
                cbShow.setOnCheckedChangeListener((v, isChecked) -> {
                    if (isChecked) {
                        llConfigs.setVisibility(View.VISIBLE);
                        cbShow.setText("隐藏");
                    } else {
                        cbShow.setText("显示");
                        llConfigs.setVisibility(View.GONE);
                    }
                });

                //确定
                btnConfirm = view.findViewById(R.id.btn_confirm);
                btnConfirm.setVisibility(View.GONE);
                btnConfirm.setOnClickListener(v -> {
                    // Only the first two points are stored. Each is saved as an "x-y" string under
                    // p1 and p2.
                    if (scrollPoints.size() < 2) {
                        ToastUtil.Companion.showToast("请添加2个点", getApplicationContext());
                    } else {

                        Map<String, String> map = new HashMap<>();
                        Point point1 = scrollPoints.get(0);
                        Point point2 = scrollPoints.get(1);
                        map.put("p1", point1.x + "-" + point1.y);
                        map.put("p2", point2.x + "-" + point2.y);
                        JSONObject jsonObject = new JSONObject(map);
                        SPUtils.getInstance().put("scroll_points", jsonObject.toString());

                        // Restores the small, draggable layout used outside add-point mode.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                        } else {
                            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                        }
                        layoutParams.format = PixelFormat.RGBA_8888;
                        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        layoutParams.x = 300;
                        layoutParams.y = 300;
                        windowManager.updateViewLayout(view, layoutParams);
                        isAddPointMode = false;
                        btnConfirm.setVisibility(View.GONE);
                        btnControl.setVisibility(View.VISIBLE);
                        btnClose.setVisibility(View.VISIBLE);
                        // Unchecking cbShow runs its listener, which hides the config area.
                        cbShow.setChecked(false);

                    }
                });

                //添加滚动点
                llRootContainer = view.findViewById(R.id.ll_root_container);
                LinearLayout llContentContainer = view.findViewById(R.id.ll_content_container);
                CheckBox cbCustomPoint = view.findViewById(R.id.cb_custom_point);
                // Checked: the overlay goes full screen so a tap anywhere can become a point.
                // Unchecked: compact mode returns and every picked point is discarded.
                cbCustomPoint.setOnCheckedChangeListener((v, isChecked) -> {
                    if (isChecked) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                        } else {
                            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                        }
                        layoutParams.format = PixelFormat.RGBA_8888;
                        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                        //全屏
                        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                        windowManager.updateViewLayout(view, layoutParams);
                        isAddPointMode = true;
                        btnControl.setVisibility(View.GONE);
                        btnClose.setVisibility(View.GONE);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                        } else {
                            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                        }
                        layoutParams.format = PixelFormat.RGBA_8888;
                        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        layoutParams.x = 300;
                        layoutParams.y = 300;
                        windowManager.updateViewLayout(view, layoutParams);
                        isAddPointMode = false;

                        // The circles are removed from the layout before both lists are cleared,
                        // so views and points stay paired.
                        for (int i = 0; i < scrollPointTextView.size(); i++) {
                            llRootContainer.removeView(scrollPointTextView.get(i));
                        }
                        scrollPoints.clear();
                        scrollPointTextView.clear();

                        btnConfirm.setVisibility(View.GONE);
                        btnControl.setVisibility(View.VISIBLE);
                        btnClose.setVisibility(View.VISIBLE);
                    }
                });

                // The window is added only after all listeners are set and the layout params are
                // complete.
                windowManager.addView(view, layoutParams);
            }
        }
    }

    private void switchAutoScroll() {
        // The state flips first. The button label then names the next action.
        isAutoScroll = !isAutoScroll;
        if (isAutoScroll) {
            btnControl.setText("暂停滑动");
            openAutoScroll();
        } else {
            btnControl.setText("开启滑动");
            pauseAutoScroll();
        }
    }

    private void pauseAutoScroll() {
        LogUtil.Companion.i("pause auto scroll");

        Intent intent = new Intent("pause_scroll");
        LocalBroadcastManager.getInstance(FloatingService.this).sendBroadcast(intent);
    }

    private void plusWaitJumpTime() {
        // There is no upper limit.
        waitTime++;
        tvWaitTime.setText("" + waitTime);
        sendWaitTime(waitTime);

    }

    private void minusWaitJumpTime() {
        waitTime--;
        // At the floor, the value stays at 1 and no broadcast is sent, because nothing changed.
        if (waitTime < 1) {
            waitTime = 1;
            ToastUtil.Companion.showToast("最少1秒", FloatingService.this);
        } else {
            sendWaitTime(waitTime);
        }

        tvWaitTime.setText("" + waitTime);
    }

    private void sendWaitTime(int time) {
        LogUtil.Companion.i("open auto scroll");

        Intent intent = new Intent("wait_time");
        //发送广播
        intent.putExtra("wait_time", time);
        LocalBroadcastManager.getInstance(FloatingService.this).sendBroadcast(intent);
    }

    private void closeFloatingService() {
        // The view is removed at once, before the service stops, so the overlay does not outlive
        // the service.
        windowManager.removeViewImmediate(view);
        FloatingService.this.stopSelf();
    }

    // 拖动监听类
    private class FloatingOnTouchListener implements View.OnTouchListener {
        private int x;
        private int y;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (!isAddPointMode) {
                moveContainer(event);
            } else {
                addScrollPoint(event);
            }
            // Returning false does not consume the event, so the view's own touch handling still
            // runs.
            return false;
        }

        private void moveContainer(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    LogUtil.Companion.i("touch flow view " + x + " # " + y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    // The delta is taken from the previous event, and x and y are then reset. For
                    // example, moving from 500 to 520 shifts the window by 20, not by the total
                    // since the finger went down.
                    int movedX = nowX - x;
                    int movedY = nowY - y;
                    x = nowX;
                    y = nowY;
                    layoutParams.x = layoutParams.x + movedX;
                    layoutParams.y = layoutParams.y + movedY;
                    // 调用更新
                    windowManager.updateViewLayout(view, layoutParams);
                    LogUtil.Companion.i("touch flow view " + x + " # " + y);
                    break;
                default:
                    break;
            }
        }

        private void addScrollPoint(MotionEvent event) {

            // A point is added only when the finger lifts, so one tap gives one point.
            if (event.getAction() == MotionEvent.ACTION_UP) {

                //以点击处为中心，圆圈宽高100
                x = (int) event.getRawX() - 50;
                y = (int) event.getRawY() - 50;

                // At most two points are kept. The oldest is dropped and the survivor is
                // relabelled "1", so the new point becomes "2".
                if (scrollPoints.size() >= 2) {
                    //移除最早的点
                    llRootContainer.removeView(scrollPointTextView.get(0));
                    scrollPointTextView.remove(0);
                    scrollPoints.remove(0);

                    TextView textView = scrollPointTextView.get(0);
                    textView.setText("1");
                }

                Point point = new Point((int) event.getRawX(), (int) event.getRawY());
                scrollPoints.add(point);
                LogUtil.Companion.w("add point:" + point.toString());

                TextView textView = addPointTextView(view.getContext(), x, y, "" + scrollPoints.size());
                // 把文本控件添加到布局里面去
                scrollPointTextView.add(textView);
                llRootContainer.addView(textView);
                // Confirm is offered only when exactly two points exist.
                if (scrollPoints.size() == 2) {
                    btnConfirm.setVisibility(View.VISIBLE);
                } else {
                    btnConfirm.setVisibility(View.GONE);
                }


            }

        }

        /**
         * Builds a 100×100 centred label at the given window coordinates, drawn with the point
         * background.
         */
        private TextView addPointTextView(Context context, int nowX, int nowY, String text) {
            TextView tv = new TextView(context);
            // 设置位置
            tv.setX(nowX);
            tv.setY(nowY);
            // 设置内容
            tv.setText(text);
            tv.setWidth(100);
            tv.setHeight(100);
            FrameLayout.LayoutParams par = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(par);
            tv.setBackgroundResource(R.drawable.bg_point_tv);
            return tv;
        }
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A stop request from outside toggles the state, exactly like pressing the control
            // button.
            if (intent.getAction().equals("stop_scroll_refresh")) {
                switchAutoScroll();
            }
        }
    };

    private void openAutoScroll() {
        LogUtil.Companion.i("open auto scroll");

        Intent intent = new Intent("auto_scroll");
        LocalBroadcastManager.getInstance(FloatingService.this).sendBroadcast(intent);

    }

    private void stopAutoScroll() {
        LogUtil.Companion.i("stop auto scroll");

        Intent intent = new Intent("stop_scroll");
        LocalBroadcastManager.getInstance(FloatingService.this).sendBroadcast(intent);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainActivity.isStart = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        // Stopped from outside, the overlay is still shown; the close button has removed it already.
        if (windowManager != null && view.isAttachedToWindow()) {
            windowManager.removeViewImmediate(view);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
