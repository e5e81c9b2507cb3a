package cn.evvitra.ad.inland.base.bid;

/*
 * Stand-in for the Evvitra (Menta) ad SDK; no registry serves it. Its mediation loads the network
 * adapters (such as the QiMing one) that subclass these bases; the action listener of reward video ads.
 */
public interface EvvitraBiddingActionRewardListener extends EvvitraBiddingActionListener {
}
