/*
 * Receives WeChat payment results and routes each one by flags stored in shared preferences.
 * onCreate and onNewIntent both pass the intent to the IWXAPI, which calls back onResp; onReq
 * ignores requests. The checks run in order: isRecherge first, then isRedPacketPay, otherwise the
 * order flow that records isPayed and opens SucceedActivity. The first two flags are reset after
 * their branch runs, so the next payment falls through to a later branch unless it sets them
 * again.
 */
package com.raldetra.shicai.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.raldetra.shicai.R;
import com.raldetra.shicai.client.ClientSocket;
import com.raldetra.shicai.main.BaseActivity;
import com.raldetra.shicai.main.NewActivity;
import com.raldetra.shicai.main.RechargeActivity;
import com.raldetra.shicai.main.RechargePayActivity;
import com.raldetra.shicai.main.RedPacketActivity;
import com.raldetra.shicai.main.RedPacketPayActivity;
import com.raldetra.shicai.main.SucceedActivity;
import com.raldetra.shicai.util.DateUtil;
import com.raldetra.shicai.util.SharedPreferencesUtil;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;

	private SharedPreferencesUtil util;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTitle();
        setContentView(R.layout.pay_result);
        util=SharedPreferencesUtil.getInstance(this);
        // Kept in a field because onNewIntent reuses the same instance for later intents.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps later getIntent calls consistent with the intent just
		// delivered to this reused activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only pay responses are handled; any other response type leaves the activity open.
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			if(util.getBoolean("isRecherge", false)){
				// An errCode of 0 counts as success; every other value takes the failure toast.
				if(resp.errCode==0){
					Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();	
					// The recharge screens are closed only when both static references are set; if
					// either is null, neither is finished.
					if(RechargePayActivity.RECHARGEPAYACTIVITY!=null&&RechargeActivity.RECHARGEACTIVITY!=null){
						RechargePayActivity.RECHARGEPAYACTIVITY.finish();
						RechargeActivity.RECHARGEACTIVITY.finish();
					}
				}else{
					Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				util.setBoolean("isRecherge", false);
			}else if(util.getBoolean("isRedPacketPay", false)){
				if(resp.errCode==0){
					// Before the toast, the red-packet details saved in preferences are sent over
					// the socket with the "money" type and the current time.
					ClientSocket.sendMessage("money",util.getString("user_uid", ""), util.getString("user_nickName", ""), util.getString("user_headImg", ""),util.getString("msg_id", ""), util.getString("msg_perPrice", ""), util.getString("msg_count", ""), util.getString("msg_msg", ""), util.getString("msg_type", ""), DateUtil.getTime());
					Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();	
					if(RedPacketActivity.REDPACKETACTIVITY!=null&&RedPacketPayActivity.REDPACKETPAYACTIVITY!=null){
						RedPacketActivity.REDPACKETACTIVITY.finish();
						RedPacketPayActivity.REDPACKETPAYACTIVITY.finish();
					}
				}else{
					Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				util.setBoolean("isRedPacketPay", false);
			}else {
				if(resp.errCode==0){
						// Both outcomes open SucceedActivity and differ only in the isPayed value
						// stored just before.
						util.setBoolean("isPayed", true);
						myIntent(this, SucceedActivity.class);
				}else{
						util.setBoolean("isPayed", false);
						myIntent(this, SucceedActivity.class);
				}
				// isCreate is read but never reset here, so it stays set for later order payments.
				if(util.getBoolean("isCreate", false)&&NewActivity.instance!=null){
					NewActivity.instance.finish();
				}
			}
			// Runs for every pay response, whichever branch handled it.
			finish();
		}
	}
}
