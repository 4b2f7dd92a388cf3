/*
 * Turns each server operation of the app into one asynchronous HTTP request, with every operation
 * declared in InfoManagerInterface. Most methods build a GET address from NetConf.BASE_URI: "op="
 * and the operation name come first, then the caller's values as key=value pairs joined by "&",
 * then a fixed codeKey pair. The login, registration, password and apply calls instead POST their
 * fields in a form body. Each method makes its own AsyncHttpClient and keeps nothing afterwards,
 * so the methods share no state and can be called in any order. None of them returns data: the
 * server's answer reaches the caller only through the ResponseHandlerInterface passed in, and
 * getLogisticsInfo alone goes to NetConf.SERVER with its own fixed key.
 */
package com.raldetra.shicai.infomanager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.raldetra.shicai.config.NetConf;
import com.raldetra.shicai.infointerface.InfoManagerInterface;

/**
 * 从网络获取信息
 * */
public class InfoManager implements InfoManagerInterface
{
    /**
     * Posts the user name and password to the "op=login" address and returns without waiting for
     * the server. Whatever the server answers, success or failure, is delivered only to
     * responseHandler, and nothing from the answer is kept in this class.
     */
    @Override
    public void login(String userName, String userPwd, ResponseHandlerInterface responseHandler) {
        // A fresh client is made for every call, so a setting such as a header or timeout made on
        // one call's client never carries over to another call. A setting a request needs must be
        // made on this local client before the request is sent.
        AsyncHttpClient client =	new AsyncHttpClient();
        // The fields go in the POST body, so the password stays out of the URL.
        RequestParams params = new RequestParams();
        params.put("userName", userName);
        params.put("userPwd", userPwd);
        // The same fixed codeKey value goes with every request in this class, whether POST or GET,
        // except the logistics call near the end. In the GET builders the codeKey pair is always
        // appended last, so it is the only pair without a trailing "&".
        params.put("codeKey", "YOUR_CODE_KEY");
        // "op=login" is concatenated directly onto NetConf.BASE_URI, so any "?" or "&" needed
        // before "op" must already be the last character of BASE_URI. The same holds for every
        // BASE_URI address in this class.
        client.post(NetConf.BASE_URI + "op=login", params, responseHandler);
    }

    /**
     * Requests a validation for one phone value. A worked example: phone "100" gives BASE_URI +
     * "op=validate&phone=100&codeKey=" followed by the fixed key, sent as a GET, with the reply
     * going to responseHandler.
     */
    @Override
    public void getValidate(String phone, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("validate").append("&");
        // Values go in exactly as given. StringBuffer.append(String) writes the four letters
        // "null" for a null argument, so a null phone sends "phone=null" rather than dropping the
        // pair, and an empty string sends "phone=" with nothing after it. The same holds for every
        // value appended in the GET builders below.
        url.append("phone").append("=").append(phone).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends the same "validate" operation as the one-argument overload, with a forget pair placed
     * between phone and codeKey. The two overloads differ only by that pair, so which one is
     * called decides whether forget reaches the server at all.
     */
    @Override
    public void getValidate(String phone, String forget, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("validate").append("&");
        url.append("phone").append("=").append(phone).append("&");
        url.append("forget").append("=").append(forget).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Checks a code against a phone value. A worked example: phone "100" and validateCode "42"
     * give BASE_URI + "op=checkValidate&phone=100&validateCode=42&codeKey=" plus the fixed key.
     */
    @Override
    public void checkValidate(String phone, String validateCode, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("checkValidate").append("&");
        url.append("phone").append("=").append(phone).append("&");
        url.append("validateCode").append("=").append(validateCode).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Posts name, password and introducer to "op=reg". The six-argument reg further down posts to
     * the same address and adds requestUserName and requestType. Because every parameter is a
     * String, Java chooses between these overloads only by the number of arguments.
     */
    @Override
    public void reg(String userName, String userPwd, String introducer, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        // The fields go in the POST body, so the password stays out of the URL.
        RequestParams params = new RequestParams();
        params.put("userName", userName);
        params.put("userPwd", userPwd);
        params.put("introducer", introducer);
        params.put("codeKey", "YOUR_CODE_KEY");
        client.post(NetConf.BASE_URI + "op=reg", params, responseHandler);
    }

    /**
     * Sends seven list filters in a fixed order: userId, count, keyWord, orderType, orderString,
     * state and friends. Every pair is always appended, so a filter the caller does not want still
     * goes out, as "key=" for an empty string or "key=null" for null.
     */
    @Override
    public void getSrowdFunding(String userId, String count, String keyWord, String orderType, String orderString, String state, String friends, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("getSrowdFunding").append("&").append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("count").append("=").append(count).append("&");
        url.append("keyWord").append("=").append(keyWord).append("&");
        url.append("orderType").append("=").append(orderType).append("&");
        url.append("orderString").append("=").append(orderString).append("&");
        url.append("state").append("=").append(state).append("&");
        url.append("friends").append("=").append(friends).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends ten creation values as a GET query in this order, ending with codeKey. The
     * eleven-argument getSign and wxGetSign overloads send almost the same set: they have no
     * deductible pair, and they add pId and orderType.
     */
    @Override
    public void creatSrowdFunding(String userId, String sloganId, String platform, String upperLimit, String maxScore, String scoreType, String linkUrl, String friendOnly, String deductible, String oldPrice, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer sburl = new StringBuffer(NetConf.BASE_URI + "op=");
        sburl.append("creatSrowdFunding").append("&");
        sburl.append("userId").append("=").append(userId).append("&");
        sburl.append("sloganId").append("=").append(sloganId).append("&");
        sburl.append("platform").append("=").append(platform).append("&");
        sburl.append("upperLimit").append("=").append(upperLimit).append("&");
        sburl.append("maxScore").append("=").append(maxScore).append("&");
        sburl.append("scoreType").append("=").append(scoreType).append("&");
        sburl.append("linkUrl").append("=").append(linkUrl).append("&");
        sburl.append("friendOnly").append("=").append(friendOnly).append("&");
        sburl.append("deductible").append("=").append(deductible).append("&");
        sburl.append("oldPrice").append("=").append(oldPrice).append("&");
        sburl.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(sburl.toString(), responseHandler);
    }

    /**
     * Asks for the join list of one cId, with count and userId alongside. The pairs go in the
     * order count, cId, userId, which matches the parameter order.
     */
    @Override
    public void getJoinPeoples(String count, String cId, String userId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("getJoinPeoples").append("&");
        url.append("count").append("=").append(count).append("&");
        url.append("cId").append("=").append(cId).append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends userId, deductible, cId and scoreType, in that order, to the "joinSrowdFunding"
     * operation. No local check is made on any value; whatever the caller passes is what the
     * server receives.
     */
    @Override
    public void joinSrowdFunding(String userId, String deductible, String cId, String scoreType, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("joinSrowdFunding").append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("deductible").append("=").append(deductible).append("&");
        url.append("cId").append("=").append(cId).append("&");
        url.append("scoreType").append("=").append(scoreType).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends storeType and count with no user id. The address depends only on these two values, so
     * two calls with equal arguments send the same request whoever the user is.
     */
    @Override
    public void commodity(String storeType, String count, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("commodity").append("&");
        url.append("storeType").append("=").append(storeType).append("&");
        url.append("count").append("=").append(count).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends userId and commodityId to "exChange". Nothing here guards against sending the same
     * request twice; each call issues its own separate GET.
     */
    @Override
    public void exChange(String userId, String commodityId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("exChange").append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("commodityId").append("=").append(commodityId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * One request changes one field. parmName names the field and parmData carries the new value,
     * both as plain query values. updateThreeUserParms below sends trueName, tel and address
     * together under a different operation.
     */
    @Override
    public void updateUserParms(String parmName, String parmData, String userId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("updateUserParms").append("&");
        url.append("parmName").append("=").append(parmName).append("&");
        url.append("parmData").append("=").append(parmData).append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends userId, count and scoreType to "myExChange". The pair order follows the parameter
     * order.
     */
    @Override
    public void myExChange(String userId, String count, String scoreType, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("myExChange").append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("count").append("=").append(count).append("&");
        url.append("scoreType").append("=").append(scoreType).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends count and then userId. myPlayerShow takes the same two parameters in the same order
     * and differs only in the operation name.
     */
    @Override
    public void playerShow(String count, String userId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("playerShow").append("&");
        url.append("count").append("=").append(count).append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends four values for a new show. The query key is "Tittle" with a capital T, while the Java
     * parameter is tittle; only the key is what the server sees, so its spelling and case must
     * stay as written.
     */
    @Override
    public void submitPlayerShow(String userId, String tittle, String content, String img, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("submitPlayerShow").append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("Tittle").append("=").append(tittle).append("&");
        url.append("content").append("=").append(content).append("&");
        url.append("img").append("=").append(img).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Asks for comments on one showId, with a count. No userId is sent, so the request is the same
     * for every user.
     */
    @Override
    public void comment(String count, String showId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("comment").append("&");
        url.append("count").append("=").append(count).append("&");
        url.append("showId").append("=").append(showId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * The four-argument form sends a content pair between showId and commentType. Which overload
     * runs depends only on the number of String arguments.
     */
    @Override
    public void submitComment(String userId, String showId, String content, String commentType, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("submitComment").append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("showId").append("=").append(showId).append("&");
        url.append("content").append("=").append(content).append("&");
        url.append("commentType").append("=").append(commentType).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * The three-argument form leaves the content pair out completely instead of sending it empty.
     * Otherwise the address is identical to the four-argument form.
     */
    @Override
    public void submitComment(String userId, String showId, String commentType, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("submitComment").append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("showId").append("=").append(showId).append("&");
        url.append("commentType").append("=").append(commentType).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Same pairs as playerShow, count then userId, sent under the "myPlayerShow" operation.
     */
    @Override
    public void myPlayerShow(String count, String userId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("myPlayerShow").append("&");
        url.append("count").append("=").append(count).append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends count, orderType and userId with no state pair. The five-argument overload below adds
     * state after userId.
     */
    @Override
    public void mySrowdFunding(String count, String orderType, String userId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("mySrowdFunding").append("&");
        url.append("count").append("=").append(count).append("&");
        url.append("orderType").append("=").append(orderType).append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Identical to the overload above except for the state pair, which comes just before codeKey.
     * Example: count "10", orderType "1", userId "7", state "2" gives
     * "op=mySrowdFunding&count=10&orderType=1&userId=7&state=2&codeKey=" plus the fixed key.
     */
    @Override
    public void mySrowdFunding(String count, String orderType, String userId, String state, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("mySrowdFunding").append("&");
        url.append("count").append("=").append(count).append("&");
        url.append("orderType").append("=").append(orderType).append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("state").append("=").append(state).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends userId, count and mType, in that order, to the "message" operation.
     */
    @Override
    public void message(String userId, String count, String mType, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("message").append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("count").append("=").append(count).append("&");
        url.append("mType").append("=").append(mType).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends mId first and userId second, the opposite of message's userId-first order. Only the
     * key names tie each value to its meaning.
     */
    @Override
    public void readMessage(String mId, String userId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("readMessage").append("&");
        url.append("mId").append("=").append(mId).append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends only the mId pair and codeKey, with no user id. Any check on who owns the message is
     * left to the server.
     */
    @Override
    public void delMessage(String mId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("delMessage").append("&");
        url.append("mId").append("=").append(mId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends userId, content and showId, in the same order as the parameters.
     */
    @Override
    public void report(String userId, String content, String showId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("report").append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("content").append("=").append(content).append("&");
        url.append("showId").append("=").append(showId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends a single commodityId pair, so the address changes only with that value.
     */
    @Override
    public void commodityInfo(String commodityId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("commodityInfo").append("&");
        url.append("commodityId").append("=").append(commodityId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends userId, trueName, tel and address in one GET. All four pairs are always present, so
     * every field is sent each time even if only one changed.
     */
    @Override
    public void updateThreeUserParms(String userId, String trueName, String tel, String address, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("updateThreeUserParms").append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("trueName").append("=").append(trueName).append("&");
        url.append("tel").append("=").append(tel).append("&");
        url.append("address").append("=").append(address).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * The one-argument form sends only userId.
     */
    @Override
    public void userScore(String userId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("userScore").append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * The two-argument form adds fromUser after userId. Both forms use the "userScore" operation.
     */
    @Override
    public void userScore(String userId, String fromUser, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("userScore").append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("fromUser").append("=").append(fromUser).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends a single cId pair to "srowdFundingResault".
     */
    @Override
    public void srowdFundingResault(String cId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("srowdFundingResault").append("&");
        url.append("cId").append("=").append(cId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * The payScore key repeats the operation name. The op pair still comes first, so userId "7"
     * and payScore "5" give "op=payScore&userId=7&payScore=5&operation=…&messageId=…&codeKey="
     * plus the fixed key.
     */
    @Override
    public void payScore(String userId, String payScore, String operation, String messageId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("payScore").append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("payScore").append("=").append(payScore).append("&");
        url.append("operation").append("=").append(operation).append("&");
        url.append("messageId").append("=").append(messageId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends versionId, userId and uDid. loginOut near the end sends the same uDid key next to
     * userId and vId.
     */
    @Override
    public void version(String versionId, String userId, String uDid, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("version").append("&");
        url.append("versionId").append("=").append(versionId).append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("uDid").append("=").append(uDid).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Takes no values, so the address is always BASE_URI + "op=getPrice&codeKey=" plus the fixed
     * key. Every call sends the same request.
     */
    @Override
    public void getPrice(ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("getPrice").append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends count and showId, in that order.
     */
    @Override
    public void praiseUser(String count, String showId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("praiseUser").append("&");
        url.append("count").append("=").append(count).append("&");
        url.append("showId").append("=").append(showId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends only userId. Each call is a separate GET, even when calls repeat.
     */
    @Override
    public void daySign(String userId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("daySign").append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * The four-argument getSign sends pId, userId, orderType and cId. wxGetSign with four
     * arguments sends the identical pairs in the same order, under "op=wxGetSign" instead.
     */
    @Override
    public void getSign(String pId, String userId, String orderType, String cId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("getSign").append("&");
        url.append("pId").append("=").append(pId).append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("orderType").append("=").append(orderType).append("&");
        url.append("cId").append("=").append(cId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * The eleven-argument form sends pId, userId, platform, orderType, then the creation values
     * from sloganId to oldPrice. The pair order here differs from the parameter order of
     * creatSrowdFunding, so callers must pass arguments by this signature.
     */
    @Override
    public void getSign(String pId, String userId, String platform, String orderType, String sloganId, String upperLimit, String maxScore, String scoreType, String linkUrl, String friendOnly, String oldPrice, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer sburl = new StringBuffer(NetConf.BASE_URI + "op=");
        sburl.append("getSign").append("&");
        sburl.append("pId").append("=").append(pId).append("&");
        sburl.append("userId").append("=").append(userId).append("&");
        sburl.append("platform").append("=").append(platform).append("&");
        sburl.append("orderType").append("=").append(orderType).append("&");
        sburl.append("sloganId").append("=").append(sloganId).append("&");
        sburl.append("upperLimit").append("=").append(upperLimit).append("&");
        sburl.append("maxScore").append("=").append(maxScore).append("&");
        sburl.append("scoreType").append("=").append(scoreType).append("&");
        sburl.append("linkUrl").append("=").append(linkUrl).append("&");
        sburl.append("friendOnly").append("=").append(friendOnly).append("&");
        sburl.append("oldPrice").append("=").append(oldPrice).append("&");
        sburl.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(sburl.toString(), responseHandler);
    }

    /**
     * Sends userId, count and keyWord. search further down uses the same three keys in the same
     * order under its own operation.
     */
    @Override
    public void inComeInfo(String userId, String count, String keyWord, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("inComeInfo").append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("count").append("=").append(count).append("&");
        url.append("keyWord").append("=").append(keyWord).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends showId before userId, which matches the parameter order.
     */
    @Override
    public void delPlayerShow(String showId, String userId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("delPlayerShow").append("&");
        url.append("showId").append("=").append(showId).append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Posts userName and the new userPwd with the same body keys that login uses; only the
     * "op=updatePwd" address tells the two requests apart.
     */
    @Override
    public void updatePwd(String userName, String userPwd, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        // The fields go in the POST body, so the new password stays out of the URL.
        RequestParams params = new RequestParams();
        params.put("userName", userName);
        params.put("userPwd", userPwd);
        params.put("codeKey", "YOUR_CODE_KEY");
        client.post(NetConf.BASE_URI + "op=updatePwd", params, responseHandler);
    }

    /**
     * Sends userId and dId, in that order.
     */
    @Override
    public void delInComeInfo(String userId, String dId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("delInComeInfo").append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("dId").append("=").append(dId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * The parameter named url is sent as a query value, so the builder is named urls to avoid
     * clashing with it. Both url and reScource are appended to the query just as given.
     */
    @Override
    public void getCommodityPrice(String url, String reScource, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer urls = new StringBuffer(NetConf.BASE_URI + "op=");
        urls.append("getCommodityPrice").append("&");
        urls.append("url").append("=").append(url).append("&");
        urls.append("reScource").append("=").append(reScource).append("&");
        urls.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(urls.toString(), responseHandler);
    }

    /**
     * Sends oId, userId and operation. The operation key is also used by payScore, but each
     * request goes to its own op.
     */
    @Override
    public void payCommodityOrders(String oId, String userId, String operation, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("payCommodityOrders").append("&");
        url.append("oId").append("=").append(oId).append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("operation").append("=").append(operation).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends nine order fields, from userId to orderDes, as one GET query. Their order is fixed by
     * the appends below and does not depend on which values are empty.
     */
    @Override
    public void submitCommodityOrder(String userId, String commodityUrl, String commodityImg, String commodityName, String trueName, String userAddress, String tel, String orderImg, String orderDes, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("submitCommodityOrder").append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("commodityUrl").append("=").append(commodityUrl).append("&");
        url.append("commodityImg").append("=").append(commodityImg).append("&");
        url.append("commodityName").append("=").append(commodityName).append("&");
        url.append("trueName").append("=").append(trueName).append("&");
        url.append("userAddress").append("=").append(userAddress).append("&");
        url.append("tel").append("=").append(tel).append("&");
        url.append("orderImg").append("=").append(orderImg).append("&");
        url.append("orderDes").append("=").append(orderDes).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends userId, state and count. The order differs from the count-first order of lists such as
     * playerShow, so positional arguments must follow this signature.
     */
    @Override
    public void getCommodityOrders(String userId, String state, String count, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("getCommodityOrders").append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("state").append("=").append(state).append("&");
        url.append("count").append("=").append(count).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends oId and then userId.
     */
    @Override
    public void delCommodityOrder(String oId, String userId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("delCommodityOrder").append("&");
        url.append("oId").append("=").append(oId).append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends a single systemId pair, with no user id.
     */
    @Override
    public void sysreport(String systemId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("sysreport").append("&");
        url.append("systemId").append("=").append(systemId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends userId and then toUserId. cancelAttention sends the identical pairs, so the op name
     * alone decides which action the server performs.
     */
    @Override
    public void payattention(String userId, String toUserId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("payattention").append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("toUserId").append("=").append(toUserId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Mirror of payattention with the same two pairs, under "op=cancelAttention".
     */
    @Override
    public void cancelAttention(String userId, String toUserId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("cancelAttention").append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("toUserId").append("=").append(toUserId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends userId and count. attentionUsers below sends the same pairs under its own op.
     */
    @Override
    public void fansUsers(String userId, String count, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("fansUsers").append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("count").append("=").append(count).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Same two pairs as fansUsers, userId then count.
     */
    @Override
    public void attentionUsers(String userId, String count, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("attentionUsers").append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("count").append("=").append(count).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Same keys and order as inComeInfo: userId, count, keyWord.
     */
    @Override
    public void search(String userId, String count, String keyWord, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("search").append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("count").append("=").append(count).append("&");
        url.append("keyWord").append("=").append(keyWord).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends userId and then oId.
     */
    @Override
    public void getOrderStateInfos(String userId, String oId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("getOrderStateInfos").append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("oId").append("=").append(oId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends only requestUserName and requestType as a GET, with no password. The reply goes to
     * responseHandler like every other call here.
     */
    @Override
    public void loginByThirdService(String requestUserName, String requestType, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("loginByThirdService").append("&");
        url.append("requestUserName").append("=").append(requestUserName).append("&");
        url.append("requestType").append("=").append(requestType).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Posts the three-argument reg fields plus requestUserName and requestType to the same
     * "op=reg" address.
     */
    @Override
    public void reg(String userName, String userPwd, String requestUserName, String requestType, String introducer, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        // The fields go in the POST body, so the password stays out of the URL.
        RequestParams params = new RequestParams();
        params.put("userName", userName);
        params.put("userPwd", userPwd);
        params.put("requestUserName", requestUserName);
        params.put("requestType", requestType);
        params.put("introducer", introducer);
        params.put("codeKey", "YOUR_CODE_KEY");
        client.post(NetConf.BASE_URI + "op=reg", params, responseHandler);
    }

    /**
     * The parameters come in the order requestType, requestUserName, userId, which is the reverse
     * of the first two in loginByThirdService. Callers must match this signature, since both are
     * plain Strings and a swap still compiles.
     */
    @Override
    public void bindThirdPlatform(String requestType, String requestUserName, String userId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("bindThirdPlatform").append("&");
        url.append("requestType").append("=").append(requestType).append("&");
        url.append("requestUserName").append("=").append(requestUserName).append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends userId, friends and rankType.
     */
    @Override
    public void rankInfo(String userId, String friends, String rankType, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("rankInfo").append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("friends").append("=").append(friends).append("&");
        url.append("rankType").append("=").append(rankType).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * The four-argument wxGetSign sends pId, userId, orderType and cId, the same as the matching
     * getSign overload.
     */
    @Override
    public void wxGetSign(String pId, String userId, String orderType, String cId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("wxGetSign").append("&");
        url.append("pId").append("=").append(pId).append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("orderType").append("=").append(orderType).append("&");
        url.append("cId").append("=").append(cId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends the same eleven pairs as the eleven-argument getSign, in the same order, under
     * "op=wxGetSign".
     */
    @Override
    public void wxGetSign(String pId, String userId, String platform, String orderType, String sloganId, String upperLimit, String maxScore, String scoreType, String linkUrl, String friendOnly, String oldPrice, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer sburl = new StringBuffer(NetConf.BASE_URI + "op=");
        sburl.append("wxGetSign").append("&");
        sburl.append("pId").append("=").append(pId).append("&");
        sburl.append("userId").append("=").append(userId).append("&");
        sburl.append("platform").append("=").append(platform).append("&");
        sburl.append("orderType").append("=").append(orderType).append("&");
        sburl.append("sloganId").append("=").append(sloganId).append("&");
        sburl.append("upperLimit").append("=").append(upperLimit).append("&");
        sburl.append("maxScore").append("=").append(maxScore).append("&");
        sburl.append("scoreType").append("=").append(scoreType).append("&");
        sburl.append("linkUrl").append("=").append(linkUrl).append("&");
        sburl.append("friendOnly").append("=").append(friendOnly).append("&");
        sburl.append("oldPrice").append("=").append(oldPrice).append("&");
        sburl.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(sburl.toString(), responseHandler);
    }

    /**
     * Sends a single userId pair to "getChatToken".
     */
    @Override
    public void getChatToken(String userId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("getChatToken").append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Takes no values, so it always sends BASE_URI + "op=getChatUserInfos&codeKey=" plus the fixed
     * key.
     */
    @Override
    public void getChatUserInfos(ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("getChatUserInfos").append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends both viewUserId and userId after count and orderType. This is what sets it apart from
     * the three-argument mySrowdFunding, which has no viewUserId.
     */
    @Override
    public void userSrowdFunding(String count, String orderType, String viewUserId, String userId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("userSrowdFunding").append("&");
        url.append("count").append("=").append(count).append("&");
        url.append("orderType").append("=").append(orderType).append("&");
        url.append("viewUserId").append("=").append(viewUserId).append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends cId and then userId.
     */
    @Override
    public void getSrowdFoundingById(String cId, String userId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("getSrowdFoundingById").append("&");
        url.append("cId").append("=").append(cId).append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends seven values in order: id, userId, type, msg, perPrice, count and scoreType. Example:
     * id "1", perPrice "2", count "3" put "id=1" first and "perPrice=2&count=3" later in the
     * query.
     */
    @Override
    public void createMoneyPacket(String id, String userId, String type, String msg, String perPrice, String count, String scoreType, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("createMoneyPacket").append("&");
        url.append("id").append("=").append(id).append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("type").append("=").append(type).append("&");
        url.append("msg").append("=").append(msg).append("&");
        url.append("perPrice").append("=").append(perPrice).append("&");
        url.append("count").append("=").append(count).append("&");
        url.append("scoreType").append("=").append(scoreType).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends mId and userId. getMoneyPacket sends the same pairs, so the op name alone separates
     * the two requests.
     */
    @Override
    public void checkMoneyPacket(String mId, String userId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("checkMoneyPacket").append("&");
        url.append("mId").append("=").append(mId).append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Same pairs as checkMoneyPacket, mId then userId, under "op=getMoneyPacket".
     */
    @Override
    public void getMoneyPacket(String mId, String userId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("getMoneyPacket").append("&");
        url.append("mId").append("=").append(mId).append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * The seven-argument getSign sends pId, packetId, pType, pCount, pTittle, orderType and
     * userId. All getSign overloads share "op=getSign" and differ only in which pairs they carry.
     */
    @Override
    public void getSign(String pId, String packetId, String pType, String pCount, String pTittle, String orderType, String userId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("getSign").append("&");
        url.append("pId").append("=").append(pId).append("&");
        url.append("packetId").append("=").append(packetId).append("&");
        url.append("pType").append("=").append(pType).append("&");
        url.append("pCount").append("=").append(pCount).append("&");
        url.append("pTittle").append("=").append(pTittle).append("&");
        url.append("orderType").append("=").append(orderType).append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Same seven pairs as the seven-argument getSign, in the same order, under "op=wxGetSign".
     */
    @Override
    public void wxGetSign(String pId, String packetId, String pType, String pCount, String pTittle, String orderType, String userId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("wxGetSign").append("&");
        url.append("pId").append("=").append(pId).append("&");
        url.append("packetId").append("=").append(packetId).append("&");
        url.append("pType").append("=").append(pType).append("&");
        url.append("pCount").append("=").append(pCount).append("&");
        url.append("pTittle").append("=").append(pTittle).append("&");
        url.append("orderType").append("=").append(orderType).append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Posts userid, zhifubao, price and pwd to "op=addMoneyApply". This call, moneyApplyList and
     * delMoneyApply use the lower-case key userid rather than userId; each key must stay exactly
     * as written.
     */
    @Override
    public void addMoneyApply(String userid, String zhifubao, String price, String pwd, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        // The fields go in the POST body, so the password and account stay out of the URL.
        RequestParams params = new RequestParams();
        params.put("userid", userid);
        params.put("zhifubao", zhifubao);
        params.put("price", price);
        params.put("pwd", pwd);
        params.put("codeKey", "YOUR_CODE_KEY");
        client.post(NetConf.BASE_URI + "op=addMoneyApply", params, responseHandler);
    }

    /**
     * Sends userid and count, using the lower-case userid key.
     */
    @Override
    public void moneyApplyList(String userid, String count, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("moneyApplyList").append("&");
        url.append("userid").append("=").append(userid).append("&");
        url.append("count").append("=").append(count).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends userid and dataId, using the lower-case userid key.
     */
    @Override
    public void delMoneyApply(String userid, String dataId, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("delMoneyApply").append("&");
        url.append("userid").append("=").append(userid).append("&");
        url.append("dataId").append("=").append(dataId).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends minPrice and maxPrice as they are given. Nothing here compares the two values or
     * checks that they are numbers.
     */
    @Override
    public void randomCommodity(String minPrice, String maxPrice, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("randomCommodity").append("&");
        url.append("minPrice").append("=").append(minPrice).append("&");
        url.append("maxPrice").append("=").append(maxPrice).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends only count, with no user id.
     */
    @Override
    public void offlineMsg(String count, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("offlineMsg").append("&");
        url.append("count").append("=").append(count).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }

    /***********************************第三方接口******************************************/
    @Override
    public void getLogisticsInfo(String order, String id, String ord, ResponseHandlerInterface responseHandler) {
        // The only request not built on BASE_URI. It starts from NetConf.SERVER + "rest/", carries
        // its own fixed key in that prefix instead of codeKey, and still hands the reply to
        // responseHandler.
        AsyncHttpClient client = new AsyncHttpClient();
        // The prefix already ends with "&", so the order pair can follow directly. Any separator
        // needed before "rest/" must be part of NetConf.SERVER.
        StringBuffer url = new StringBuffer(NetConf.SERVER + "rest/?key=YOUR_API_KEY&");
        url.append("order").append("=").append(order).append("&");
        url.append("id").append("=").append(id).append("&");
        url.append("ord").append("=").append(ord).append("&");
        // "show=json" is always the last pair. Example: order "a", id "b", ord "c" give SERVER +
        // "rest/?key=…&order=a&id=b&ord=c&show=json".
        url.append("show").append("=").append("json");
        client.get(url.toString(), responseHandler);
    }

    /**
     * Sends userId, vId and uDid, in that order, to "loginOut". It is a GET like the others and
     * keeps nothing locally, so any local sign-out state is left to the caller.
     */
    @Override
    public void loginOut(String userId, String vId, String uDid, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client =	new AsyncHttpClient();
        StringBuffer url = new StringBuffer(NetConf.BASE_URI + "op=");
        url.append("loginOut").append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("vId").append("=").append(vId).append("&");
        url.append("uDid").append("=").append(uDid).append("&");
        url.append("codeKey").append("=").append("YOUR_CODE_KEY");
        client.get(url.toString(), responseHandler);
    }
}
