/*
 * Keeps one StateRecord per ad sid in a map, created on the first setState for that sid. isLoaded
 * compares the current state with 2. isFinished reports a flag that stays true once state 2 has
 * ever been set, even after a later change. removeState drops the record, so both queries return
 * false again.
 */
package com.ja.adx.qiming.internal;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 状态管理器
 * 单例模式，用于管理广告状态记录。
 */
public class StateManager {
  public Map states = new HashMap<>();

  /**
   * 获取 StateManager 的单例实例。
   *
   * @return StateManager 实例。
   */
  public static StateManager getInstance() {
    return StateManagerHolder.getInstance();
  }

  /**
   * 检查指定广告是否已加载。
   *
   * @param sid 广告的唯一标识符。
   * @return 广告是否已加载。
   */
  public boolean isLoaded(String sid) {
    // Null or empty sids are ignored by every method: queries return false and updates do nothing.
    if (TextUtils.isEmpty(sid)) {
      return false;
    }
    StateRecord stateRecord = (StateRecord) states.get(sid);
    if (stateRecord == null) {
      return false;
    }
    return stateRecord.getState() == 2;
  }


  public boolean isFinished(String sid) {
    if (TextUtils.isEmpty(sid)) {
      return false;
    }
    StateRecord stateRecord = (StateRecord) states.get(sid);
    if (stateRecord == null) {
      return false;
    }
    return stateRecord.isFinished();
  }

  public StateManager() {
  }

  /**
   * 单例模式持有者静态内部类
   */
  public static abstract class StateManagerHolder {
    /**
     * Created when the holder class is first used, which is the first getInstance call.
     */
    public static StateManager INSTANCE = new StateManager();

    public static StateManager getInstance() {
      return INSTANCE;
    }
  }

  /**
   * 设置指定广告的状态。
   *
   * @param sid   广告的唯一标识符。
   * @param state 要设置的广告状态。
   */
  public void setState(String sid, int state) {
    if (TextUtils.isEmpty(sid)) {
      return;
    }
    StateRecord stateRecord = (StateRecord) states.get(sid);
    if (stateRecord == null) {
      stateRecord = new StateRecord();
      states.put(sid, stateRecord);
    }
    stateRecord.setState(state);
  }

  /**
   * 移除指定广告的状态记录。
   *
   * @param sid 广告的唯一标识符。
   */
  public void removeState(String sid) {
    if (TextUtils.isEmpty(sid)) {
      return;
    }
    states.remove(sid);
  }
}
