package com.pribefen.android.core.reward;

/*
 * Stand-in for the YF (pribefen) ad SDK, which no registry serves. What the reward server confirmed.
 */
public class YFRewardServerCallBackInf {
    public boolean rewardVerify;
    public String rewardName = "";
    public int rewardAmount;
}
