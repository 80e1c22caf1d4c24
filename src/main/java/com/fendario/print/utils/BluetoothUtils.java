/*
 * Static helpers around the default BluetoothAdapter, plus two broadcast-driven flows that share
 * static state. startDiscovery registers the single BTBroadReceiver for found, started and
 * finished broadcasts and forwards them to the stored DiscoveryListener. The finished broadcast,
 * or cancelDiscoveryAndClear, unregisters that receiver and drops the listener.
 * openBluetooth(Context, StateChangeListener) enables the adapter and registers StateReceiver,
 * which reports ON or OFF and then unregisters itself. Each receiver keeps its Context only
 * through a WeakReference, and each flow has one listener slot, so a newer call replaces the older
 * listener.
 */
package com.fendario.print.utils;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.UUID;

//		安卓BluetoothAdapter 对象相关
//
//		BluetoothAdapter常用 尽可能的使用常量
// 		进行系列修改操作
//			enable() 不推荐使用的打开蓝牙方式 可能会出现问题所以推荐 使用startActivityForResult(new      Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));编译器会提示deprecation  打开蓝牙需要时间这里面并不等待所以就有可能出现BluetoothSocket 连接拿不到BluetoothDevice对象
//			disable() 不推荐使用的关闭蓝牙方式 可能会出现问题 所以也推荐使用intent 并重写onActivityResult()方法
//		进行查询修改操作
//			checkBluetoothAddress(String address) 判断MAC地址是否可用
//			cancelDiscovery() 取消搜索设备
//			getAddress() 返回蓝牙设施MAC地址
//			getBondedDevices() 返回被总设备返回一个Set<BluetoothDevice>集合
//			getName 获取蓝牙设施名字
//			getRemoteDevice(String address)通过MAC地址返回一个BluetoothDevice对象
//			getState() 检索本地蓝牙适配器当前状态
//			isEnabled() 检索蓝牙开启状态  可能有时候获得的值不准确   推荐使用
//			startDiscovery() 开始搜索蓝牙设备 推荐使用
//
//		ACTION 广播常量
//			ACTION_STATE_CHANGED 广播 蓝牙开启或关闭的状态
// 			ACTION_DISCOVERY_STARTED 蓝牙搜索开始
//			ACTION_DISCOVERY_FINISHED 蓝牙搜索结束广播
//

public class BluetoothUtils {

    /**
     * 通用uuid
     */
    public static UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Fetched anew on every call; it is null on hardware without Bluetooth, and each caller checks
     * for that.
     */
    private static BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * 蓝牙是否可用
     *
     * @return 返回是否可用
     */
    public static boolean isBluetoothEnabled() {
        // True whenever an adapter exists, even if Bluetooth is switched off; isEnable also checks
        // the on state.
        return getAdapter() != null;
    }

    //打开配置对话框
    public static void jumpToBluetoothSetting(Context activity) {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        activity.startActivity(intent);
    }

    /**
     * 容易阻塞 打开蓝牙 推荐使用 openBluetooth(Activity activity, int requestCode)
     *
     * @return 成功 不一定打开了蓝牙
     */
    public static boolean openBluetooth() {
        // Also returns false when Bluetooth is already on, so false alone does not mean failure.
        BluetoothAdapter adapter = getAdapter();
        if (adapter != null && !adapter.isEnabled()) {
            return adapter.enable();
        }
        return false;
    }

    /**
     * One slot read by StateReceiver; each openBluetooth(Context, listener) call that finds
     * Bluetooth off overwrites it.
     */
    private static StateChangeListener stateChangeListener;

    /**
     * 打开蓝牙 可推荐
     *
     * @param c 上下文
     */
    public static void openBluetooth(Context c, StateChangeListener s) {
        BluetoothAdapter adapter = getAdapter();
        // When Bluetooth is already on, nothing is registered or stored, so the listener is never
        // called.
        if (adapter != null && !adapter.isEnabled()) {
            adapter.enable();
            IntentFilter intent = new IntentFilter();
            intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            c.registerReceiver(stateReceiver, intent);
            // The weak reference stored here is the only route cancelStateListener and
            // StateReceiver have for unregistering.
            stateReceiver.setContext(c);
            stateChangeListener = s;
        }
    }

    //取消状态监听
    public static void cancelStateListener() {
        // Unregisters only while the context is still reachable; the stored listener is left in
        // place.
        Context c = stateReceiver.reference != null ? stateReceiver.reference.get() : null;
        if (c != null) {
            c.unregisterReceiver(stateReceiver);
            stateReceiver.reference.clear();
        }
    }

    public static int getBluetoothState() {
        BluetoothAdapter adapter = getAdapter();
        // Returns -1 without an adapter, otherwise one of the adapter's STATE_ constants.
        return adapter != null ? adapter.getState() : -1;
    }

    public static void openBluetooth(Activity activity, int requestCode) {
        Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The system prompt's answer comes back through the caller's onActivityResult under
        // requestCode.
        activity.startActivityForResult(i, requestCode);
    }

    public static void openBluetooth(Fragment activity, int requestCode) {
        Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(i, requestCode);
    }

    public static boolean isEnable() {
        BluetoothAdapter adapter = getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static Set<BluetoothDevice> getBondedDevices() {
        BluetoothAdapter adapter = getAdapter();
        // Returns null, not an empty set, when there is no adapter.
        return adapter != null ? adapter.getBondedDevices() : null;
    }

    /**
     * Unlike the other helpers this is an instance method, so it needs a BluetoothUtils object.
     */
    public boolean closeBluetooth() {
        BluetoothAdapter adapter = getAdapter();
        return adapter != null && adapter.disable();
    }

    /**
     * Non-null while a discovery session owns the receiver; every branch of BTBroadReceiver and
     * the cleanup in cancelDiscoveryAndClear test it.
     */
    private static DiscoveryListener listener;

    private static BTBroadReceiver receiver = new BTBroadReceiver();

    /**
     * Keeps onStart to one call per session; it is reset when a session starts and when it
     * finishes.
     */
    private static boolean isStrat = false;

    public static void startDiscovery(Context c, DiscoveryListener l) {
        BluetoothAdapter adapter = getAdapter();
        // If a scan is already running the call does nothing and l is not kept.
        if (adapter != null && !adapter.isDiscovering()) {
            listener = l;
            //设备可以搜索
            //注册广播
            IntentFilter intent = new IntentFilter();
            //注册当发现设备时
            intent.addAction(BluetoothDevice.ACTION_FOUND);
            //注册当搜索蓝牙开始时
            intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            //注册当蓝牙搜索结束时
            intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            // Registered before startDiscovery so the STARTED broadcast is not missed.
            c.registerReceiver(receiver, intent);
            receiver.setContext(c);
            adapter.startDiscovery();
            isStrat = false;
        }
    }

    public static BluetoothDevice getBluetoothDevice(String mac) {
        BluetoothAdapter adapter = getAdapter();
        // checkBluetoothAddress accepts only uppercase hex, so "aa:bb:cc:dd:ee:ff" would fail
        // without this; a null mac throws here.
        mac = mac.toUpperCase();
        return (adapter != null && BluetoothAdapter.checkBluetoothAddress(mac)) ?
                adapter.getRemoteDevice(mac) : null;
    }

    public static void cancelDiscovery() {
        BluetoothAdapter adapter = getAdapter();
        if (adapter != null) {
            // Receiver and listener stay registered, so the resulting FINISHED broadcast still
            // runs the normal cleanup.
            adapter.cancelDiscovery();
        }
    }

    //取消设备搜索 并 清空 接口 和 取消广播接收者
    public static void cancelDiscoveryAndClear() {
        BluetoothAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
        // Cleanup runs only while a session is active, which keeps it from unregistering a
        // receiver that is not registered.
        if (listener != null) {
            WeakReference<Context> reference = receiver.reference;
            if (reference != null) {
                Context c = reference.get();
                if (c != null) {
                    c.unregisterReceiver(receiver);
                    reference.clear();
                }
            }
            listener = null;
        }
    }

    public static boolean isDiscovering() {
        BluetoothAdapter adapter = getAdapter();
        return adapter != null && adapter.isDiscovering();
    }

    private static class BTBroadReceiver extends BroadcastReceiver {

        private WeakReference<Context> reference;

        public void setContext(Context c) {
            reference = new WeakReference<Context>(c);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action) && listener != null) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                listener.onDiscovery(device);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action) && listener != null) {
                // The listener hears about the finish before the receiver is torn down.
                listener.onFinish();
                if (reference != null) {
                    Context c = reference.get();
                    if (c != null) {
                        c.unregisterReceiver(this);
                        reference.clear();
                    }
                }
                listener = null;
                isStrat = false;
                // Clearing the reference makes a later cancelDiscoveryAndClear skip the
                // unregister.
                reference = null;
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action) && listener != null) {
                if (!isStrat) {
                    listener.onStart();
                }
                isStrat = true;
            }
        }

    }


    private static StateReceiver stateReceiver = new StateReceiver();

    private static class StateReceiver extends BroadcastReceiver {

        private WeakReference<Context> reference;

        public void setContext(Context c) {
            reference = new WeakReference<Context>(c);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (stateChangeListener == null) {
                return;
            }
            // Missing extras read as -1; TURNING_ON and TURNING_OFF match neither branch, so no
            // callback fires and the receiver stays registered.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if (state == BluetoothAdapter.STATE_ON) {
                stateChangeListener.state(true);
                // A collected context leaves the receiver registered, because get() then returns
                // null.
                Context c = reference.get();
                if (c != null) {
                    c.unregisterReceiver(this);
                    reference.clear();
                }
            } else if (state == BluetoothAdapter.STATE_OFF) {
                stateChangeListener.state(false);
                Context c = reference.get();
                if (c != null) {
                    c.unregisterReceiver(this);
                    reference.clear();
                }
            }
        }
    }

    public interface StateChangeListener {
        /**
         * 状态回调
         *
         * @param isOn true 打开 false 关闭
         */
        void state(boolean isOn);

    }

    /**
     * Callbacks arrive in the order onStart, any number of onDiscovery, then onFinish, after which
     * the listener is dropped.
     */
    public interface DiscoveryListener {
        /**
         * 蓝牙开始回掉
         */
        void onStart();

        /**
         * 蓝牙搜到
         *
         * @param device 搜到的设备
         */
        void onDiscovery(BluetoothDevice device);

        /**
         * 蓝牙搜索完成
         */
        void onFinish();
    }

}
