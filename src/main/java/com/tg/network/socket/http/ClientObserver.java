/*
 * Adapts an RxJava Observer of BaseBean responses into simpler callbacks: a response with ok equal
 * to 1 goes to onSuccess with its data, any other response goes to onResponseError with its code
 * and message, and a thrown error becomes a text for onOtherError. onFinish runs after onError or
 * onComplete, so subclasses can put cleanup there. Subclasses must implement onSuccess and may
 * override the other hooks, which by default only log.
 */
package com.tg.network.socket.http;

import android.net.ParseException;
import android.text.TextUtils;

import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.PreferenceUtil;
import com.tg.appcommon.android.StringUtils;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.BaseBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

import retrofit2.HttpException;

public abstract class ClientObserver<T> implements Observer<BaseBean<T>> {

    private final static String TAG = "ClientObserver";
    private static final int RESPONSE_OK = 1;

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(BaseBean<T> t) {
        // A null response is dropped silently: neither onSuccess nor onResponseError runs.
        if(t != null) {
            if(t.getOk() == RESPONSE_OK) {
                onSuccess(t.getData());
            } else {
                onResponseError(t.getCode(), t.getMsg());
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        String exception = exceptionHandler(e);
        // onOtherError runs before onFinish, so a subclass sees the error text before any cleanup.
        onOtherError(exception);
        onFinish();
    }

    @Override
    public void onComplete() {
        onFinish();
    }

    protected abstract void onSuccess(T t);

    //服务器返回的结果不成功时回调
    protected void onResponseError(int errorCode, String errorInfo) {
        TGLog.d(TAG, "errorCode = " + errorCode + ", errorInfo" + errorInfo);
    }

    //断开连接的时候回调
    protected void onOtherError(String error) {
        TGLog.e(TAG, "error = " + error);
    }

    protected void onFinish() {
        TGLog.d(TAG, "onFinish");
    }

    private String exceptionHandler(Throwable e) {
        String localInfo = "";
        // Chinese texts are set only when the app language is Chinese; otherwise localInfo stays
        // empty and the last line falls back to the exception's localized message.
        if (e instanceof UnknownHostException
                || e instanceof ConnectException) {
            if(LanguageUtils.isZh(TGApplicationBase.getApplication())) {
                localInfo = "网络不可用";
            }
            TGLog.matTrackCustomKVEvent(TGApplicationBase.getApplication(), "net_status", e.getMessage());
        } else if (e instanceof SocketTimeoutException) {
            if(LanguageUtils.isZh(TGApplicationBase.getApplication())) {
                localInfo = "请求网络超时";
            }
            TGLog.matTrackCustomKVEvent(TGApplicationBase.getApplication(), "net_status", e.getMessage());
        } else if (e instanceof HttpException ) {
            HttpException httpException = (HttpException) e;
            // Every HTTP error except 401 also asks the hub for host info, passing the saved
            // pre_sever_url value URL-encoded.
            if(httpException.code() != 401) {
                String sever_url_encode = PreferenceUtil.getString(TGApplicationBase.getApplication(), "pre_sever_url");
                TGHttp.getHubInfo("api", StringUtils.toURLEncoded(sever_url_encode));
            }
            // Outside Chinese the text is the HTTP status message; an empty one still falls back
            // to getLocalizedMessage at the end.
            localInfo = convertStatusCode((HttpException) e);
        } else if(e instanceof JSONException
                || e instanceof ParseException){
            if(LanguageUtils.isZh(TGApplicationBase.getApplication())) {
                localInfo = "数据解析错误";
            }
            TGLog.matTrackCustomKVEvent(TGApplicationBase.getApplication(), "data_error", e.getMessage());
        }

        return TextUtils.isEmpty(localInfo)?e.getLocalizedMessage():localInfo;
    }

    private String convertStatusCode(HttpException httpException) {
        String msg;
        // 401 is tested before the 4xx range, so it triggers the login-status change with value 2
        // instead of the generic client-error text.
        if(httpException.code() == 401) {
            TGApplicationBase.getInstance().onLoginStatusChange(2);
            if(LanguageUtils.isZh(TGApplicationBase.getApplication())) {
                msg = "需要登陆";
            }else {
                msg = httpException.message();
            }
        }else if(httpException.code() >=500 && httpException.code() < 600) {
            if(LanguageUtils.isZh(TGApplicationBase.getApplication())) {
                msg = "服务器处理请求出错";
            }else {
                msg = httpException.message();
            }
        }else if(httpException.code() >=400 && httpException.code() < 500) {
            if(LanguageUtils.isZh(TGApplicationBase.getApplication())) {
                msg = "服务器无法处理请求";
            }else {
                msg = httpException.message();
            }
        }else if(httpException.code() >=300 && httpException.code() < 400) {
            if(LanguageUtils.isZh(TGApplicationBase.getApplication())) {
                msg = "请求被重定向到其他页面";
            }else {
                msg = httpException.message();
            }
        }else {
            msg = httpException.message();
        }
        return msg;
    }
}
