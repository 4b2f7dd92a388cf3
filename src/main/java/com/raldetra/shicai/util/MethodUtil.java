/*
 * Runs three server round trips for the UI and turns each reply into a change on screen. Each
 * method creates a new InfoManager, reads the current user id from SharedPreferencesUtil under
 * "user_uid", and handles the asynchronous reply in a TextHttpResponseHandler, parsing the body
 * with the one shared static Gson. getSrowdFoundingById opens either an award screen or a join
 * screen. checkMoneyPacket either shows a popup or goes straight to getMoneyPacket, which saves
 * the returned scores to preferences and opens the red packet info screen.
 */
package com.raldetra.shicai.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldetra.shicai.R;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.main.AwardInfoActivity;
import com.raldetra.shicai.main.JoinPeoplesActivity;
import com.raldetra.shicai.main.RedPacketInfoActivity;
import com.raldetra.shicai.mode.ChatJoinBase;
import com.raldetra.shicai.mode.MessageBase;
import com.raldetra.shicai.mode.RedPacketBase;
import com.raldetra.shicai.mode.SrowdFundings;
import com.raldetra.shicai.view.popupwindows.OpenRedPacketPopupWindows;
import com.raldetra.shicai.view.zprogress.ZProgressHUD;

import org.apache.http.Header;

public class MethodUtil {
    /**
     * One static instance serves every handler, since a Gson instance can be shared across
     * threads.
     */
    static Gson gson = new Gson();

    /**
     * The request sends the stored user id, not the userId argument; userId is only compared with
     * the stored id to set the "isMy" extra. The context must be an Activity, because it is cast
     * to apply the zoom transition.
     */
    public static void getSrowdFoundingById(String cId, final String userId, final Context context) {
        InfoManager infoManager = new InfoManager();
        final SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(context);
        final ZProgressHUD zProgressHUD = new ZProgressHUD(context);
        zProgressHUD.setMessage("正在进入···");
        zProgressHUD.show();
        infoManager.getSrowdFoundingById(cId, util.getString("user_uid", ""), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ChatJoinBase chatJoinBase = gson.fromJson(responseString, new TypeToken<ChatJoinBase>() {
                }.getType());
                // Both flags must equal "1" before any screen opens; otherwise the progress dialog
                // is only closed, and no message is shown.
                if (chatJoinBase.getIsSuccess().equals("1") && chatJoinBase.getHasData().equals("1")) {
                    SrowdFundings srowdFundings = chatJoinBase.getSrowdFunding();
                    zProgressHUD.dismiss();
                    // Example: state "2" opens AwardInfoActivity, and any other state, such as
                    // "1", opens JoinPeoplesActivity. In both branches isMy is true only when
                    // userId equals the stored id, for example when both are "15".
                    if (srowdFundings.getState().equals("2")) {
                        Intent intent = new Intent(context, AwardInfoActivity.class);
                        intent.putExtra("srowdFundings", srowdFundings);
                        if (userId.equals(util.getString("user_uid", ""))) {
                            intent.putExtra("isMy", true);
                        } else {
                            intent.putExtra("isMy", false);
                        }
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
                    } else {
                        Intent intent = new Intent(context, JoinPeoplesActivity.class);
                        intent.putExtra("srowdFundings", srowdFundings);
                        if (userId.equals(util.getString("user_uid", ""))) {
                            intent.putExtra("isMy", true);
                        } else {
                            intent.putExtra("isMy", false);
                        }
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
                    }
                } else {
                    zProgressHUD.dismiss();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // onSuccess does not run after a failed request, so the progress dialog must be
                // dismissed here or it would stay on screen.
                zProgressHUD.dismiss();
                Toast.makeText(context, "联网失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /***
     * 验证红包是否可以打开开界面
     */
    public static void checkMoneyPacket(final MessageBase messageBase, final View view, final Context context) {
        // Asks the server about the packet in messageBase for the stored user and branches on the
        // returned state. "0" and "2" both show OpenRedPacketPopupWindows and differ only in the
        // boolean passed, while "1" skips the popup and calls getMoneyPacket directly. Any other
        // state, an isSuccess other than "1", or a network failure does nothing. The context must
        // be an Activity, because it is cast for the popup.
        InfoManager infoManager = new InfoManager();
        final SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(context);
        infoManager.checkMoneyPacket(messageBase.getId(), util.getString("user_uid", ""), new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                com.raldetra.shicai.mode.Base base = gson.fromJson(responseString, new TypeToken<com.raldetra.shicai.mode.Base>() {
                }.getType());
                if (base.getIsSuccess().equals("1")) {
                    if (base.getState().equals("0")) {
                        new OpenRedPacketPopupWindows((Activity) context, view, true, messageBase);
                    } else if (base.getState().equals("1")) {
                        getMoneyPacket(messageBase, context);
                    } else if (base.getState().equals("2")) {
                        new OpenRedPacketPopupWindows((Activity) context, view, false, messageBase);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    /***
     * 获取红包
     */
    public static void getMoneyPacket(final MessageBase messageBase, final Context context) {
        InfoManager infoManager = new InfoManager();
        final SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(context);
        infoManager.getMoneyPacket(messageBase.getId(), util.getString("user_uid", ""), new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                RedPacketBase redPacketBase = gson.fromJson(responseString, new TypeToken<RedPacketBase>() {
                }.getType());
                if (redPacketBase.getIsSuccess().equals("1")) {
                    // The three returned scores overwrite blue_score, prizeScore and bonusScore in
                    // preferences only on success; any other result leaves the stored values as
                    // they were.
                    util.setString("blue_score", redPacketBase.getScore());
                    util.setString("prizeScore", redPacketBase.getPrizeScore());
                    util.setString("bonusScore", redPacketBase.getBonusScore());
                    Log.e("xxx", redPacketBase.getScore() + ":" + redPacketBase.getPrizeScore() + ":" + redPacketBase.getBonusScore());
                    Intent intent = new Intent(context, RedPacketInfoActivity.class);
                    intent.putExtra("RedPacketBase", redPacketBase);
                    context.startActivity(intent);
                } else {
                    // A failed result still opens RedPacketInfoActivity with the parsed object, so
                    // that screen receives every outcome and has to handle one whose isSuccess is
                    // not "1".
                    Intent intent = new Intent(context, RedPacketInfoActivity.class);
                    intent.putExtra("RedPacketBase", redPacketBase);
                    context.startActivity(intent);
                }
            }

            // Network failures are ignored: no message is shown and no screen opens.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }


}
