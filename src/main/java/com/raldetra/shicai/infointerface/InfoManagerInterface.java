package com.raldetra.shicai.infointerface;

import com.loopj.android.http.ResponseHandlerInterface;

/**
 * Server calls used by the app. Every argument is a String, including ids and counts, and each
 * result arrives only through responseHandler. Callers read the response text with Gson and check
 * isSuccess for "1".
 */
public interface InfoManagerInterface {
	
	/**用户登录**/
	public void login(String userName,String userPwd,ResponseHandlerInterface responseHandler);
	
	/**smile说版本**/
	public void version(String versionId,String userId,String uDid,ResponseHandlerInterface responseHandler);
	
	/**第三方服务登入**/
	public void loginByThirdService(String requestUserName,String requestType,ResponseHandlerInterface responseHandler);
	
	/**注册**/
	public void reg(String userName,String userPwd,String introducer,ResponseHandlerInterface responseHandler);
	
	/**注册**/
	public void reg(String userName,String userPwd,String requestUserName,String requestType,String introducer,ResponseHandlerInterface responseHandler);
	
	/**获取验证码**/
	public void getValidate(String phone,ResponseHandlerInterface responseHandler);
	
	/**修改密码**/
	public void updatePwd(String userName,String userPwd,ResponseHandlerInterface responseHandler);
	
	/**修改用户信息**/
	public void updateUserParms(String parmName,String parmData,String userId,ResponseHandlerInterface responseHandler);
	
	/**
	 * Counterpart of updateUserParms for the delivery address: trueName, tel and address.
	 */
	public void updateThreeUserParms(String userId,String trueName,String tel,String address,ResponseHandlerInterface responseHandler);
	
	/**获取验证码**/
	public void getValidate(String phone,String forget,ResponseHandlerInterface responseHandler);
	
	/**验证验证码**/
	public void checkValidate(String phone,String validateCode,ResponseHandlerInterface responseHandler);
	
	/**smile说**/
	public void exChange(String userId,String commodityId,ResponseHandlerInterface responseHandler);
	
	/**我的兑换列表**/
	public void myExChange(String userId,String count,String scoreType,ResponseHandlerInterface responseHandler);
	
	/**用户注销**/
	public void loginOut(String userId,String vId,String uDid,ResponseHandlerInterface responseHandler);
	
	/**我的关注列表**/
	public void attentionUsers(String userId,String count,ResponseHandlerInterface responseHandler);
	
	/**我的粉丝列表**/
	public void fansUsers(String userId,String count,ResponseHandlerInterface responseHandler);
	
	/**关注**/
	public void payattention(String userId,String toUserId,ResponseHandlerInterface responseHandler);
	
	/**取消关注**/
	public void cancelAttention(String userId,String toUserId,ResponseHandlerInterface responseHandler);
	
	/**测友奖励**/
	public void commodity(String storeType,String count,ResponseHandlerInterface responseHandler);
	
	/**
	 * Takes only commodityId, with no userId, unlike the other commodity calls.
	 */
	public void commodityInfo(String commodityId,ResponseHandlerInterface responseHandler);
	
	/**积分余额**/
	public void userScore(String userId,ResponseHandlerInterface responseHandler);
	
	/**
	 * Because all parameters are Strings, overloads of one name can differ only in how many they
	 * take. This form adds fromUser to the two-argument userScore.
	 */
	public void userScore(String userId,String fromUser,ResponseHandlerInterface responseHandler);
	
	/**充值消耗积分记录**/
	public void inComeInfo(String userId,String count,String keyWord,ResponseHandlerInterface responseHandler);
	
	/**购买**/
	public void payScore(String userId,String payScore,String operation,String messageId,ResponseHandlerInterface responseHandler);
	
	/**真人秀页列表**/
	public void playerShow(String count,String userId,ResponseHandlerInterface responseHandler);
	
	/**真人秀我的留言**/
	public void myPlayerShow(String count,String userId,ResponseHandlerInterface responseHandler);
	
	/**删除真人秀**/
	public void delPlayerShow(String showId,String userId,ResponseHandlerInterface responseHandler);
	
	/**真人秀留言**/
	public void submitPlayerShow(String userId,String tittle,String content,String img,ResponseHandlerInterface responseHandler);
	
	/**商城页**/
	public void randomCommodity(String minPrice,String maxPrice,ResponseHandlerInterface responseHandler);
	
	/**getprice**/
	public void getCommodityPrice(String url,String reScource,ResponseHandlerInterface responseHandler);
	
	/**提交订单**/
	public void submitCommodityOrder(String userId,String commodityUrl,String commodityImg,String commodityName,String trueName,String userAddress,String tel,String orderImg,String orderDes,ResponseHandlerInterface responseHandler);
	
	/**售卖记录**/
	public void getCommodityOrders(String userId,String state,String count,ResponseHandlerInterface responseHandler);
	
	/**支付售卖商品订单**/
	public void payCommodityOrders(String oId,String userId,String operation,ResponseHandlerInterface responseHandler);
	
	/**删除售卖订单**/
	public void delCommodityOrder(String oId,String userId,ResponseHandlerInterface responseHandler);
	
	/**点赞**/
	public void praiseUser(String count,String showId,ResponseHandlerInterface responseHandler);
	
	/**举报用户**/
	public void report(String userId,String content,String showId,ResponseHandlerInterface responseHandler);
	
	/**评论**/
	public void comment(String count,String showId,ResponseHandlerInterface responseHandler);
	
	/**
	 * Misordered String arguments still compile, so the order of userId and showId must
	 * match the declaration.
	 */
	public void submitComment(String userId,String showId,String commentType,ResponseHandlerInterface responseHandler);
	
	/**
	 * Same as the four-argument submitComment with content added before commentType. Adding another
	 * five-argument overload with this name would clash with it.
	 */
	public void submitComment(String userId,String showId,String content,String commentType,ResponseHandlerInterface responseHandler);
	
	/**客户端反馈**/
	public void sysreport(String systemId,ResponseHandlerInterface responseHandler);
	
	/**获取我的发布红包**/
	public void getMoneyPacket(String mId,String userId,ResponseHandlerInterface responseHandler);
	
	/**红包答案**/
	public void checkMoneyPacket(String mId,String userId,ResponseHandlerInterface responseHandler);
	
	/**生成一个红包,非凑币时调用**/
	public void createMoneyPacket(String id,String userId,String type,String msg,String perPrice,String count,String scoreType,ResponseHandlerInterface responseHandler);
	
	/**提交申请**/
	public void addMoneyApply(String userid,String zhifubao,String price,String pwd,ResponseHandlerInterface responseHandler);
	
	/**商城页我的申请历史**/
	public void moneyApplyList(String userid,String count,ResponseHandlerInterface responseHandler);
	
	/**生成退款单,并退款**/
	public void delMoneyApply(String userid,String dataId,ResponseHandlerInterface responseHandler);
	
	/**
	 * There are three getSign overloads, with five, eight and twelve parameters.
	 */
	public void getSign(String pId,String userId,String orderType,String cId,ResponseHandlerInterface responseHandler);
	
	/**生成一个凑币,获取sign**/
	public void getSign(String pId,String packetId,String pType,String pCount,String pTittle,String orderType,String userId,ResponseHandlerInterface responseHandler);
	
	/**获取可参与的凑币**/
	public void getSrowdFunding(String userId,String count,String keyWord,String orderType,String orderString,String state,String friends,ResponseHandlerInterface responseHandler);
	
	/**凑币答案**/
	public void srowdFundingResault(String cId,ResponseHandlerInterface responseHandler);
	
	/**参与一个凑币,获取sign**/
	public void getSign(String pId,String userId,String platform,String orderType,String sloganId,String upperLimit,String maxScore,String scoreType,String linkUrl,String friendOnly,String oldPrice,ResponseHandlerInterface responseHandler);
	
	/**获取大块喜之对应的凑币**/
	public void getSrowdFoundingById(String cId,String userId,ResponseHandlerInterface responseHandler);
	
	/**生成一个凑币,用户凑币,非wap端调用**/
	public void creatSrowdFunding(String userId,String sloganId,String platform,String upperLimit,String maxScore,String scoreType,String linkUrl,String friendOnly,String deductible,String oldPrice,ResponseHandlerInterface  responseHandler);
	
	/**参与一个凑币,用户照片上传,非wap端调用**/
	public void joinSrowdFunding(String userId,String deductible,String cId,String scoreType,ResponseHandlerInterface  responseHandler);
	
	/**我参与的凑币列表**/
	public void userSrowdFunding(String count,String orderType,String viewUserId,String userId,ResponseHandlerInterface  responseHandler);
	
	/**我参与的凑币列表**/
	public void mySrowdFunding(String count,String orderType,String userId,ResponseHandlerInterface  responseHandler);
	
	/**
	 * Same as the four-argument mySrowdFunding with state added after userId.
	 */
	public void mySrowdFunding(String count,String orderType,String userId,String state,ResponseHandlerInterface  responseHandler);
	
	/**删除收入页**/
	public void delInComeInfo(String userId,String dId,ResponseHandlerInterface  responseHandler);
	
	/**签到**/
	public void daySign(String userId,ResponseHandlerInterface  responseHandler);
	
	/**消息**/
	public void getChatUserInfos(ResponseHandlerInterface  responseHandler);
	
	/**
	 * As in the other list calls, count is passed as a String.
	 */
	public void message(String userId,String count,String mType,ResponseHandlerInterface  responseHandler);
	
	/**
	 * Takes userId as well as mId. delMessage below takes only the id.
	 */
	public void readMessage(String mId,String userId,ResponseHandlerInterface  responseHandler);
	
	/**
	 * Identifies the message by mId alone.
	 */
	public void delMessage(String mId,ResponseHandlerInterface  responseHandler);
	
	/**无消息列表leancloud**/
	public void offlineMsg(String count,ResponseHandlerInterface  responseHandler);
	
	/**用户提现金额及可提现额**/
	public void getPrice(ResponseHandlerInterface  responseHandler);
	
	/**获取token**/
	public void getChatToken(String userId,ResponseHandlerInterface  responseHandler);
	
	/**搜索标签**/
	public void search(String userId,String count, String keyWord,ResponseHandlerInterface  responseHandler);
	
	/**
	 * Ranks everyone, or only friends when friends is "1", by rankType.
	 */
	public void rankInfo(String userId,String friends,String rankType,ResponseHandlerInterface  responseHandler);
	
	
	
	/*** 微信部分 ***/
	
	public void wxGetSign(String pId,String userId,String orderType,String cId,ResponseHandlerInterface responseHandler);
	
	/**wx获取sign**/
	public void wxGetSign(String pId,String packetId,String pType,String pCount,String pTittle,String orderType,String userId,ResponseHandlerInterface responseHandler);
	
	/**wx参与一个凑币,获取sign**/
	public void wxGetSign(String pId,String userId,String platform,String orderType,String sloganId,String upperLimit,String maxScore,String scoreType,String linkUrl,String friendOnly,String oldPrice,ResponseHandlerInterface responseHandler);
	
	/**wx获取对应的凑币**/
	public void getJoinPeoples(String count,String cId,String userId,ResponseHandlerInterface responseHandler);
	
	/**支付订单**/
	public void getOrderStateInfos(String userId,String oId,ResponseHandlerInterface responseHandler);
	
	/**
	 * Asks the courier service: order is the waybill number, id the carrier code, ord the sort order.
	 */
	public void getLogisticsInfo(String order,String id,String ord,ResponseHandlerInterface responseHandler);
	
	/**
	 * Here the third-party id is passed as requestUserName together with requestType and userId.
	 */
	public void bindThirdPlatform(String requestType,String requestUserName,String userId,ResponseHandlerInterface responseHandler);
	
}
