package cn.evvitra.ad.topon.adapter;

/**
 * 加载模板原生广告：与自渲染相同的请求，广告视图由 SDK 渲染。
 */
public class ExpressNativeLoader extends StandardNativeLoader {
    @Override
    public boolean isExpress() {
        return true;
    }
}
