/*
 * Shared constant codes for the payment SDK: version strings, server kind selectors, card, pay and
 * payment-channel codes, user and registration types, and preference key names. Every member is
 * static final except WECHAT_APPID, which any code can reassign at run time.
 */
package com.garlevel.unionpay;

public class Constants {
    public static final String API_VERSION = "1.0";
    public static final String VERSION_SDK = "1.3.3";
    /**
     * Int selectors 0 to 4 that name a kind of server URL; they are plain numbers, separate from
     * the string codes below.
     */
    public static final int URL_NORMAL = 0;
    public static final int URL_O2O_SERVER = 1;
    public static final int URL_SECURE_SERVER = 2;
    public static final int URL_GET_KEY = 3;
    public static final int URL_PROTOCOL = 4;
    public static final String QUERY_VERSION = "1.0";
    public static final String MSG_ENCRYPT_VERSION = "1.0";
    public static final String BANK_VERSION = "2.10";
    /**
     * Card type codes are strings, so compare them with equals rather than ==.
     */
    public static final String CARD_TYPE_DEBIT = "0";
    public static final String CARD_TYPE_CREDIT = "1";
    /**
     * FLAG_PAY_QUICK and FLAG_PAY_PRODUCT_QUICK share the value "0", so a received "0" can only be
     * told apart by which field it came from.
     */
    public static final String FLAG_PAY_QUICK = "0";
    public static final String FLAG_PAY_PRODUCT_QUICK = "0";
    public static final String FLAG_PAY_PRODUCT_AUTH = "1";
    public static final String FLAG_QUERY_WHOLE = "0";
    public static final String FLAG_QUERY_HEAD = "1";
    /**
     * Pay type codes mix digits and letters, and PAY_TYPE_ALIPAY_COLLECT is two characters long,
     * so they must stay strings and cannot be parsed as numbers.
     */
    public static final String PAY_TYPE_BALANCE = "0";
    public static final String PAY_TYPE_WECHAT = "I";
    public static final String PAY_TYPE_ALIPAY = "L";
    public static final String PAY_TYPE_QUICK_DEBIT = "2";
    public static final String PAY_TYPE_QUICK_CREDIT = "3";
    public static final String PAY_TYPE_ANYPAY_DEBIT = "M";
    public static final String PAY_TYPE_ANYPAY_CREDIT = "N";
    public static final String PAY_TYPE_TOKEN_CONSUME = "X";
    public static final String PAY_TYPE_TOKEN_DEBIT = "O";
    public static final String PAY_TYPE_TOKEN_CREDIT = "R";
    public static final String PAY_TYPE_WECHAT_APP = "Y";
    public static final String PAY_TYPE_AUTH = "D";
    public static final String PAY_TYPE_ALIPAY_COLLECT = "13";
    /**
     * Int channel ids 0 to 4, a different code set from the string PAY_TYPE values; one cannot be
     * passed where the other is expected.
     */
    public static final int PAYMENT_WECHAT = 0;
    public static final int PAYMENT_ALIPAY = 1;
    public static final int PAYMENT_BANK_CARD = 2;
    public static final int PAYMENT_WALLET = 3;
    public static final int PAYMENT_SAMSUNGPAY = 4;
    /**
     * Each STAT_USER value is the digit in its own name, from "0" to "7".
     */
    public static final String STAT_USER_0 = "0";
    public static final String STAT_USER_1 = "1";
    public static final String STAT_USER_2 = "2";
    public static final String STAT_USER_3 = "3";
    public static final String STAT_USER_4 = "4";
    public static final String STAT_USER_5 = "5";
    public static final String STAT_USER_6 = "6";
    public static final String STAT_USER_7 = "7";
    /**
     * Not final: it can be assigned at run time, and every reader sees the latest value.
     */
    public static String WECHAT_APPID = "";
    /**
     * Length bounds: 13 and 19 digits for a card number, and 4 for an SMS code.
     */
    public static final int CARDNO_LENGTH_MIN = 13;
    public static final int CARDNO_LENGTH_MAX = 19;
    public static final int SMS_MIN_LENGTH = 4;

    /**
     * These "0" to "3" codes reuse the same strings as other sets here, so the field a value came
     * from decides how to read it.
     */
    public static final String TYPE_DC_MERCHANT_COLLECTION = "0";
    public static final String TYPE_DC_MERCHANT_PAY = "1";
    public static final String TYPE_DC_INTERNAL_COLLECTION = "2";
    public static final String TYPE_DC_USER_CASHOUT = "3";

    /**
     * Each value repeats its constant's name, except PREFERENCES_GLOBAL, whose value ends in
     * _NAME.
     */
    public static final String PREFERENCES_GLOBAL = "PREFERENCES_GLOBAL_NAME";
    public static final String PREFERENCES_GLOBAL_TOKEN = "PREFERENCES_GLOBAL_TOKEN";
    public static final String PREFERENCES_GLOBAL_ACCOUNT = "PREFERENCES_GLOBAL_ACCOUNT";
    public static final String PREFERENCES_GLOBAL_LOGIN_TOKEN = "PREFERENCES_GLOBAL_LOGIN_TOKEN";
    public static final String PREFERENCES_GLOBAL_DEVICE_ID = "PREFERENCES_GLOBAL_DEVICE_ID";
    public static final String PREFERENCES_GLOBAL_SDK_TOKEN = "PREFERENCES_GLOBAL_SDK_TOKEN";
    public static final String PREFERENCES_GLOBAL_SMS_TOKEN = "PREFERENCES_GLOBAL_SMS_TOKEN";

    public static final String TYPE_USER_PERSON = "0";
    public static final String TYPE_USER_ENTERPRISE = "1";
    public static final String TYPE_USER_MERCHANT = "2";

    /**
     * Registration types are readable words, unlike the numeric user type codes above.
     */
    public static final String TYPE_REG_INDIVIDUAL_BUSINESSES = "INDIVIDUAL_BUSINESSES";
    public static final String TYPE_REG_PUBLIC_INSTITUTION = "PUBLIC_INSTITUTION";
    public static final String TYPE_REG_ENTERPRISE = "ENTERPRISE";
    public static final String TYPE_REG_SOCIAL_GROUP = "SOCIAL_GROUP";

    public static final String SHAREING_DATA_TYPE_USER = "0";
    public static final String SHAREING_DATA_TYPE_PARTNER = "1";
    
}
