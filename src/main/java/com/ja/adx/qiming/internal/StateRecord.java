package com.ja.adx.qiming.internal;

/**
 * 状态记录器
 * 用于记录广告业务流程中的状态变化信息。
 */
public class StateRecord {
  public int state = 1;  // 1表示初始状态
  public boolean finished;

  /**
   * 获取当前广告状态。
   * @return 当前状态。
   */
  public int getState() {
    return state;
  }

  /**
   * 判断广告是否已结束。
   * @return 是否已结束。
   */
  public boolean isFinished() {
    return finished;
  }

  /**
   * 设置当前广告状态。
   * 如果状态变为已加载，则标记业务流程为已结束。
   *
   * @param state 要设置的广告状态。
   */
  public void setState(int state) {
    this.state = state;

    // finished latches: once state 2 is seen it stays true even if the state changes later.
    if (!finished && state == 2) {
      finished = true;
    }
  }
}
