// Stand-in for the Huawei Ads SDK (not served): the reward a reward ad grants.
package com.huawei.hms.ads.reward;

public interface Reward {
}
