package com.garlevel.unionpay.service.response;

import com.garlevel.walletcore.api.service.ApiResponse;

/**
 * Logged-in user details; mobile_mask is already masked text.
 */
public class UserInfoResponse extends ApiResponse {
    public String mch_id; //商户号
    public String company_name; //公司名称
    public String login_user_id; //登录ID
    public String employee_no; //雇员（登录用户）号
    public String employee_id; //雇员ID
    public String employee_name; //雇员姓名
    public String mobile_mask; //手机掩码
    public String img_url; //头像路径
    public String nick_name; //昵称
}
