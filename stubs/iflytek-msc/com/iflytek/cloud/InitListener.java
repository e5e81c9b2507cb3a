// Stand-in for iFlytek MSC's InitListener (com.iflytek.cloud, no public Maven coordinate).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
