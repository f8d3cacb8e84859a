package com.dalrotia.tata.libs.notification;

/**
 * 通知常量定义
 * 
 * 
 */
public class NotifiAction {

	// 首页
	public static final String MAIN_ACTION = "mainAction";
	/**
	 * Opens the main screen with request extras; Url is the request MainActivity posts.
	 */
	public static final String REQUST_ACTION = "RequstAction";
	//通知类型，直接打开用户详情界面
	public static final String PERSON_ACTION = "PersonAction";
	//通知类型，直接打开支付界面
	public static final String PAY_ACTION = "PayAction";
	//关注了我的那个通知
	public static final String ATTENTION_ACTION = "attentionAction";
	//好友话题提醒
	public static final String FRIEND_TOPIC_ACTION = "friendTopicAction";
	//关注的人发新帖
	public static final String ATTENTION_TOPIC_ACTION = "attentionTopicAction";
	//打开网页
	public static final String WEB_ACTION = "WebAction";
	//红包提醒
	public static final String RED_PAPER_ACTION = "SendRedPaperAction";
	//打开红包详情
	public static final String RED_PAGER_DETAILS_ACTION = "RedPagerDetailsAction";
	/**
	 * Opens the screen for action.com.dalrotia.tata.main.brower.person with no extras.
	 */
	public static final String BROWER_PERSON_COUNT = "BrowerPersonCount";
}
