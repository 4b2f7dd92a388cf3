/*
 * Collects the count, amount and greeting for a red packet, checks them as they are typed and
 * opens RedPacketPayActivity with the results. The count and money fields each have a TextWatcher,
 * and the two share isCount, isMoney, isOrdinary and maxScore. When the count changes, its watcher
 * rewrites the money text so that the money watcher runs again. Both watchers recompute the
 * displayed total and recolour the confirm button. setView switches the labels between
 * fixed-amount and random mode and converts the money field between a per-packet amount and a
 * total. The confirm click forwards data only when both flags are true.
 */
package com.raldetra.shicai.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldetra.shicai.R;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.widget.EmojiconEditText;

import java.text.DecimalFormat;

public class RedPacketActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Public and static, and assigned in onCreate, so it holds the most recently created instance
     * until another onCreate replaces it.
     */
    public static RedPacketActivity REDPACKETACTIVITY;
    //普通红包（每人固定金额）
    private boolean isOrdinary = false;
    /**
     * Set by the count watcher: true only for a non-empty count from 1 to 100, false for empty, 0
     * or above 100.
     */
    private boolean isCount = false;
    /**
     * True while the money field passes the money watcher's checks; the count watcher has them run
     * again whenever the count changes.
     */
    private boolean isMoney = false;
    //总金额
    private String maxScore;
    /**
     * Kept from onCreate but never read.
     */
    private SharedPreferencesUtil util;
    private EditText edt_redPacket_count;
    private EditText edt_redPacket_money;
    private LinearLayout layout_redPacket_error;
    private LinearLayout layout_redPacket_error1;
    private TextView txt_redPacket_error;
    private TextView txt_redPacket_error1;
    private TextView txt_redPacket_note;
    private TextView txt_redPacket_note1;
    private TextView txt_redPacket_maxScore;
    private TextView txt_redPacket_money;
    private Button btn_redPacket_ensure;
    private EmojiconEditText edt_redPacket_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hideTitle();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_packet);
        // Published before initView, so the static reference is set even before any view is wired.
        REDPACKETACTIVITY = this;
        util = SharedPreferencesUtil.getInstance(this);
        // initView ends by calling setView; maxScore is still null at that point, so only the
        // random-mode labels are applied.
        initView();
    }

    private void initView() {
        RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText("发红包");
        edt_redPacket_count = (EditText) findViewById(R.id.edt_redPacket_count);
        edt_redPacket_money = (EditText) findViewById(R.id.edt_redPacket_money);
        edt_redPacket_msg = (EmojiconEditText) findViewById(R.id.edt_redPacket_msg);
        layout_redPacket_error = (LinearLayout) findViewById(R.id.layout_redPacket_error);
        txt_redPacket_error = (TextView) findViewById(R.id.txt_redPacket_error);
        layout_redPacket_error1 = (LinearLayout) findViewById(R.id.layout_redPacket_error1);
        txt_redPacket_error1 = (TextView) findViewById(R.id.txt_redPacket_error1);
        txt_redPacket_money = (TextView) findViewById(R.id.txt_redPacket_money);
        txt_redPacket_note = (TextView) findViewById(R.id.txt_redPacket_note);
        txt_redPacket_note1 = (TextView) findViewById(R.id.txt_redPacket_note1);
        txt_redPacket_maxScore = (TextView) findViewById(R.id.txt_redPacket_maxScore);
        btn_redPacket_ensure = (Button) findViewById(R.id.btn_redPacket_ensure);
        txt_redPacket_note1.setOnClickListener(this);
        btn_redPacket_ensure.setOnClickListener(this);
        layout_title_back.setOnClickListener(this);
        // The only filter on the message field; it caps the message at 25 characters.
        InputFilter[] filters = {new AdnNameLengthFilter()};
        edt_redPacket_msg.setFilters(filters);
        edt_redPacket_count.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty count clears isCount and hides its error without recolouring the text,
                // so the previous colour remains.
                if (!TextUtils.isEmpty(s.toString())) {
                    int count = Integer.parseInt(s.toString());
                    // For example, "0" shows the at-least-one error, "150" shows the at-most-100
                    // error and "20" clears the error.
                    if (count == 0) {
                        layout_redPacket_error.setVisibility(View.VISIBLE);
                        txt_redPacket_error.setText("至少需要设置一个红包");
                        edt_redPacket_count.setTextColor(getResources().getColor(R.color.huong_se));
                        isCount = false;
                    } else if (count > 100) {
                        layout_redPacket_error.setVisibility(View.VISIBLE);
                        txt_redPacket_error.setText("一次最多可发100个红包");
                        edt_redPacket_count.setTextColor(getResources().getColor(R.color.huong_se));
                        isCount = false;
                    } else {
                        layout_redPacket_error.setVisibility(View.INVISIBLE);
                        edt_redPacket_count.setTextColor(getResources().getColor(R.color.black));
                        isCount = true;
                    }
                } else {
                    isCount = false;
                    layout_redPacket_error.setVisibility(View.INVISIBLE);
                }
                // The money checks depend on the count, so the money watcher runs them again.
                edt_redPacket_money.setText(edt_redPacket_money.getText().toString());
                // Fixed mode shows count × per-packet amount, e.g. count "3" and money "1.5" give
                // 4.50. Random mode shows the money field itself as the total.
                if (isOrdinary) {
                    if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(edt_redPacket_money.getText().toString())) {
                        DecimalFormat df = new DecimalFormat("0.00");
                        int count = Integer.parseInt(s.toString());
                        float money;
                        // A leading "." gets a "0" prefix, so ".5" is parsed as 0.5.
                        String string = edt_redPacket_money.getText().toString().substring(0, 1);
                        if (string.equals(".")) {
                            money = Float.parseFloat("0" + edt_redPacket_money.getText().toString());
                        } else {
                            money = Float.parseFloat(edt_redPacket_money.getText().toString());
                        }
                        maxScore = df.format(count * money);
                        txt_redPacket_maxScore.setText("￥" + maxScore);
                    } else {
                        txt_redPacket_maxScore.setText("￥0.00");
                    }
                } else {
                    if (!TextUtils.isEmpty(edt_redPacket_money.getText().toString())) {
                        DecimalFormat df = new DecimalFormat("0.00");
                        float money;
                        String string = edt_redPacket_money.getText().toString().substring(0, 1);
                        if (string.equals(".")) {
                            money = Float.parseFloat("0" + edt_redPacket_money.getText().toString());
                        } else {
                            money = Float.parseFloat(edt_redPacket_money.getText().toString());
                        }
                        maxScore = df.format(money);
                        txt_redPacket_maxScore.setText("￥" + maxScore);
                    } else {
                        txt_redPacket_maxScore.setText("￥0.00");
                    }
                }

                // Only the button colour changes here; onClick checks both flags again before
                // acting.
                if (isCount && isMoney) {
                    btn_redPacket_ensure.setBackgroundColor(getResources().getColor(R.color.huong_se));
                } else {
                    btn_redPacket_ensure.setBackgroundColor(getResources().getColor(R.color.anhuong_se));
                }
            }
        });
        edt_redPacket_money.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty amount clears isMoney and hides its error; otherwise the amount is
                // tested against the limits below.
                if (!TextUtils.isEmpty(s.toString())) {
                    float money;
                    if (s.toString().substring(0, 1).equals(".")) {
                        money = Float.parseFloat("0" + s.toString());
                    } else {
                        money = Float.parseFloat(s.toString());
                    }
                    float minMoney = 0.01f;
                    String countText = edt_redPacket_count.getText().toString();
                    // An empty count counts as 0, which leaves perPacket at 0 so the per-packet
                    // test is skipped.
                    int count = TextUtils.isEmpty(countText) ? 0 : Integer.parseInt(countText);
                    float perPacket = 0;
                    if (count != 0) {
                        perPacket = money / count;
                    }
                    // The checks run in order, and the first match wins: the amount below 0.01,
                    // then the 5000 cap, then the random-mode share per packet. In fixed mode,
                    // money 60 with count 100 gives 6000, which exceeds 5000. In random mode,
                    // money 0.05 with count 10 gives 0.005 per packet, which is below 0.01.
                    if (money < minMoney) {
                        layout_redPacket_error1.setVisibility(View.VISIBLE);
                        txt_redPacket_error1.setText("单个红包金额不可低于0.01元");
                        edt_redPacket_money.setTextColor(getResources().getColor(R.color.huong_se));
                        isMoney = false;
                    } else if (money > 5000 || (isOrdinary && money * count > 5000)) {
                        layout_redPacket_error1.setVisibility(View.VISIBLE);
                        txt_redPacket_error1.setText("单次支付总额不可超过5000元");
                        edt_redPacket_money.setTextColor(getResources().getColor(R.color.huong_se));
                        isMoney = false;
                    } else if (!isOrdinary && perPacket != 0 && perPacket < minMoney) {
                        layout_redPacket_error1.setVisibility(View.VISIBLE);
                        txt_redPacket_error1.setText("单个红包金额不可低于0.01元");
                        edt_redPacket_money.setTextColor(getResources().getColor(R.color.huong_se));
                        isMoney = false;
                    } else {
                        layout_redPacket_error1.setVisibility(View.INVISIBLE);
                        edt_redPacket_money.setTextColor(getResources().getColor(R.color.black));
                        isMoney = true;
                    }
                } else {
                    layout_redPacket_error1.setVisibility(View.INVISIBLE);
                    isMoney = false;
                }
                // Recomputes the same total as the count watcher, so the displayed total follows
                // whichever field changed last.
                if (isOrdinary) {
                    if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(edt_redPacket_count.getText().toString())) {
                        float money;
                        if (s.toString().substring(0, 1).equals(".")) {
                            money = Float.parseFloat("0" + s.toString());
                        } else {
                            money = Float.parseFloat(s.toString());
                        }
                        DecimalFormat df = new DecimalFormat("0.00");
                        int count = Integer.parseInt(edt_redPacket_count.getText().toString());
                        maxScore = df.format(count * money);
                        txt_redPacket_maxScore.setText("￥" + maxScore);
                    } else {
                        txt_redPacket_maxScore.setText("￥0.00");
                    }
                } else {
                    if (!TextUtils.isEmpty(s.toString())) {
                        DecimalFormat df = new DecimalFormat("0.00");
                        float money;
                        if (s.toString().substring(0, 1).equals(".")) {
                            money = Float.parseFloat("0" + s.toString());
                        } else {
                            money = Float.parseFloat(s.toString());
                        }
                        maxScore = df.format(money);
                        txt_redPacket_maxScore.setText("￥" + maxScore);
                    } else {
                        txt_redPacket_maxScore.setText("￥0.00");
                    }
                }

                // Repeated here because either watcher can be the last to change one of the two
                // flags.
                if (isCount && isMoney) {
                    btn_redPacket_ensure.setBackgroundColor(getResources().getColor(R.color.huong_se));
                } else {
                    btn_redPacket_ensure.setBackgroundColor(getResources().getColor(R.color.anhuong_se));
                }
            }
        });
        setView();
    }

    /**
     * Writing edt_redPacket_money fires the money watcher, which revalidates the amount and
     * recomputes maxScore for the new mode.
     */
    private void setView() {
        // When switching into fixed mode, maxScore still holds the random-mode total. It is split
        // per packet: "10.00" with count "4" becomes "2.50".
        if (isOrdinary) {
            txt_redPacket_note.setText("群里每人收到固定金额，");
            txt_redPacket_note1.setText("改为拼手气红包");
            txt_redPacket_money.setText("单个金额");
            // A count of 0 keeps the total, as an empty count does, instead of dividing by it.
            if (!TextUtils.isEmpty(maxScore) && (TextUtils.isEmpty(edt_redPacket_count.getText().toString())
                    || Float.parseFloat(edt_redPacket_count.getText().toString()) == 0)) {
                edt_redPacket_money.setText(maxScore);
            } else if (!TextUtils.isEmpty(maxScore) && !TextUtils.isEmpty(edt_redPacket_count.getText().toString())) {
                DecimalFormat df = new DecimalFormat("0.00");
                float num1 = Float.parseFloat(maxScore);
                float num2 = Float.parseFloat(edt_redPacket_count.getText().toString());
                edt_redPacket_money.setText(df.format(num1 / num2));
            }
        } else {
            txt_redPacket_note.setText("每人抽到的金额随机，");
            txt_redPacket_note1.setText("改为普通红包");
            txt_redPacket_money.setText("总金额");
            // When switching into random mode, maxScore holds the fixed-mode total (count ×
            // amount), which becomes the total amount.
            if (!TextUtils.isEmpty(maxScore)) {
                edt_redPacket_money.setText(maxScore);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_title_back:
                this.finish();
                // Applied right after finish so that closing uses these zoom animations.
                overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
                break;
            // Flips the mode, then setView relabels the fields and converts the amount for the new
            // mode.
            case R.id.txt_redPacket_note1:
                if (isOrdinary) {
                    isOrdinary = false;
                } else {
                    isOrdinary = true;
                }
                setView();
                break;
            case R.id.btn_redPacket_ensure:
                // When either check fails, the click does nothing, matching the grey-state button
                // colour.
                if (isCount && isMoney) {
                    Intent intent = new Intent(RedPacketActivity.this, RedPacketPayActivity.class);
                    // maxScore is the last total computed by the watchers; in both modes it is the
                    // whole sum, not a single packet's share.
                    intent.putExtra("perPrice", maxScore);
                    if (isOrdinary) {
                        // "0" marks fixed-amount packets and "1" marks random ones.
                        intent.putExtra("type", "0");
                    } else {
                        intent.putExtra("type", "1");
                    }
                    if (!TextUtils.isEmpty(edt_redPacket_msg.getText().toString())) {
                        intent.putExtra("msg", edt_redPacket_msg.getText().toString());
                    } else {
                        // An empty message is replaced by this default greeting.
                        intent.putExtra("msg", "恭喜发财，大吉大利！");
                    }
                    // The count is sent as the raw text of the field, not as a number.
                    intent.putExtra("count", edt_redPacket_count.getText().toString());
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Limits the total length of the field to nMax characters; nMax is 25 whichever branch of the
     * isChinese test runs.
     */
    public class AdnNameLengthFilter implements InputFilter {
        private int nMax;

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            if (!isChinese(dest.toString()) && !isChinese(source.toString())) {
                nMax = 25;
            } else {
                nMax = 25;
            }
            int nDstCount = 0;
            int keep;
            // The characters left after the edit are the current length minus the span being
            // replaced. For example, with 20 characters and 2 of them selected, 18 remain, so keep
            // is 7, and pasting 10 characters keeps only the first 7.
            nDstCount = dest.length();
            nDstCount = nDstCount - (dend - dstart);
            keep = (nMax - nDstCount);
            // Returning "" rejects the input, returning null accepts it unchanged and a
            // subsequence accepts only the part that fits.
            if (keep <= 0) {
                return "";
            } else if (keep >= end - start) {
                return null;
            } else {
                return (source.subSequence(start, start + keep));
            }
        }
    }

    /**
     * Looks only at the first character and tests whether it falls in the CJK ideograph, CJK
     * symbol, general punctuation or half/full-width blocks. An empty or null string gives false.
     */
    private boolean isChinese(String string) {
        boolean isChinese = false;
        if (!TextUtils.isEmpty(string)) {
            char typeChar = string.charAt(0);
            Character.UnicodeBlock ub = Character.UnicodeBlock.of(typeChar);
            if ((ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
                    || (ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)
                    || (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)
                    || (ub == Character.UnicodeBlock.GENERAL_PUNCTUATION)
                    || (ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION)
                    || (ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)) {
                isChinese = true;
            }
        }
        return isChinese;
    }

}
