/*
 * Starts a WeChat SDK payment from order fields the caller supplies and passes the result code on
 * to a callback. startWXPay stores the callback and sends a PayReq. onResp, called later with the
 * SDK's error code, sends 0 to onSuccess and any other code to onFailed. There is one shared
 * instance, so each new payment replaces the stored callback.
 */
package com.selmelia.jalvilio.android.util.weixin;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.selmelia.jalvilio.android.entity.WXPayEntity;

public class WXPay {
    private static WXPay mWXPay;
    private WXPayResultCallBack wXPayResultCallBack;

    public interface WXPayResultCallBack {
        public void onSuccess();

        public void onFailed(int errCode);
    }

    private WXPay() {
    };

    public static WXPay getInstance() {
        if (mWXPay == null) {
            synchronized (WXPay.class) {
                mWXPay = new WXPay();
            }
        }
        return mWXPay;
    }

    /**
     * Returns false without storing the callback when the entity is null. Otherwise it returns the
     * boolean from sendReq, and the payment outcome arrives later through onResp.
     */
    public boolean startWXPay(Context context, WXPayEntity wxPayEntity, WXPayResultCallBack wxPayResultCallBack) {
        if (wxPayEntity == null)
            return false;
        this.wXPayResultCallBack = wxPayResultCallBack;
        String appId = wxPayEntity.getAppId();
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, null);
        // The app id is registered with the SDK before the request is sent.
        wxapi.registerApp(appId);
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = wxPayEntity.getPartnerId();
        request.prepayId = wxPayEntity.getPrepayId();
        request.packageValue = wxPayEntity.getPackageValue();
        request.nonceStr = wxPayEntity.getNonceStr();
        // The numeric timestamp is sent as its decimal string.
        request.timeStamp = String.valueOf(wxPayEntity.getTimeStamp());
        request.sign = wxPayEntity.getSign();
        return wxapi.sendReq(request);
    }

    public void onResp(int errCode) {
        // Does nothing when no callback is stored, for example before any startWXPay call.
        if (this.wXPayResultCallBack != null) {
            if(errCode == 0)
                this.wXPayResultCallBack.onSuccess();
            else
                this.wXPayResultCallBack.onFailed(errCode);
        }
    }
}
