package com.brirolin.core.backend.service.http;

import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.BaseBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Unwraps BaseBean responses: ok == 1 goes to onSuccess with the data, anything else to
 * onResponseError. Failures become text through the label transform the app installs, and
 * onFinish runs once the stream ends either way.
 */
public abstract class ClientObserver<T> implements Observer<BaseBean<T>> {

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

    @Override
    public void onNext(BaseBean<T> t) {
        if (t == null) {
            return;
        }
        if (t.getOk() == RESPONSE_OK) {
            onSuccess(t.getData());
        } else {
            onResponseError(t.getCode(), t.getMsg());
        }
    }

    @Override
    public void onError(Throwable e) {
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
