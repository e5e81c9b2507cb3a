/*
 * Holds the result of a reward claim: a device id and uuid, plus a nested block of title, content,
 * duration and button text, a jump link and a service name for showing the reward.
 */
package com.tg.data.http.entity;

public class ClaimRewardTaskBean {

    public long device_id;
    public String device_uuid;
    public RewardDisplayBean reward_display;
    public static  class RewardDisplayBean {
        public String uuid;
        public String title;
        public String content;
        public String duration_text;
        public String button_text;
        public String button_jump_url;
        public String service_name;
    }
}
