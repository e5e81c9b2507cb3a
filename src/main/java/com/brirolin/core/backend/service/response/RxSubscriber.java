package com.brirolin.core.backend.service.response;

import io.reactivex.Observer;

/**
 * Splits RxResponse results into onResult and onFail; a stream error counts as a failure too.
 */
public abstract class RxSubscriber<T extends RxResponse<?>> implements Observer<T> {

    @Override
    public void onNext(T t) {
        if (t != null && t.isSuccess) {
            onResult(t);
        } else {
            onFail(t == null ? -1 : t.errorCode, t == null || t.errorMsg == null ? "" : t.errorMsg);
        }
    }

    @Override
    public void onError(Throwable e) {
        onFail(-1, e.getMessage() == null ? e.toString() : e.getMessage());
    }

    @Override
    public void onComplete() {
    }

    public abstract void onResult(T t);

    public abstract void onFail(int errorCode, String errorMessage);
}
