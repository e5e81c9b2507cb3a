package cn.evvitra.ad.topon.adapter;

public final class R {
}
