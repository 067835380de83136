/*
 * Runs the payment step for an order. A tap on the pay button dispatches on the pay code held in
 * the Pay entity. For "malipay" it builds a quoted key=value order string from the Malipay fields,
 * RSA-signs it, and hands it to MobileSecurePayer together with mHandler. The payer's reply
 * reaches mHandler as message what 1, which closes the shared mProgress dialog, reads the reply
 * with ResultChecker, and then either starts CheckOrderStatusTask with the out_trade_no or shows a
 * dialog. Both background tasks register themselves in currentTask and show a loading dialog
 * before they run.
 */
package com.raltedex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.alipay.BaseHelper;
import com.raltedex.alipay.MobileSecurePayHelper;
import com.raltedex.alipay.MobileSecurePayer;
import com.raltedex.alipay.ResultChecker;
import com.raltedex.alipay.Rsa;
import com.raltedex.entity.Malipay;
import com.raltedex.entity.Pay;
import com.raltedex.share.gegevip.R;
import com.raltedex.utils.RaltedexMessage;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity {
    protected static final String TAG = "PayActivity";

    private TextView order_sn;
    private TextView order_money;
    private TextView pay_info;
    private Button   pay_btn;
    private TextView back_order_list_btn;
    private TextView back_order_detail_btn;
    private String   order_id;
		
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private Pay pay;

    private ProgressDialog mProgress = null;

    /**
     * The listener detaches itself first, so taps during the branch's synchronous work do nothing.
     * It is reattached at the end of the same call, which happens before any asynchronous payment
     * result arrives.
     */
    private View.OnClickListener onPayClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            pay_btn.setOnClickListener(null);
            final String payment_code = pay.getPay_code();

            // Calling equalsIgnoreCase on the literals keeps a null code from throwing. A null
            // code falls to the final else and is shown as "null" in the alert.
            if ("malipay".equalsIgnoreCase(payment_code)) {
                alipay_pay(pay.getMalipay());

            } else if ("mtenpay".equalsIgnoreCase(payment_code)) {
                // "mtenpay" gets the same invalid-method alert as an unknown code.
                new RaltedexMessage(PayActivity.this).alert("无效的支付方式", "无效的支付方式:"+payment_code);
            } else if ("mcod".equalsIgnoreCase(payment_code)) {
                done_cart_alert("下单成功", pay.getPay_info());
            } else {
                new RaltedexMessage(PayActivity.this).alert("无效的支付方式", "无效的支付方式:"+payment_code);
            }
            pay_btn.setOnClickListener(onPayClickListener);
        }
    };
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };

    public void done_cart_alert(String title, String info) {

    }

    /**
     * Returns silently when detectMobile_sp reports false. Any exception from building the string,
     * signing, encoding or paying ends in the remote_call_failed toast.
     */
    public void alipay_pay(Malipay malipay) {
        MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);

        boolean isMobile_spExist = mspHelper.detectMobile_sp();
        if (!isMobile_spExist)
            return;
        if (malipay == null) {
            BaseHelper.showDialog(this, "提示", "无效的支付参数", R.drawable.infoicon);
        } else {
            try {
                String strOrderInfo = getOrderInfo(malipay);

                //对订单做RSA 签名
                String sign = Rsa.sign(strOrderInfo, malipay.getRsa_private());
                //仅需对sign 做URL编码
                sign = URLEncoder.encode(sign);

                // For example, the result is
                // partner="P"&...&notify_url="U"&sign="S"&sign_type="RSA", where S is the encoded
                // signature.
                String info = strOrderInfo + "&sign=" + "\"" + sign + "\"" + "&" + "sign_type=" + "\"" + "RSA"
                        + "\"";

                MobileSecurePayer msp = new MobileSecurePayer();
                boolean bRet = msp.pay(info, mHandler, 1, this);
                // The progress dialog appears only when pay returns true. Calling closeProgress
                // first keeps an earlier dialog from being left on screen.
                if (bRet) {
                    closeProgress();
                    mProgress = BaseHelper.showProgress(this, null, "正在支付", false, true);
                }
            } catch (Exception e) {
                Toast.makeText(this, R.string.remote_call_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fields are appended in a fixed order, and each value is wrapped in double quotes without
     * escaping. The signature in alipay_pay covers exactly this string.
     */
    public String getOrderInfo(Malipay malipay) {
        //合作者身份ID  
        String strOrderInfo = "partner=" + "\"" + malipay.getPartner() + "\"";

        //卖家支付宝帐号
        strOrderInfo += "&seller=" + "\"" + malipay.getSeller() + "\"";

        //商户网站唯一订单号 
        strOrderInfo += "&out_trade_no=" + "\"" + malipay.getOut_trade_no() + "\"";


        //商品名称
        strOrderInfo += "&subject=" + "\"" + malipay.getSubject() + "\"";

        //商品详情
        strOrderInfo += "&body=" + "\"" + malipay.getBody() + "\"";

        //商品金额
        strOrderInfo += "&total_fee=" + "\"" + Double.toString(malipay.getTotal_fee()) + "\"";

        //服务器异步通知页面路径
        strOrderInfo += "&notify_url=" + "\"" + malipay.getNotify_url() + "\"";

        return strOrderInfo;
    }


    /**
     * The handler is created without a Looper, so it binds to the thread that constructs the
     * activity. That lets handleMessage touch dialogs directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // A non-String obj throws ClassCastException here, and the outer catch swallows
                // it.
                String strRet = (String) msg.obj;
                switch (msg.what) {
                    case 1: {
                        closeProgress();
                        BaseHelper.log(TAG, strRet);
                        try {
                            ResultChecker resultChecker = new ResultChecker(strRet);
                            // The checks run in order: isPayOk, then a result status equal to
                            // "9000", then checkSign returning 1. The first two both start the
                            // order status check with the returned out_trade_no.
                            if (resultChecker.isPayOk()) {
                                new CheckOrderStatusTask().execute(resultChecker.getValue("out_trade_no"));
                            } else if ("9000".equalsIgnoreCase(resultChecker.getResultStatus())) {
                                new CheckOrderStatusTask().execute(resultChecker.getValue("out_trade_no"));
                            } else if (resultChecker.checkSign() == 1) {
                                BaseHelper.showDialog(PayActivity.this, "提示", getResources().getString(R.string.check_sign_failed), android.R.drawable.ic_dialog_alert);
                            } else {
                                BaseHelper.showDialog(PayActivity.this, "提示", resultChecker.getMemo(), R.drawable.infoicon);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If ResultChecker fails to parse, the raw reply string is shown
                            // instead.
                            BaseHelper.showDialog(PayActivity.this, "提示", strRet, R.drawable.infoicon);
                        }
                    }
                    break;
                    default:
                        break;
                }

                // Runs for every message, including what values other than 1.
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Can be called repeatedly: nulling mProgress makes later calls skip the dismiss. Exceptions
     * from dismiss are only printed.
     */
    void closeProgress() {
        try {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a dialog cancel into a back-key press on the given activity, passing a null KeyEvent.
     */
    public static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
        Activity mcontext;

        public AlixOnCancelListener(Activity context) {
            mcontext = context;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        }
    }


    /**
     * The error and finish constants mirror those in CheckOrderStatusTask.
     */
    class PayOrderTask extends AsyncTask<Void, Void, Integer> {
        private static final int STATE_ERROR  = 0;
        private static final int STATE_FINISH = 1;

        JSONObject objResp = null;
        private Dialog dialog;

        @Override
        protected void onPreExecute() {
            try {
                // This cancels the task left in currentTask, interrupting it if it is running.
                // When currentTask is null, the exception is swallowed. This task is then stored
                // there, so only the newest task is tracked.
                currentTask.cancel(true);
            } catch (Exception e) {
            }
            currentTask = this;

            dialog = new RaltedexMessage(PayActivity.this).showLoading("正在处理,请稍等...");
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int state = STATE_ERROR;

            return state;
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                // A null result throws here, and the pay listener is then not reattached.
                result.intValue();
                pay_btn.setOnClickListener(onPayClickListener);
            } catch (Exception e) {
            }
        }
    }

    class CheckOrderStatusTask extends AsyncTask<String, Void, Integer> {

        private static final int STATE_ERROR  = 0;
        private static final int STATE_FINISH = 1;
        JSONObject objResp = null;
        private Dialog dialog;

        @Override
        protected void onPreExecute() {
            try {
                currentTask.cancel(true);
            } catch (Exception e) {
            }
            currentTask = this;

            dialog = new RaltedexMessage(PayActivity.this).showLoading("正在检查订单状态...");
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The handler passes out_trade_no as the single parameter.
            String out_trade_no = params[0];
            int state = STATE_ERROR;

            return state;
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                // Unboxing a null result throws, and the outer catch skips both the dismiss and
                // the alert.
                int state = result;
                try {
                    dialog.dismiss();
                    // Any state other than the two constants falls through without a message. A
                    // missing "info" key raises JSONException, which is only printed after the
                    // loading dialog has been dismissed.
                    switch (state) {
                        case STATE_ERROR:
                            new RaltedexMessage(PayActivity.this).alert("订单状态检查出错", "服务器数据返回出错");
                            break;
                        case STATE_FINISH:
                            done_cart_alert("下单成功", objResp.getString("info"));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
            }
        }
    }

}
