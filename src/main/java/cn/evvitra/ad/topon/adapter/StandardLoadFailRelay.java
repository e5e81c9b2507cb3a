/*
 * Forwards an error from the standard native loader to the adapter's notifyATLoadFail and passes
 * the code and message through unchanged.
 */
package cn.evvitra.ad.topon.adapter;

/**
 * 将自渲染原生广告的加载失败转交给适配器
 */
public final class StandardLoadFailRelay implements ErrorCallback {

    public final EvvitraTopOnNativeAdapter adapter;

    public StandardLoadFailRelay(EvvitraTopOnNativeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onError(String code, String message) {
        adapter.notifyATLoadFail(code, message);
    }
}
