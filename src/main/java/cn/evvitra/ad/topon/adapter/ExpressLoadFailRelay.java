/*
 * Forwards an error from the express native loader to the adapter's notifyATLoadFail and passes
 * the code and message through unchanged.
 */
package cn.evvitra.ad.topon.adapter;

/**
 * 将模板原生广告的加载失败转交给适配器
 */
public final class ExpressLoadFailRelay implements ErrorCallback {

    public final EvvitraTopOnNativeAdapter adapter;

    public ExpressLoadFailRelay(EvvitraTopOnNativeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onError(String code, String message) {
        adapter.notifyATLoadFail(code, message);
    }
}
