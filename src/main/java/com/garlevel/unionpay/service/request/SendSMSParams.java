/*
 * Empty request holder with no fields.
 */
package com.garlevel.unionpay.service.request;

public class SendSMSParams {
}
