package cn.evvitra.ad.inland.base.adapter;

/*
 * Stand-in for the Evvitra (Menta) ad SDK; no registry serves it. Its mediation loads the network
 * adapters (such as the QiMing one) that subclass these bases; why a bid was lost.
 */
public enum EvvitraLossBiddingReason {
    LowPrice,
    OtherReason
}
