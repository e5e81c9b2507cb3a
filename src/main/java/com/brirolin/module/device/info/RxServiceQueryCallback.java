package com.brirolin.module.device.info;

import com.brirolin.core.backend.service.response.RxResponse;
import com.tg.data.http.entity.BaseBean;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Hands the answer of an API request on to a service's emitter as one RxResponse, then completes
 * it: the payload when the answer is ok, its code and message otherwise, and the failure text
 * when the request itself fails.
 */
public class RxServiceQueryCallback<T> implements Observer<BaseBean<T>> {
    private final ObservableEmitter<RxResponse<T>> emitter;

    public RxServiceQueryCallback(ObservableEmitter<RxResponse<T>> emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(BaseBean<T> bean) {
        if (emitter.isDisposed()) {
            return;
        }
        if (bean != null && bean.getOk() == 1) {
            emitter.onNext(RxResponse.createSuccess(bean.getData()));
        } else if (bean != null) {
            emitter.onNext(RxResponse.<T>createFailed(bean.getCode(), bean.getMsg()));
        } else {
            emitter.onNext(RxResponse.<T>createFailed("empty response"));
        }
    }

    @Override
    public void onError(Throwable e) {
        if (!emitter.isDisposed()) {
            emitter.onNext(RxResponse.<T>createFailed(String.valueOf(e.getMessage())));
            emitter.onComplete();
        }
    }

    @Override
    public void onComplete() {
        if (!emitter.isDisposed()) {
            emitter.onComplete();
        }
    }
}
