package com.raldetra.shicai.infointerface;

import com.loopj.android.http.ResponseHandlerInterface;

/**
 * Server calls used by the app. Every argument is a String, including ids and counts, and each
 * result arrives only through responseHandler. Callers read the response text with Gson and check
 * isSuccess for "1".
 */
public interface InfoManagerInterface {
	
	/**用户登录**/
	public void login(String user_phone,String user_pwd,ResponseHandlerInterface responseHandler);
	
	/**smile说版本**/
	public void version(String app_type,String user_uid,String user_name,ResponseHandlerInterface responseHandler);
	
	/**第三方服务登入**/
	public void loginByThirdService(String user_openid,String user_platform,ResponseHandlerInterface responseHandler);
	
	/**注册**/
	public void reg(String user_phone,String user_pwd,String user_code,ResponseHandlerInterface responseHandler);
	
	/**注册**/
	public void reg(String user_phone,String user_pwd,String user_code,String user_openid,String user_platform,ResponseHandlerInterface responseHandler);
	
	/**获取验证码**/
	public void getValidate(String user_phone,ResponseHandlerInterface responseHandler);
	
	/**修改密码**/
	public void updatePwd(String user_uid,String user_pwd,ResponseHandlerInterface responseHandler);
	
	/**修改用户信息**/
	public void updateUserParms(String user_uid,String user_pwd,String user_parms,ResponseHandlerInterface responseHandler);
	
	/**
	 * Counterpart of updateUserParms for accounts given by user_openid and user_platform, where
	 * updateUserParms takes user_pwd.
	 */
	public void updateThreeUserParms(String user_uid,String user_openid,String user_platform,String user_parms,ResponseHandlerInterface responseHandler);
	
	/**获取验证码**/
	public void getValidate(String type,String user_phone,ResponseHandlerInterface responseHandler);
	
	/**验证验证码**/
	public void checkValidate(String user_uid,String user_code,ResponseHandlerInterface responseHandler);
	
	/**smile说**/
	public void exChange(String user_uid,String type,ResponseHandlerInterface responseHandler);
	
	/**我的兑换列表**/
	public void myExChange(String user_uid,String type,String count,ResponseHandlerInterface responseHandler);
	
	/**用户注销**/
	public void loginOut(String user_uid,String user_token,String user_regID,ResponseHandlerInterface responseHandler);
	
	/**我的关注列表**/
	public void attentionUsers(String user_uid,String count,ResponseHandlerInterface responseHandler);
	
	/**我的粉丝列表**/
	public void fansUsers(String user_uid,String count,ResponseHandlerInterface responseHandler);
	
	/**关注**/
	public void payattention(String user_uid,String be_user_uid,ResponseHandlerInterface responseHandler);
	
	/**取消关注**/
	public void cancelAttention(String user_uid,String be_user_uid,ResponseHandlerInterface responseHandler);
	
	/**测友奖励**/
	public void commodity(String type,String user_uid,ResponseHandlerInterface responseHandler);
	
	/**
	 * Takes only commodity_id, with no user_uid, unlike the other commodity calls.
	 */
	public void commodityInfo(String commodity_id,ResponseHandlerInterface responseHandler);
	
	/**积分余额**/
	public void userScore(String user_uid,ResponseHandlerInterface responseHandler);
	
	/**
	 * Because all parameters are Strings, overloads of one name can differ only in how many they
	 * take. This form adds type to the two-argument userScore.
	 */
	public void userScore(String user_uid,String type,ResponseHandlerInterface responseHandler);
	
	/**充值消耗积分记录**/
	public void inComeInfo(String type,String user_uid,String count,ResponseHandlerInterface responseHandler);
	
	/**购买**/
	public void payScore(String user_uid,String user_token,String product_price,String product_name,ResponseHandlerInterface responseHandler);
	
	/**真人秀页列表**/
	public void playerShow(String type,String user_uid,ResponseHandlerInterface responseHandler);
	
	/**真人秀我的留言**/
	public void myPlayerShow(String user_uid,String count,ResponseHandlerInterface responseHandler);
	
	/**删除真人秀**/
	public void delPlayerShow(String user_uid,String review_id,ResponseHandlerInterface responseHandler);
	
	/**真人秀留言**/
	public void submitPlayerShow(String user_uid,String type,String keyBox,String keyWord,ResponseHandlerInterface responseHandler);
	
	/**商城页**/
	public void randomCommodity(String randomCommodity,String user_uid,ResponseHandlerInterface responseHandler);
	
	/**getprice**/
	public void getCommodityPrice(String commodity_id,String user_uid,ResponseHandlerInterface responseHandler);
	
	/**提交订单**/
	public void submitCommodityOrder(String product_id,String user_uid,String product_name,String product_amount,String user_consignee,String user_phone,String user_address,String user_card,String user_token,ResponseHandlerInterface responseHandler);
	
	/**售卖记录**/
	public void getCommodityOrders(String type,String user_uid,String count,ResponseHandlerInterface responseHandler);
	
	/**支付售卖商品订单**/
	public void payCommodityOrders(String user_uid,String business_id,String commodity_id,ResponseHandlerInterface responseHandler);
	
	/**删除售卖订单**/
	public void delCommodityOrder(String user_uid,String business_id,ResponseHandlerInterface responseHandler);
	
	/**点赞**/
	public void praiseUser(String user_uid,String be_user_uid,ResponseHandlerInterface responseHandler);
	
	/**举报用户**/
	public void report(String user_uid,String reporter_user_uid,String report_description,ResponseHandlerInterface responseHandler);
	
	/**评论**/
	public void comment(String user_uid,String be_user_uid,ResponseHandlerInterface responseHandler);
	
	/**
	 * Misordered String arguments still compile, so the order of user_uid and be_user_uid must
	 * match the declaration.
	 */
	public void submitComment(String user_uid,String be_user_uid,String comment_description,ResponseHandlerInterface responseHandler);
	
	/**
	 * Same as the four-argument submitComment with type added in front. Adding another
	 * five-argument overload with this name would clash with it.
	 */
	public void submitComment(String type,String user_uid,String be_user_uid,String comment_description,ResponseHandlerInterface responseHandler);
	
	/**客户端反馈**/
	public void sysreport(String user_uid,ResponseHandlerInterface responseHandler);
	
	/**获取我的发布红包**/
	public void getMoneyPacket(String type,String user_uid,ResponseHandlerInterface responseHandler);
	
	/**红包答案**/
	public void checkMoneyPacket(String crowdfunding_id,String user_crowdfunding_uid,ResponseHandlerInterface responseHandler);
	
	/**生成一个红包,非凑币时调用**/
	public void createMoneyPacket(String type,String user_uid,String crowdfunding_amount,String crowdfunding_signedNumber,String crowdfunding_description,String crowdfunding_keyword,String crowdfunding_title,ResponseHandlerInterface responseHandler);
	
	/**提交申请**/
	public void addMoneyApply(String type,String user_uid,String business_id,String desbox,ResponseHandlerInterface responseHandler);
	
	/**商城页我的申请历史**/
	public void moneyApplyList(String user_uid,String user_token,ResponseHandlerInterface responseHandler);
	
	/**生成退款单,并退款**/
	public void delMoneyApply(String business_id,String user_uid,ResponseHandlerInterface responseHandler);
	
	/**
	 * There are three getSign overloads, with five, eight and twelve parameters. This one takes
	 * the same arguments as joinSrowdFunding.
	 */
	public void getSign(String type,String user_uid,String crowdfunding_id,String user_crowdfunding_photo,ResponseHandlerInterface responseHandler);
	
	/**生成一个凑币,获取sign**/
	public void getSign(String type,String user_uid,String crowdfunding_amount,String crowdfunding_signedNumber,String crowdfunding_description,String crowdfunding_keyword,String crowdfunding_title,ResponseHandlerInterface responseHandler);
	
	/**获取可参与的凑币**/
	public void getSrowdFunding(String type,String user_uid,String crowdfunding_amount,String crowdfunding_signedNumber,String crowdfunding_description,String crowdfunding_keyword,String crowdfunding_title,ResponseHandlerInterface responseHandler);
	
	/**凑币答案**/
	public void srowdFundingResault(String crowdfunding_id,ResponseHandlerInterface responseHandler);
	
	/**参与一个凑币,获取sign**/
	public void getSign(String type,String user_uid,String crowdfunding_amount,String crowdfunding_signedNumber,String crowdfunding_description,String crowdfunding_keyword,String crowdfunding_title,String crowdfunding_id,String user_crowdfunding_photo,String crowdfunding_answer,String user_token,ResponseHandlerInterface responseHandler);
	
	/**获取大块喜之对应的凑币**/
	public void getSrowdFoundingById(String user_uid,String crowdfunding_id,ResponseHandlerInterface responseHandler);
	
	/**生成一个凑币,用户凑币,非wap端调用**/
	public void creatSrowdFunding(String type,String user_uid,String crowdfunding_amount,String crowdfunding_signedNumber,String crowdfunding_description,String crowdfunding_keyword,String crowdfunding_title,String crowdfunding_photo,String crowdfunding_answer,String user_token,ResponseHandlerInterface  responseHandler);
	
	/**参与一个凑币,用户照片上传,非wap端调用**/
	public void joinSrowdFunding(String type,String user_uid,String crowdfunding_id,String user_crowdfunding_photo,ResponseHandlerInterface  responseHandler);
	
	/**我参与的凑币列表**/
	public void userSrowdFunding(String type,String user_uid,String crowdfunding_id,String count,ResponseHandlerInterface  responseHandler);
	
	/**我参与的凑币列表**/
	public void mySrowdFunding(String type,String user_uid,String count,ResponseHandlerInterface  responseHandler);
	
	/**
	 * Same as the four-argument mySrowdFunding with be_user_uid inserted before count.
	 */
	public void mySrowdFunding(String type,String user_uid,String be_user_uid,String count,ResponseHandlerInterface  responseHandler);
	
	/**删除收入页**/
	public void delInComeInfo(String user_uid,String mark_id,ResponseHandlerInterface  responseHandler);
	
	/**签到**/
	public void daySign(String user_uid,ResponseHandlerInterface  responseHandler);
	
	/**消息**/
	public void getChatUserInfos(ResponseHandlerInterface  responseHandler);
	
	/**
	 * As in the other list calls, count is passed as a String.
	 */
	public void message(String type,String user_uid,String count,ResponseHandlerInterface  responseHandler);
	
	/**
	 * Takes user_uid as well as message_id. delMessage below takes only the id.
	 */
	public void readMessage(String user_uid,String message_id,ResponseHandlerInterface  responseHandler);
	
	/**
	 * Identifies the message by message_id alone.
	 */
	public void delMessage(String message_id,ResponseHandlerInterface  responseHandler);
	
	/**无消息列表leancloud**/
	public void offlineMsg(String user_uid,ResponseHandlerInterface  responseHandler);
	
	/**用户提现金额及可提现额**/
	public void getPrice(ResponseHandlerInterface  responseHandler);
	
	/**获取token**/
	public void getChatToken(String user_uid,ResponseHandlerInterface  responseHandler);
	
	/**搜索标签**/
	public void search(String user_uid,String count, String key_word,ResponseHandlerInterface  responseHandler);
	
	/**
	 * Same parameter shape as inComeInfo and getCommodityOrders: type, user_uid, count.
	 */
	public void rankInfo(String type,String user_uid,String count,ResponseHandlerInterface  responseHandler);
	
	
	
	/*** 微信部分 ***/
	
	public void wxGetSign(String type,String user_uid,String crowdfunding_id,String user_crowdfunding_photo,ResponseHandlerInterface responseHandler);
	
	/**wx获取sign**/
	public void wxGetSign(String type,String user_uid,String crowdfunding_amount,String crowdfunding_signedNumber,String crowdfunding_description,String crowdfunding_keyword,String crowdfunding_title,ResponseHandlerInterface responseHandler);
	
	/**wx参与一个凑币,获取sign**/
	public void wxGetSign(String type,String user_uid,String crowdfunding_amount,String crowdfunding_signedNumber,String crowdfunding_description,String crowdfunding_keyword,String crowdfunding_title,String crowdfunding_id,String user_crowdfunding_photo,String crowdfunding_answer,String user_token,ResponseHandlerInterface responseHandler);
	
	/**wx获取对应的凑币**/
	public void getJoinPeoples(String type,String user_uid,String crowdfunding_id,ResponseHandlerInterface responseHandler);
	
	/**支付订单**/
	public void getOrderStateInfos(String user_uid,String orderId,ResponseHandlerInterface responseHandler);
	
	/**
	 * Takes a type ahead of user_uid and orderId. getOrderStateInfos takes none.
	 */
	public void getLogisticsInfo(String type,String user_uid,String orderId,ResponseHandlerInterface responseHandler);
	
	/**
	 * Here the third-party id is passed as openId together with type and user_uid.
	 */
	public void bindThirdPlatform(String type,String user_uid,String openId,ResponseHandlerInterface responseHandler);
	
}
