/*
 * Holds the app's HTTP API vocabulary as constants: relative endpoint paths, request field names
 * and the three greeting type codes. A path becomes a full URL by appending it to the configured
 * web server address, as the offline chat sync does with the latest-chatlogs path. Field names
 * serve as keys given to ApiParams.with. There is no state or logic, and every value is a
 * compile-time constant, so javac copies it into each reading class; a changed value reaches
 * callers only once they are recompiled.
 */
package com.dalrotia.tata.libs;

/**
 * Only constants, no instances or methods. Each API_ string starts with a slash and carries no
 * scheme or host, so the base it is appended to must supply both. The remaining strings are field
 * keys, which are case-sensitive and must match the names the server reads exactly.
 */
public class Api {

	/**
	 * 发送喜欢1 打招呼、2 紧紧拥抱 3 吻你
	 */
	public static final int TYPE_HI = 1;
	/**
	 * TYPE_HI, TYPE_HUG and TYPE_KISS give the consecutive codes 1, 2 and 3 listed in the comment
	 * above. Each must stay distinct so the three gestures can still be told apart once they are
	 * sent as plain numbers.
	 */
	public static final int TYPE_HUG = 2;
	public static final int TYPE_KISS = 3;
	/**
	 * 用户Id
	 */
	public static final String USER_ID = "userId";
	/**
	 * 用户Id数组
	 */
	public static final String ARRAY_USERIDS = "userIds";
	/**
	 * 发送对象Id
	 */
	public static final String TO_ID = "toId";
	/**
	 * 最近消息Id，可以根据Id的大小倒排序
	 */
	public static final String LOGID = "logId";
	/**
	 * 请求数据的起始位置、为0时去整个数据
	 */
	public static final String START_ID = "startId";
	/**
	 * 每页记录的行数
	 */
	public static final String PAGE_SIZE = "pageSize";
	/**
	 * 消息类型
	 */
	public static final String TYPE = "type";
	/**
	 * 消息内容
	 */
	public static final String MESSAGE = "message";
	/**
	 * 语音文件
	 */
	public static final String AUDIO_FILE = "audioFile";
	/**
	 * 图片文件
	 */
	public static final String PHOTO_FILE = "photoFile";
	/**
	 * 上传照片
	 */
	public static final String API_PHOTO_UPLOAD = "/api/photo/upload";
	/**
	 * 设置为头像
	 */
	public static final String API_PHOTO_UPLOAD_PHOTO_HEAD = "/api/photo/set_to_usericon";
	/**
	 * 请求更新图片URL
	 */
	public static final String API_PHOTO_REQUSET_UPDATE = "/api/photo/requestupdate";
	/**
	 * 删除照片
	 */
	public static final String API_PHOTO_DELETE = "/api/photo/delete";
	/**
	 * 上传照片的留言语音
	 */
	public static final String API_PHOTO_UPLOAD_PHOTO_AUDIO = "/api/photo/upload_photoaudio";
	/**
	 * 发送文本消息
	 */
	public static final String API_CHAT_SEND_MESSAGE = "/api/chat/send_message";
	/**
	 * 批量发送文本消息
	 */
	public static final String API_CHAT_BATCH_SEND_MESSAGE = "/api/chat/batch_send_message";
	/**
	 * 获取收到的聊天请求列表
	 */
	public static final String API_CHAT_LIST_RECEIVED_CHAT_REQUEST_MERGE = "/api/chat/list_received_chatrequestmerge";
	/**
	 * 获取已发送的聊天请求列表
	 */
	public static final String API_CHAT_LIST_SENT_CHAT_REQUSET = "/api/chat/list_sent_chatrequest";
	/**
	 * 获取语音留言列表
	 */
	public static final String API_CHAT_LIST_RECORD_AUDIO = "/api/chat/list_recordaudio";
	/**
	 * 发布语音留言
	 */
	public static final String API_CHAT_POST_RECORD_AUDIO = "/api/chat/post_recordaudio";
	/**
	 * 发送图片
	 */
	public static final String API_CHAT_SEND_PICTURE = "/api/chat/send_picture";
	/**
	 * 批量发送图片留言消息
	 */
	public static final String API_CHAT_BATCH_SEND_PICTURE = "/api/chat/batch_send_picture";
	/**
	 * 发送语音留言消息
	 */
	public static final String API_CHAT_SEND_VOICE = "/api/chat/send_voice";
	/**
	 * 批量发送语音留言消息
	 */
	public static final String API_CHAT_BATCH_SEND_VOICE = "/api/chat/batch_send_voice";
	/**
	 * 发送视频留言消息
	 */
	public static final String API_CHAT_SEND_VIDEO = "/api/chat/send_video";
	/**
	 * 批量发送视频留言消息
	 */
	public static final String API_CHAT_BATCH_SEND_VIDEO = "/api/chat/batch_send_video";
	/**
	 * 给用户发送礼物
	 */
	public static final String API_CHAT_SEND_REWARD = "/api/chat/send_reward";
	/**
	 * 批量给用户发送礼物
	 */
	public static final String API_CHAT_BATCH_SEND_REWARD = "/api/chat/batch_send_reward";
	/**
	 * 请求约会
	 */
	public static final String API_CHAT_PLEASE_HUG = "/api/chat/please_hug";
	/**
	 * 批量请求约会
	 */
	public static final String API_CHAT_BATCH_PLEASE_BUG = "/api/chat/batch_please_hug";
	/**
	 * 请求亲吻
	 */
	public static final String API_CHAT_PLEASE_KISS = "/api/chat/please_kiss";
	/**
	 * 批量请求接吻
	 */
	public static final String API_CHAT_BATCH_PLEASE_KISS = "/api/chat/batch_please_kiss";
	/**
	 * 获取用户对话主题
	 */
	public static final String API_CHAT_GET_DIALOGUE_TOPIC = "/api/chat/get_dialogue_topic";
	/**
	 * 获取最近消息列表
	 */
	public static final String API_CHAT_GET_LASTTEST_CHATLOGS = "/api/chat/get_lastest_chatlogs";
	/**
	 * Deletes the caller's own chat log. It shares the /api/chat prefix with the latest-chatlogs
	 * path above, which the offline sync posts to with userId, pageSize, startId and updatedTime.
	 */
	public static final String API_CHAT_DEL_MY_CHATLOG = "/api/chat/del_my_chatlog";
	/**
	 * 获取推荐用户
	 */
	public static final String API_USER_GET_RECOMMEND_USERS = "/api/user/get_recommend_users";
	/**
	 * 报告地理位置
	 */
	public static final String API_USER_REPORT_LOCATION = "/api/user/report_location";
	/**
	 * 获取附近的话题
	 */
	public static final String API_TOPIC_NEARBY = "/api/topic/list_nearby";
	/**
	 * 发布话题
	 */
	public static final String API_TOPIC_PUB = "/api/topic/pub";
	/**
	 * 发布视频话题
	 */
	public static final String API_TOPIC_PUB_VIDEO = "/api/topic/pub_video";
	/**
	 * 发布图片话题
	 */
	public static final String API_TOPIC_PUB_PIC = "/api/topic/pub_pic";
	/**
	 * 获取最新话题列表
	 */
	public static final String API_TOPIC_LIST = "/api/topic/list";
	/**
	 * 获取用户的话题列表
	 */
	public static final String API_TOPIC_LIST_BY_USER = "/api/topic/list_by_user";
	/**
	 * 发现下获取照片显示列表
	 */
	public static final String API_DISCOVERY_PHOTO_SHOW = "/api/discovery/photo_show";
	/**
	 * 用户举报
	 */
	public static final String API_USER_REPORT = "/api/user/report";
	/**
	 * 用户搜索
	 */
	public static final String API_USER_SEARCH = "/api/user/search";
	/**
	 * 获取用户信息（动态）
	 */
	public static final String API_USER_GET_USERPUBLICS = "/api/user/get_userpublics";

	/**
	 * 屏蔽用户
	 */
	public static final String API_TOPIC_DISABLE_USER = "/api/topic/disable_user";
	/**
	 * 屏蔽话题
	 */
	public static final String API_TOPIC_TOPIC_HIDE = "/api/topic/hide";
	/**
	 * 获取红包礼物
	 */
	public static final String API_RECEIVE_RED_ENVELOPE_GIFT = "/api/redpackets/receive_red_envelope_gift";
	/**
	 * 红包回复
	 */
	public static final String API_REDPACKETS_REPLY_V3 = "/api/redpackets/reply_v3";
	/**
	 * 领取红包
	 */
	public static final String API_RED_PACKETS_TAKE_V3 = "/api/redpackets/take_v3";
	/**
	 * 同意聊天请求
	 */
	public static final String API_CHAT_AGREE_CHAT_REQUEST = "/api/chat/agree_chat_request";
	/**
	 * The plain greeting endpoint and its _v2 variant are separate constants, so each caller picks
	 * its version by name. The two paths differ only in the suffix.
	 */
	public static final String API_CHAT_HI = "/api/chat/hi";
	public static final String API_CHAT_HI_V2 = "/api/chat/hi_v2";
	/**
	 * 拒绝聊天请求
	 */
	public static final String API_CHAT_REQUSET_REFUSED = "/api/chat/reject_chat_request";
	/**
	 * 获取注册参数
	 */
	public static final String API_REGIST_PARAM = "/api/sys/get_regist_param";
	/**
	 * 第三方登录接口
	 */
	public static final String API_USER_SNS_LOGIN = "/api/user/sns_login";
	/**
	 * 第三方号码注册接口
	 */
	public static final String API_USER_SNS_BIND_MOBILE = "/api/user/sns_bind_mobile";
	/**
	 * Version 2 of the red-packet take endpoint. The v3 path is declared separately above, and the
	 * two paths differ only in their suffix.
	 */
	public static final String API_RED_PACKETS_TAKE_V2 = "/api/redpackets/take_v2";
	/**
	 * Like the other user paths it lives under /api/user. No field names are bound to it in this
	 * class, so the parameters it needs are decided by its callers.
	 */
	public static final String API_USER_GET_USERS_LIST = "/api/user/get_users_list";
	/**
	 * 投诉
	 */
	public static final String API_USER_COMLAIN = "/api/chat/user_comlain";
	/**
	 * 购买加密对话
	 */
	public static final String API_CHAT_BUY_PAY_CHAT = "/api/chat/buy_paychat";
	/**
	 * Counterpart of buy_paychat above; both paths sit under /api/chat.
	 */
	public static final String API_CHAT_COMLETE_PAY_CHAT = "/api/chat/complete_paychat";
	/**
	 * 加密对话列表
	 */
	public static final String API_CHAT_PAY_CHAT_LIST = "/api/chat/paychat_list";
	/**
	 * 加密对话列表
	 */
	public static final String API_CHAT_PAYCHAT_LIST = "/api/chat/paychat_list";
	/**
	 * 加密对话价格列表
	 */
	public static final String API_CHAT_PAYCHAT_PRICE_LIST = "/api/chat/paychat_price_list";
	/**
	 * 获取加密聊天的钱参数
	 */
	public static final String API_CHAT_GET_USER_PAYCHAT_CONFIG = "/api/chat/get_user_paychat_config";
	/**
	 * 更新加密聊天参数
	 */
	public static final String API_CHAT_UPDATE_USER_PAYCHAT_CONFIG = "/api/chat/update_user_paychat_config";
	/**
	 * 获取活动列表
	 */
	public static final String API_DISCOVERY_GET_OPACTIVITY_LIST = "/api/discovery/get_opactivity_list";
	/**
	 * 获取应用参数
	 */
	public static final String API_SYS_GET_APP_PARAM = "/api/sys/get_app_param";
	/**
	 * 获取订单
	 */
	public static final String WXPAY_PAYWX_PHP = "/wxpay/paywx.php";
	/**
	 * 加密对话发送照片
	 */
	public static final String API_CHAT_SEND_PICTURE_PAID = "/api/chat/send_picture_paid";
	/**
	 * 加密对话发送视频
	 */
	public static final String API_CHAT_SEND_VIDEO_PAID = "/api/chat/send_video_paid";
	/**
	 * 付费查看媒体
	 */
	public static final String API_CHAT_PAY_MEDIA = "/api/chat/pay_media";
	/**
	 * 请求查看媒体
	 */
	public static final String API_CHAT_PLEASE_MEDIA = "/api/chat/please_media";
	/**
	 * These three paths read, submit and reply to comments on an encrypted (paid) chat.
	 * API_CHAT_COMMENT is the one that maps to the submit path.
	 */
	public static final String API_GET_PAY_CHAT_COMMENT = "/api/chat/get_paychat_comment";
	public static final String API_CHAT_COMMENT = "/api/chat/submit_paychat_comment";
	public static final String API_REPLY_PAY_CHAT_COMMENT = "/api/chat/reply_paychat_comment";
	/**
	 * 消息发送的钱的类型
	 */
	public static final String MONEY = "money";
	/**
	 * 消息发送的钱的类型
	 */
	public static final String MONEY_ID = "moneyId";
	/**
	 * Field names without doc comments. As with every key here, the value is the exact name the
	 * server reads. Editing the string therefore changes the request itself, not just the Java
	 * identifier.
	 */
	public static final String OPERATOR = "operator";
	public static final String SCREEN = "screen";
	public static final String GENDER = "gender";
	public static final String AMOUNT = "amount";
	/**
	 * 视频文件
	 */
	public static final String VIDEO_FILE = "videoFile";
	/**
	 * 语音文件
	 */
	public static final String VOICE_FILE = "voiceFile";
	/**
	 * 语音文件时长
	 */
	public static final String DURATION = "duration";
	/**
	 * Topic and red-envelope keys use camelCase values such as topicId and redEnvelopeId, matching
	 * the style of userId and toId above.
	 */
	public static final String TOPIC = "topic";
	public static final String TITLE = "title";
	public static final String CATEGORY_ID = "categoryId";
	public static final String REDENVELOPE_ID = "redEnvelopeId";
	public static final String TOPIC_ID = "topicId";
	public static final String COUNT = "count";
	public static final String CITY = "city";
	public static final String TEXT = "text";
	/**
	 * TARGET_ID, OPPOSITE_ID, TO, TO_ID and TO_USER_ID are five distinct keys with five distinct
	 * strings. Picking the wrong one sends the id under a name the server may not read.
	 */
	public static final String TARGET_ID = "targetId";
	public static final String USER_NICK = "userNick";
	public static final String OPPOSITE_ID = "oppositeId";
	/**
	 * PICFILE is picFile, separate from PHOTO_FILE's photoFile above; the two keys are not
	 * interchangeable.
	 */
	public static final String PICFILE = "picFile";
	public static final String EXCLUDE = "exclude";
	/**
	 * KEY_WORD holds the all-lowercase keyword, unlike the camelCase of most keys.
	 */
	public static final String KEY_WORD = "keyword";
	/**
	 * The constant is named Score as it stands, with the value score.
	 */
	public static final String Score = "score";
	public static final String TO = "to";
	public static final String TO_USER_ID = "toUserId";

}
