/* Stand-in for the old WeChat open SDK (com.tencent.mm.sdk): a WeChat Pay request. */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The fields of a WeChat Pay order, as the merchant's server signed them.
 */
public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
