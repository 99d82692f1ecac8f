/*
 * Signs a CommonSignatureParams subclass, maps it to request fields through
 * WalletServiceImpl.objectToMap, and recomputes the expected MD5 signature on its own to compare.
 */
package com.garlevel.walletcore;

import static org.junit.Assert.assertEquals;

import com.garlevel.unionpay.service.WalletServiceImpl;
import com.garlevel.walletcore.api.service.ApiServiceImpl;
import com.garlevel.walletcore.common.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommonSignatureParamsTest {

    /**
     * memo (null) and note (empty) must stay out of the signed string. Txn_amount sorts after
     * sign_type despite its capital T, so names are ordered without regard to case.
     */
    static class PayParams extends CommonSignatureParams {
        public String Txn_amount = "12.50";
        public String mch_id = "M880001";
        public String memo = null;
        public String note = "";
    }

    @Test
    public void signsTheFilledFieldsSortedWithTheKey() throws Exception {
        PayParams params = new PayParams();
        params.signRarams(PayParams.class.getDeclaredFields());
        Map<String, String> sent = new WalletServiceImpl(ApiServiceImpl.createApiServiceImpl(
                new ApiConfig.Builder().baseUrls(new String[]{"http://127.0.0.1/"}).build())).objectToMap(params);

        // The expected sign is the lower-case hex MD5 of the name=value pairs joined by '&', with
        // sign_type=MD5 included and the key pair last. %032x keeps the digest's leading zeros.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(
                "mch_id=M880001&sign_type=MD5&Txn_amount=12.50&key=YOUR_SIGN_KEY".getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), sent.get("sign"));
        assertEquals("MD5", sent.get("sign_type"));
        assertEquals("12.50", sent.get("Txn_amount"));
    }
}
