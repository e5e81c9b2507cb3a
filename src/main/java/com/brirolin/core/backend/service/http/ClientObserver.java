package com.brirolin.core.backend.service.http;

import com.brirolin.core.backend.service.auth.UnauthorizedDispatcher;
import com.brirolin.core.data.structure.Response;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.BaseBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * Unwraps BaseBean and Response answers: ok == 1 goes to onSuccess with the data, anything else to
 * onResponseError. Failures become text through the label transform the app installs, and
 * onFinish runs once the stream ends either way.
 */
public abstract class ClientObserver<T> implements Observer<Object> {

    private static final String TAG = "ClientObserver";
    private static final int RESPONSE_OK = 1;

    public interface HttpErrorLabelTransform {
        String transform(Throwable e);
    }

    private static volatile HttpErrorLabelTransform httpErrorLabelTransform;

    public static void setHttpErrorLabelTransform(HttpErrorLabelTransform transform) {
        httpErrorLabelTransform = transform;
    }

    /**
     * The user-facing text of a failure; without a transform it is the exception's own message.
     */
    public static String exceptionTransform(Throwable e) {
        HttpErrorLabelTransform transform = httpErrorLabelTransform;
        if (transform != null) {
            try {
                return transform.transform(e);
            } catch (Throwable t) {
                TGLog.i(TAG, "[exceptionTransform] " + t);
            }
        }
        String message = e.getLocalizedMessage();
        return message == null ? e.toString() : message;
    }

    /** The same text, for subclasses that handle onError themselves. */
    protected static String exceptionHandler(Throwable e) {
        return exceptionTransform(e);
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    /** Takes either envelope the API answers with: BaseBean, or the core Response. */
    @Override
    @SuppressWarnings("unchecked")
    public void onNext(Object item) {
        if (item instanceof BaseBean) {
            BaseBean<T> t = (BaseBean<T>) item;
            deliver(t.getOk(), t.getCode(), t.getMsg(), t.getData());
        } else if (item instanceof Response) {
            Response<T> r = (Response<T>) item;
            deliver(r.getOk() == null ? 0 : r.getOk(), r.getCode() == null ? 0 : r.getCode(),
                    r.getMsg(), r.getData());
        }
    }

    private void deliver(int ok, int code, String msg, T data) {
        if (ok == RESPONSE_OK) {
            onSuccess(data);
        } else {
            onResponseError(code, msg);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof HttpException && ((HttpException) e).code() == 401) {
            // An ended session, handed on as the core Http client hands on its 401s.
            UnauthorizedDispatcher.unauthorized(401, exceptionTransform(e));
        }
        onOtherError(exceptionTransform(e));
        onFinish();
    }

    @Override
    public void onComplete() {
        onFinish();
    }

    protected abstract void onSuccess(T t);

    protected void onResponseError(int errorCode, String errorInfo) {
        TGLog.d(TAG, "errorCode = " + errorCode + ", errorInfo = " + errorInfo);
    }

    protected void onOtherError(String error) {
        TGLog.e(TAG, "error = " + error);
    }

    protected void onFinish() {
    }
}
