/*
 * Runs HTTP requests whose results arrive later on the main thread. It is not an AsyncTask.
 * execute shows the dialog and calls doHttpRequest on the calling thread. doHttpRequest checks the
 * network and URL, adds the ticket, and either sends the request through
 * OkHttpClientManager.postAsyn or first runs a forbidden-word check on a ThreadUtils worker. The
 * OkHttp callbacks turn the response into a Results through onResp and pass it to onPostExecute,
 * which posts callback, toast and dialog handling to the main looper. When a request is
 * dispatched, doHttpRequest returns null and execute's own onPostExecute call does nothing. In OA
 * mode the parameters are wrapped into one encoded remoteParam, and responses are decoded and read
 * with different keys.
 */
package com.selmelia.jalvilio.android.asynctask;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.helper.ApplicationConfigHelper;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.ForbiddenWordsHttpUtils;
import com.selmelia.jalvilio.android.util.HttpUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ProgressDialogUtils;
import com.selmelia.jalvilio.android.util.RemoteCallUtils;
import com.selmelia.jalvilio.android.util.ThreadUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.okHttp.OkHttpClientManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.Request;

import org.apache.commons.lang.StringUtils;

/**
 * 基础网络请求类
 */
public class BaseHttpTask {
    private static final String TAG = BaseHttpTask.class.getSimpleName();

    private final Context context;
    private boolean isShowProgressDialog = true;
    private AsyncTaskDataCallback asyncTaskDataCallback;
    private AsyncTaskSuccessCallback asyncTaskSuccessCallback;
    private AsyncTaskFailCallback asyncTaskFailCallback;

    /**
     * Bound to the main looper, so results coming from OkHttp or scheduler threads still reach
     * callbacks and the dialog on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private boolean cancelable = true;

    private String tip = "请稍候...";

    /**
     * When true, HttpUtils.addCommonParams adds entries to the outgoing map before anything else
     * happens.
     */
    private boolean needCommonParam = true;
    
	/**
	 * Switches the request format to encoded remoteParam, decodes responses, and reads
	 * result_status and result_str instead of success and message.
	 */
	private boolean isOaOffice = false;

    public BaseHttpTask(Context context, boolean isShowProgressDialog) {
        this.context = context;
        this.isShowProgressDialog = isShowProgressDialog;
    }

    public BaseHttpTask(Context context, boolean isShowProgressDialog, String tip) {
        this.context = context;
        this.isShowProgressDialog = isShowProgressDialog;
        this.tip = tip;
    }

    public BaseHttpTask(Context context, boolean isShowProgressDialog,boolean isOaOffice) {
        this.context = context;
        this.isShowProgressDialog = isShowProgressDialog;
        this.isOaOffice = isOaOffice;
    }


    private void doOkHttpAsyn(String httpUrl, Map<String, String> paramsMap) {
    	if(needCommonParam) {
			HttpUtils.addCommonParams(paramsMap);
    	}
    	try {
	    	// 日志中不输出 ticket
	    	Map<String, String> logParams = new HashMap<>(paramsMap);
	    	logParams.remove("ticket");
	    	final String params = getParams(logParams);
	    	final String fullUrl = httpUrl + "?" + params;
			LogUtils.debug(TAG, fullUrl);
			// Keys are collected first and removed in a second loop, because removing entries
			// while iterating entrySet would throw ConcurrentModificationException.
			Set<String> delKeys = new HashSet<>();
			for (Map.Entry<String, String> e : paramsMap.entrySet()) {
				if (Validators.isEmpty(e.getValue())) {
					delKeys.add(e.getKey());
				}
			}
			for (String key : delKeys) {
				paramsMap.remove(key);
			}

	    	// OA mode replaces the whole map with a single remoteParam entry, so the server
	    	// receives none of the plain keys.
	    	if(isOaOffice){
	    		paramsMap = dealWithOAParams(paramsMap);
				LogUtils.debug(TAG, "OA办公   " + httpUrl + "?" + getParams(paramsMap));
			}
			OkHttpClientManager.postAsyn(httpUrl, new OkHttpClientManager.ResultCallback<String>(){
				@Override
				public void onError(Request request, Exception e) {
					e.printStackTrace();
					LogUtils.error(TAG, "onError:" + e.getMessage());
					Results result = new Results(false, "请求错误", false);
					result.setFailure(true);
					onPostExecute(result);
				}
				@Override
				public void onResponse(String response) {
					// OA responses must be decoded before JSON parsing, or onResp would report a
					// data error.
					if(isOaOffice) {
						response = RemoteCallUtils.decode(response);
					}
					LogUtils.debug(TAG, "okHttpResp:" + response);
					Results result = onResp(response);
					onPostExecute(result);
				}
			}, paramsMap);
    	} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Expects params[0] as the ticket String, params[1] as the URL String and an optional
     * params[2] as a String map. Returns a failed Results only for early failures; returns null
     * once the request has been handed off.
     */
    private Results doHttpRequest(Params... params) {
        Results outcome, result = null;

		if(!ContextUtils.hasNetwork(context)){
			Results noNetworkResult = new Results(false, "网络不可用，请检查网络设置");
			outcome = noNetworkResult;
		} else {
			try {
				String ticket = (String) params[0].getObject();
				final String httpUrl = (String) params[1].getObject();
				if (Validators.isEmpty(httpUrl)) {
					result = new Results(false, "请求异常");
					outcome = result;
					return outcome;
				}

				final Map<String, String> paramsMap;
				// With only two Params a new empty map is used, so common params and the ticket
				// may be the only fields sent.
				if(params.length > 2) {
					paramsMap = (Map<String, String>) params[2].getObject();
				} else {
					paramsMap = new HashMap<String, String>();
				}
				// The ticket is added only when it is non-empty, so ticket-less calls send no
				// ticket key.
				if (!Validators.isEmpty(ticket)) {
					paramsMap.put("ticket", ticket);
				}

				//检测是否含有违禁词
				{
					// When needForbidden is "true", the words value is checked off-thread, and the
					// real request is sent only if that check succeeds. needForbidden and words
					// stay in the map and are sent too.
					String needForbidden = paramsMap.get("needForbidden");
					if ("true".equals(needForbidden)) {
						final String words = paramsMap.get("words");

						final Map<String, String> map = paramsMap;
						ThreadUtils.schedule(new Runnable() {
							@Override
							public void run() {
								LoginedUser loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo();
								Results results = ForbiddenWordsHttpUtils.queryForbiddenWords(context, loginedUser, words);
								if (!results.isSuccess()) {
									Results r;
									// A forbidden result gets a fixed sensitive-word message; any
									// other failure passes on the checker's own message.
									if (results.isForbidden()) {
										r = new Results(false, "文字中含有敏感词，不能发送");
									} else {
										r = new Results(false, results.getMessage());
									}
									onPostExecute(r);
								} else {
									doOkHttpAsyn(httpUrl, map);
								}
							}
						});
					} else {
						doOkHttpAsyn(httpUrl, paramsMap);
					}
				}
			} catch (Exception e) {
				result = new Results(false, "请求异常");
				e.printStackTrace();
			}
			// result is still null when dispatch succeeded, so the caller's onPostExecute(null) is
			// ignored.
			outcome = result;
		}
        return outcome;
    }

    /**
     * An empty body is a connection failure. Otherwise the success flag counts as success when it
     * is "1" or "true". Example: {"success":"1","message":"ok"} gives Results(true, "ok",
     * payload).
     */
    private Results onResp(String ret) {
        Results result;
        if(StringUtils.isEmpty(ret)){
            result = new Results(false, "连接服务器失败");
        }else {
            LogUtils.debug("debug.out", ret);
            try {
                JSONObject jSONObject = JSON.parseObject(ret);

				String isSuccess;
				if (isOaOffice) {
					isSuccess = jSONObject.getString("result_status");
				} else {
					isSuccess = jSONObject.getString("success");
				}

                if ("1".equals(isSuccess) || "true".equals(isSuccess)) {
                    Object o = null;
                    if (asyncTaskDataCallback != null) {
                        try {
                            // The data callback turns the JSON into the payload object. If it
                            // throws, the whole response is reported as a data error instead.
                            o = asyncTaskDataCallback.dataCallback(jSONObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return new Results(false, "服务器返回数据错误");
                        }
                    }
                    result = new Results(true, jSONObject.getString("message"), o);
                } else {
					String message = "";
					if (isOaOffice) {
						if (jSONObject.containsKey("result_str")) {
							message = jSONObject.getString("result_str");
						}
					} else {
						if (jSONObject.containsKey("message")) {
							message = jSONObject.getString("message");
						}
					}
                    // Failure keeps the raw response as payload and is marked with setWork(true).
                    // The message is empty when the key is missing.
                    result = new Results(false, message, ret);
                    result.setWork(true);
                }
            } catch (JSONException e) {
                LogUtils.error("error.out", e);
                e.printStackTrace();
                result = new Results(false, "服务器返回数据错误");
            }
        }
        return result;
    }

    /**
     * Returns on null, which is the normal case after a request has been handed off
     * asynchronously.
     */
    private void onPostExecute(final Results result) {
        if (result == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
		        if (result.isSuccess()) {
		            if (asyncTaskSuccessCallback != null) {
		                asyncTaskSuccessCallback.successCallback(result);
		            } else if(isShowProgressDialog && !Validators.isEmpty(result.getMessage())){
		                ToastUtils.displayTextShort(getContext(), result.getMessage());
		            }
		        } else {
		            if (asyncTaskFailCallback != null) {
		                asyncTaskFailCallback.failCallback(result);
                    } else if(isShowProgressDialog && !Validators.isEmpty(result.getMessage())){
		                ToastUtils.displayTextShort(getContext(), result.getMessage());
		            }
		        }
		
		        if (isShowProgressDialog) {
		            ProgressDialogUtils.instance(getContext()).dismiss(getContext());
		        }
            }
        });
    }

    /**
     * The dialog is shown before the request, using the cancelable flag. doHttpRequest runs
     * synchronously on this thread up to dispatch.
     */
    public void execute(Params... params) {
        if (isShowProgressDialog) {
            ProgressDialogUtils.instance(getContext()).show(tip, cancelable);
        }

        Results results = doHttpRequest(params);
        onPostExecute(results);
    }

    public void setAsyncTaskDataCallback(AsyncTaskDataCallback asyncTaskDataCallback) {
    	this.asyncTaskDataCallback = asyncTaskDataCallback;
    }

    public void setAsyncTaskFailCallback(AsyncTaskFailCallback asyncTaskFailCallback) {
        this.asyncTaskFailCallback = asyncTaskFailCallback;
    }

    public void setAsyncTaskSuccessCallback(AsyncTaskSuccessCallback asyncTaskSuccessCallback) {
        this.asyncTaskSuccessCallback = asyncTaskSuccessCallback;
    }

    public Context getContext() {
        return context;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setNeedCommonParam(boolean needCommonParam) {
        this.needCommonParam = needCommonParam;
    }

    /**
     * 对Map中的参数进行URLEncoder编码，并将之拼接成一个字符串
     * @param params 参数集合
     * @return 经过URLEncoder编码过的参数字符串
     * @throws UnsupportedEncodingException
     */
    private String getParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            String urlKey = e.getKey();
            String urlValue = e.getValue();
            if (!Validators.isEmpty(urlValue)) {
                sb.append(urlKey).append("=").append(URLEncoder.encode(urlValue, "UTF-8")).append("&");
            }
        }
        if(sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

	private Map<String, String> dealWithOAParams(Map<String, String> paramsMap) {
		String s = getOARequestJson(paramsMap);
		Map<String, String> params = new HashMap<>();
		params.put("remoteParam", s);
		return params;
	}

	/**
	 * Produces {"params":{...map...}} and passes it through RemoteCallUtils.encode. Other classes
	 * can call it because it is public and static.
	 */
	public static String getOARequestJson(Map<String, String> paramsMap) {
		JSONObject jsonParam = (JSONObject)JSONObject.toJSON(paramsMap);
		JSONObject json = new JSONObject();
		json.put("params", jsonParam);
		return RemoteCallUtils.encode(json.toString());
	}

	public void setOaOffice(boolean oaOffice) {
		isOaOffice = oaOffice;
	}
}
