package com.brirolin.core.backend.service.response;

import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.data.http.entity.BaseBean;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Turns a BaseBean stream into one RxResponse on the emitter; failures are emitted as a failed
 * response rather than an error, then the emitter completes.
 */
public class RxResponseTransform<T> implements Observer<BaseBean<T>> {
    private final ObservableEmitter<RxResponse<T>> emitter;

    public RxResponseTransform(ObservableEmitter<RxResponse<T>> emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onSubscribe(Disposable d) {
        emitter.setDisposable(d);
    }

    @Override
    public void onNext(BaseBean<T> bean) {
        if (emitter.isDisposed()) {
            return;
        }
        if (bean == null) {
            emitter.onNext(RxResponse.createFailed("empty response"));
        } else if (bean.getOk() == 1) {
            emitter.onNext(RxResponse.createSuccess(bean.getData()));
        } else {
            emitter.onNext(RxResponse.createFailed(bean.getCode(), bean.getMsg()));
        }
    }

    @Override
    public void onError(Throwable e) {
        if (emitter.isDisposed()) {
            return;
        }
        emitter.onNext(RxResponse.createFailed(ClientObserver.exceptionTransform(e)));
        emitter.onComplete();
    }

    @Override
    public void onComplete() {
        if (!emitter.isDisposed()) {
            emitter.onComplete();
        }
    }
}
