/*
 * Holds one service topic record as public fields and converts it to and from JSON with Gson.
 * parseJson reads a single object, parseJsonArrary reads a wrapper object carrying a count and a
 * result list, and parseJsonArrarys reads a bare JSON array. toJson and toString write the object
 * back out as the same text. Each call builds its own Gson instance, so no state is shared between
 * calls.
 */
package com.dalrotia.tata.libs.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ServiceTopic extends BaseUser {

    public Integer TopicId = 0;// 主题Id
    public Integer ServiceId = 0;// 服务Id
    public String Intro;// 主题简介
    public Integer Sort = 0;
    public Integer Attentions = 0;
    public Integer Fans = 0;
    public Integer FullHot = 0;// 完整热度
    public Long CreateTime = Long.valueOf(0);// 创建时间
    public Integer SubmitStuas = 0;// 提交审核状态
    public Integer ItemType = 0;// 回复项类型0-文本、1-声音、2-图片、3-视频
    public Integer Score = 0;
    public Integer Duration = 0;// 回复项：声音时长、图片宽度
    public String Title;// 服务名称
    /**
     * A whole number that the list adapters divide by 100 before showing it with two decimals.
     */
    public Integer Money;// 服务价格
    public String ServiceTag;// 服务标签，多个用,分割
    public String TimeText;// 提供的时间
    public String ServiceImage; // 主题图片
    public String TopicImage;
    public String Url = "";// 视频或音频的URL
    public Integer Type = 0;// 0 服务预约 ，1 运营服务号
    public Integer TemporaryId;
    public Integer SendStatus = 0;// 发送状态
    public Float Progress = 0f;// 上传大小进度
    public Integer TimeId = 0;
    public Integer Status = 0;// 审核状态

    public Integer CoverId = 0;// 上传封面的ID
    public int ServiceType = 0;// 服务形式 1视频唠嗑,2才艺,3约会
    public Integer IsFree = 0;// 是否开启免费:0 = 不开启,1 = 开启
    public Integer SuccessedCount;// 支付完成人数
    public String AuditReason;

    public static ServiceTopic parseJson(String jsonStr) {
        Gson gson = new Gson();
        ServiceTopic mTopic = gson.fromJson(jsonStr, ServiceTopic.class);
        return mTopic;
    }

    @Override
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    /**
     * Shape of a paged reply: the total goes in count and the rows in result, matched to JSON keys
     * of the same names.
     */
    public class ServiceTopics {
        public Integer count;
        public ArrayList<ServiceTopic> result;
    }

    public static ServiceTopics parseJsonArrary(String jsonStr) {
        Gson gson = new Gson();
        ServiceTopics bean = gson.fromJson(jsonStr, ServiceTopics.class);
        return bean;
    }

    /**
     * The anonymous TypeToken subclass keeps the element type at runtime, so Gson builds
     * ServiceTopic elements instead of generic maps.
     */
    public static ArrayList<ServiceTopic> parseJsonArrarys(String jsonStr) {
        Gson gson = new Gson();
        ArrayList<ServiceTopic> arrayList = gson.fromJson(jsonStr, new TypeToken<ArrayList<ServiceTopic>>() {
        }.getType());
        return arrayList;
    }
}
