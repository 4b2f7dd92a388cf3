/*
 * Shows one red packet's details in a list. initData reads the RedPacketBase extra from the Intent
 * before initView hands it to RedPacketInfoAdapter. The adapter's click listener and the back key
 * both close the screen.
 */
package com.raldetra.shicai.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.raldetra.shicai.R;
import com.raldetra.shicai.adapter.RedPacketInfoAdapter;
import com.raldetra.shicai.mode.RedPacketBase;

/**
 * 红包详情
 */
public class RedPacketInfoActivity extends BaseActivity{
    private RedPacketBase base;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTitle();
        setContentView(R.layout.activity_redpacket_info);
        initData();
        initView();
    }

    private void initData(){
        base = (RedPacketBase) getIntent().getSerializableExtra("RedPacketBase");
    }
    private void initView(){
        RedPacketInfoAdapter adapter = new RedPacketInfoAdapter(this,base);
        ListView lst_redPacket_info = (ListView) findViewById(R.id.lst_redPacket_info);
        lst_redPacket_info.setAdapter(adapter);
        // The adapter decides which of its views triggers this listener; any trigger closes the
        // screen.
        adapter.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        // Returns false even after finishing on back, so no key event is reported as consumed.
        return false;
    }
}
