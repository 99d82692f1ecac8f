/*
 * Converts JSON bodies to ApiResponse with the converter that ResponseConverterFactory.create()
 * gives for that type. It checks how the wallet's ret_code and ret_msg answer is read, and what
 * happens to bodies of another shape.
 */
package com.garlevel.walletcore.api.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.garlevel.walletcore.api.service.ApiResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Converter;

@RunWith(RobolectricTestRunner.class)
public class GsonResponseBodyConverterTest {
    private final Converter<ResponseBody, ?> converter =
            ResponseConverterFactory.create().responseBodyConverter(ApiResponse.class, new Annotation[0], null);

    private Object convert(String json) throws IOException {
        return converter.convert(ResponseBody.create(MediaType.parse("application/json"), json));
    }

    @Test
    public void readsTheWalletServersAnswer() throws IOException {
        ApiResponse response = (ApiResponse) convert("{\"ret_code\":\"0000\",\"ret_msg\":\"交易成功\"}");
        assertEquals("0000", response.ret_code);
        assertEquals("交易成功", response.ret_msg);
    }

    @Test
    public void anAnswerOfAnotherShapeFallsBackToItsCodeAndMessage() throws IOException {
        // A ret_code that is an object rather than a string still converts, leaving ret_code null,
        // with code and msg there to fall back to.
        ApiResponse response = (ApiResponse) convert("{\"ret_code\":{\"x\":1},\"code\":\"E9\",\"msg\":\"busy\"}");
        assertNull(response.ret_code);
        try {
            // With neither a string ret_code nor code and msg, conversion throws ResultException.
            // Its message is just ';', with nothing on either side of the separator.
            convert("{\"ret_code\":[1]}");
            fail("no code and message to fall back to");
        } catch (ResultException e) {
            assertEquals(";", e.getMessage());
        }
    }
}
