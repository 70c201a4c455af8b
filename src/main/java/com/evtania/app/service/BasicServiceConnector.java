package com.evtania.app.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * 实现此接口可连接服务.
 */
public interface BasicServiceConnector {

    /**
     * 服务的链接状态.
     */
    enum Status {

        /**
         * 开始绑定服务, 等待回调.
         */
        BINDING,
        /**
         * 服务已经绑定, 可以发送消息给本地服务.
         */
        ATTACHED,
        /**
         * 服务已经绑定, 无需重复调用 connect();.
         */
        BOUND_IGNORE,
        /**
         * 解除绑定进行中.
         */
        UNBINDING,
        /**
         * 已经断开连接, 可以重新调用 connect() 重连.
         */
        DISCONNECTED,
        /**
         * 服务崩溃, 没有断开服务就丢失连接.
         */
        CRASHED;

        /**
         * 返回状态的中文字符形式.
         *
         * @param status 状态量
         * @return 状态的字符串
         */
        public static String asString(Status status) {
            // Chinese display text for each state, for logs or UI.
            String statusString;
            switch (status) {
                case BINDING:
                    statusString = "绑定中";
                    break;
                case ATTACHED:
                    statusString = "绑定完成";
                    break;
                case BOUND_IGNORE:
                    statusString = "已绑定";
                    break;
                case UNBINDING:
                    statusString = "正在解除绑定";
                    break;
                case DISCONNECTED:
                    statusString = "已断开";
                    break;
                case CRASHED:
                    statusString = "已崩溃";
                    break;
                // Reached for no current constant; a null status throws before the switch.
                default:
                    statusString = "未知";
                    break;
            }
            return statusString;
        }
    }

    /**
     * @return true if service is bound.
     */
    boolean isBound();

    /**
     * 返回绑定时的 {@link Intent} 中的 Action.
     *
     * @return action 字符串
     */
    String getAction();

    /**
     * 启动服务并关联到当前 Context
     */
    void connect();

    /**
     * 断开服务的连接
     */
    void disconnect();

    /**
     * 返回粘附的服务链接.
     *
     * @return 粘附的 {@link ServiceConnection}
     */
    ServiceConnection getServiceConnection();

    /**
     * 粘附服务前被调用.
     * 可以在此时添加初始化需要的 Extra 等值.
     *
     * @param intent 粘附服务用的 Intent.
     */
    void beforeConnect(Intent intent);

    /**
     * 执行 connect() 后, 粘附服务成功后回调.
     *
     * @param className 服务的 ComponentName.
     * @param service   返回的 Binder 对象
     */
    void onConnectionEstablished(ComponentName className, IBinder service);

    /**
     * 执行 disconnect() 时被调用.
     */
    void onConnectionClosed();

    /**
     * 服务崩溃或不可达时被调用.
     */
    void onConnectionCrashed();

    /**
     * 连接失败时被调用.
     *
     * @param intent 无法绑定的 Intent.
     */
    void connectionFailed(Intent intent);
}
