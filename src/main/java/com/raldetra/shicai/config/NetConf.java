/*
 * Builds every HTTP endpoint URL by string concatenation when the class loads. HOST comes from the
 * shicai.host system property. SERVER adds scheme and port, and BASE_URI adds the request page
 * with an open query. Each op constant appends "op=name&", so callers add their own key=value
 * pairs straight after it. Upload constants target a different page and carry a dir parameter
 * instead. Since the values are fixed at class load, setting shicai.host afterwards changes
 * nothing.
 */
package com.raldetra.shicai.config;

/**
 * HOST is not a compile-time constant, so every string built from it is computed at class
 * initialisation. Callers that read any of these fields, including Constants.SERVER_IP, get the
 * same host.
 */
public class NetConf {
	/** 服务器主机: 系统属性 shicai.host, 默认本机 **/
	public static final String HOST = System.getProperty("shicai.host", "127.0.0.1");
	public static final String SERVER = "http://" + HOST + ":1601/";
	public static final String BASE_URI = SERVER + "Default.aspx?";
	/**
	 * Upload URLs already end with a complete "dir=" pair and no trailing "&". Any extra parameter
	 * must therefore be joined with a leading "&", unlike the op constants, which end in "&".
	 */
	public static final String CHAT_REQUESTURL = SERVER + "upload.aspx?dir=chatImg";
	/**
	 * Differs from the other upload URLs only in its dir value; the page and host come from
	 * SERVER.
	 */
	public static final String ORDER_REQUESTURL = SERVER + "upload.aspx?dir=orderImg";
	/**
	 * Same page and host as the other upload URLs, with its own dir value.
	 */
	public static final String USER_REQUESTURL = SERVER + "upload.aspx?dir=userHead";
	/**
	 * Same page and host as the other upload URLs, with its own dir value.
	 */
	public static final String PLAYERSHOW_REQUESTURL = SERVER + "upload.aspx?dir=playerShow";
	/**
	 * BASE_SHARURL is not built from SERVER or HOST, so shicai.host does not affect it. It has no
	 * trailing slash, so a path appended to it needs its own leading "/".
	 */
	public static final String BASE_SHARURL= "http://share.example";
	/** 版本更新 **/
	public static final String VERSION = BASE_URI + "op=version&";;
	/** 用户积分 **/
	public static final String USERSCORE = BASE_URI + "op=userScore&";
	/** 随机获取商品 **/
	public static final String RANDOMCOMMODITY = BASE_URI + "op=randomCommodity&";
	/** 获取验证码 **/
	public static final String VALIDATE = BASE_URI + "op=validate&";
	/** 验证验证码 **/
	public static final String CHECKVALIDATE = BASE_URI + "op=checkValidate&";
	/** 注册 **/
	public static final String REG = BASE_URI + "op=reg&";
	/** 登录 **/
	public static final String LOGIN = BASE_URI + "op=login&";
	/** 登出 **/
	public static final String LOGINOUT = BASE_URI + "op=loginOut&";
	/** 修改个人资料 **/
	public static final String UPDATEUSERPARMS = BASE_URI + "op=updateUserParms&";
	/** 给用户点赞 **/
	public static final String PRAISEUSER = BASE_URI + "op=praiseUser&";
	/** 修改密码 **/
	public static final String UPDATEPWD = BASE_URI + "op=updatePwd&";
	/** 意见反馈接口 **/
	public static final String REPORT = BASE_URI + "op=report&";
	/** 举报接口 **/
	public static final String SYSREPORT = BASE_URI + "op=sysreport&";
	/** 搜索接口 **/
	public static final String SEARCH = BASE_URI + "op=search&";
	/** 榜单接口 **/
	public static final String RANKINFO = BASE_URI + "op=rankInfo&";
	/** 支付积分 **/
	public static final String PAYSCORE = BASE_URI + "op=payScore&";

	/** 创建提现申请 **/
	public static final String ADDMONEYAPPLY = BASE_URI + "op=addMoneyApply&";
	/** 获取个人提现列表 **/
	public static final String MONEYAPPLYLIST = BASE_URI + "op=moneyApplyList&";
	/** 删除提现信息 **/
	public static final String DELMONEYAPPLY = BASE_URI + "op=delMoneyApply&";

	/** 删除收入信息 **/
	public static final String DELINCOMEINFO = BASE_URI + "op=delInComeInfo&";
	/** 收入明细 **/
	public static final String INCOMEINFO = BASE_URI + "op=inComeInfo&";

	/*** 关注 **/
	public static final String PAYATTENTION = BASE_URI + "op=payattention&";
	/** 取消关注 **/
	public static final String CANCELATTENTION = BASE_URI + "op=cancelAttention&";
	/** 粉丝列表 **/
	public static final String FANSUSERS = BASE_URI + "op=fansUsers&";
	/** 关注的人列表 **/
	public static final String ATTENTIONUSERS = BASE_URI + "op=attentionUsers&";

	/** 发红包 **/
	public static final String CREATEMONEYPACKET = BASE_URI + "op=createMoneyPacket&";
	/** 抢红包 **/
	public static final String GETMONEYPACKET = BASE_URI + "op=getMoneyPacket&";
	/** 检测红包 **/
	public static final String CHECKMONEYPACKET = BASE_URI + "op=checkMoneyPacket&";

	/** 参与人列表 **/
	public static final String GETJOINPEOPLES = BASE_URI + "op=getJoinPeoples&";
	/** 兑换列表 **/
	public static final String EXCHANGE = BASE_URI + "op=exChange&";
	/** 我的兑换 **/
	public static final String MYEXCHANGE = BASE_URI + "op=myExChange&";
	/** 查询价格 **/
	public static final String GETPRICE = BASE_URI + "op=getPrice&";
	/** 商品详情 **/
	public static final String COMMODITYINFO = BASE_URI + "op=commodityInfo&";
	/** 商品分类 **/
	public static final String COMMODITY= BASE_URI + "op=commodity&";
	
	// 查找商城物价交互
	/** 用户签到 **/
	public static final String DAYSIGN= BASE_URI + "op=daySign&";
	/** 查找商城物价 **/
	public static final String GETCOMMODITYPRICE= BASE_URI + "op=getCommodityPrice&";
	// 创建商品订单
	/** 创建商品订单--提交 **/
	public static final String SUBMITCOMMODITYORDER= BASE_URI + "op=submitCommodityOrder&";
	/** 创建商品订单--支付 **/
	public static final String PAYCOMMODITYORDERS= BASE_URI + "op=payCommodityOrders&";
	/** 创建商品订单--删除 **/
	public static final String DELCOMMODITYORDER= BASE_URI + "op=delCommodityOrder&";
	// 查看个人中心订单信息
	/** 订单状态(对应用户各个阶段的状态) **/
	public static final String GETORDERSTATEINFOS= BASE_URI + "op=getOrderStateInfos&";
	/** 获取个人订单 **/
	public static final String GETCOMMODITYORDERS= BASE_URI + "op=getCommodityOrders&";
	/** 提交个人创建美图 **/
	public static final String SUBMITPLAYERSHOW= BASE_URI + "op=submitPlayerShow&";
	/** 获取个人创建美图 **/
	public static final String MYPLAYERSHOW= BASE_URI + "op=myPlayerShow&";
	/** 删除个人创建美图 **/
	public static final String DELPLAYERSHOW= BASE_URI + "op=delPlayerShow&";
	
	/** 食材项目详情 **/
	public static final String GETSROWDFOUNDINGBYID= BASE_URI + "op=getSrowdFoundingById&";
	/** 美图列表 **/
	public static final String PLAYERSHOW= BASE_URI + "op=playerShow&";
	/** 微信签名 **/
	public static final String WXGETSIGN= BASE_URI + "op=wxGetSign&";
	/** 绑定第三方平台 **/
	public static final String BINDTHIRDPLATFORM= BASE_URI + "op=bindThirdPlatform&";
	/** 第三方登录接口 **/
	public static final String LOGINBYTHIRDSERVICE= BASE_URI + "op=loginByThirdService&";
	/** 修改第三方用户资料 **/
	public static final String UPDATETHREEUSERPARMS= BASE_URI + "op=updateThreeUserParms&";
	/** 获取签名的接口 **/
	public static final String GETSIGN= BASE_URI + "op=getSign&";
	
	/** 创建食材项目 **/
	public static final String CREATSROWDFUNDING= BASE_URI + "op=creatSrowdFunding&";
	/** 参加食材项目 **/
	public static final String JOINSROWDFUNDING= BASE_URI + "op=joinSrowdFunding&";
	/** 用户参加的食材项目 **/
	public static final String USERSROWDFUNDING= BASE_URI + "op=userSrowdFunding&";
	/** 我的食材项目 **/
	public static final String MYSROWDFUNDING= BASE_URI + "op=mySrowdFunding&";
	/** 获取食材项目 **/
	public static final String GETSROWDFUNDING= BASE_URI + "op=getSrowdFunding&";
	/** 参与者结果查询接口 **/
	public static final String SROWDFUNDINGRESAULT= BASE_URI + "op=srowdFundingResault&";
	/** 离线消息 **/
	public static final String OFFLINEMSG= BASE_URI + "op=offlineMsg&";
	/** 获取用户评论列表 **/
	public static final String COMMENT= BASE_URI + "op=comment&";
	/** 提交评论 **/
	public static final String SUBMITCOMMENT= BASE_URI + "op=submitComment&";
	/** 获取物流信息 **/
	public static final String LOGISTICS_URI= SERVER + "rest/?key=YOUR_AIKUAIDI_KEY&";
	
	/** 获取聊天用户信息接口 **/
	public static final String GETCHATUSERINFOS= BASE_URI + "op=getChatUserInfos&";
	
	/**获取聊天token**/
	public static final String GETCHATTOKEN= BASE_URI + "op=getChatToken&";
	
	/** 消息列表接口 **/
	public static final String MESSAGE= BASE_URI + "op=message&";
	
	/** 读取信息接口 **/
	public static final String READMESSAGE= BASE_URI + "op=readMessage&";
	
	/** 删除信息接口 **/
	public static final String DELMESSAGE= BASE_URI + "op=delMessage&";
}
