/*
 * Builds a JSON string from this request's own fields, to be used as the source for ciphertext
 * ("生成密文的Json字段"). The constructor stores the sixteen values and then hands the class's declared
 * fields to encryptParams(Field[]). That method reads each field by reflection, keeps those whose
 * string value CommonUtils.isEmpty does not reject, and sorts their names case-insensitively. It
 * then puts them into a JSONObject and writes the JSON text back into the encryptParams field,
 * which getEncryptParams returns.
 */
package com.garlevel.unionpay.service.request;

import com.garlevel.walletcore.common.utils.CommonUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayApplyParams {

    //生成密文的Json字段
    public String acct_amount;
    public String acct_id;
    public String business_type;
    public String chnl_pay_type;
    public String extend_info;
    public String pay_amount;
    public String txn_seqno;
    public String txn_time;
    public String order_amount;
    public String pwd_serial;
    public String distance_serial;
    public String order_desc;
    public String subject;
    /**
     * The constructor stores the caller's value here only briefly, because encryptParams(Field[])
     * overwrites it with the built JSON; its own name is left out of that JSON.
     */
    public String encryptParams;
    public String payee_name;
    public String api_txn_seq_no;


    public PayApplyParams(String acct_amount, String acct_id, String business_type, String chnl_pay_type, String extend_info, String pay_amount, String txn_seqno, String txn_time
            , String order_amount, String pwd_serial, String distance_serial, String order_desc, String subject, String encryptParams, String payee_name, String api_txn_seq_no) {
        this.acct_amount = acct_amount;
        this.acct_id = acct_id;
        this.business_type = business_type;
        this.chnl_pay_type = chnl_pay_type;
        this.extend_info = extend_info;
        this.pay_amount = pay_amount;
        this.txn_seqno = txn_seqno;
        this.txn_time = txn_time;
        this.order_amount = order_amount;
        this.pwd_serial = pwd_serial;
        this.distance_serial = distance_serial;
        this.order_desc = order_desc;
        this.subject = subject;
        this.encryptParams = encryptParams;
        this.payee_name = payee_name;
        this.api_txn_seq_no = api_txn_seq_no;
        try {
            // getDeclaredFields lists every field declared in this class, including encryptParams
            // itself, in no guaranteed order, which is why the names are sorted afterwards.
            encryptParams(getClass().getDeclaredFields());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    public void encryptParams(Field[] params) {
        //排序
        List<String> list = new ArrayList<>();
        Map<String, String> paramsMap = new HashMap<>();

        try {

            for (Field param : params) {
                param.setAccessible(true);
            }

            for (Field param : params) {

                //获得属性
                String name = param.toString().substring(param.toString().lastIndexOf(".") + 1);

                //属性值排除空
                if (!CommonUtils.isEmpty(String.valueOf(param.get(this)))) {
                    list.add(name);

                    //封装数据
                    paramsMap.put(name, String.valueOf(param.get(this)));
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        //根据字母排序
        Collections.sort(list, String.CASE_INSENSITIVE_ORDER);

        JSONObject jsonObject = new JSONObject();

        //排序拼装为json
        for (String key : list) {
            // This skips the output field, so the JSON never contains the previous value of
            // encryptParams.
            if (!"encryptParams".equals(key)) {
                try {
                    jsonObject.put(key, paramsMap.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        encryptParams = String.valueOf(jsonObject);
    }

    public String getEncryptParams() {
        return encryptParams;
    }

}
