package cn.evvitra.ad.inland.base.adapter;

/*
 * Stand-in for the Evvitra (Menta) ad SDK that the Evvitra TopOn adapters wrap; no registry serves
 * it. Who won a bid.
 */
public enum EvvitraBidderSource {
    OtherReason
}
