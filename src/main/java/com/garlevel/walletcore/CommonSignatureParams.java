/*
 * Builds an MD5 request signature from the non-empty values of the given fields, read by
 * reflection from this object, and stores it in sign. Subclasses pass in their own fields.
 * sign_type=MD5 is always added, and a key entry always comes last.
 */
package com.garlevel.walletcore;

import com.garlevel.walletcore.common.utils.CommonUtils;
import com.garlevel.walletcore.common.utils.MD5Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 接口签名公共参数
 */
public class CommonSignatureParams{
    public String sign_type = "MD5";//签名类型 目前固定为MD5
    public String sign;         //签名串

    /**
     * 取非空参数按照key=value的格式，并按照参数名字典序（忽略大小写）排序后以&拼接，末尾追加key，再做MD5生成签名
     * @param fields
     */
    public void signRarams(Field[] fields){
        List<String> paramsNameList = new ArrayList<String>();
        Map<String,String> params = new HashMap<String,String>();
        try{
            for(Field field : fields){
                field.setAccessible(true);
            }
            for(Field field : fields){
                // Field.toString ends with the declaring class's full name, a dot and the field
                // name, so the text after the last dot is the bare field name.
                String fieldName = field.toString().substring(field.toString().lastIndexOf(".")+1);
                // A null value becomes the text "null" through concatenation before the emptiness
                // check runs.
                if(!CommonUtils.isEmpty(field.get(this) + "")){
                    params.put(fieldName,field.get(this)+"");
                    paramsNameList.add(fieldName);
                }
            }
        }catch(IllegalArgumentException e){
            e.printStackTrace();
        }catch(IllegalAccessException e){
            e.printStackTrace();
        }
        paramsNameList.add("sign_type");
        params.put("sign_type","MD5");
        // The sort ignores case, so names a, B and sign_type give a=..&B=..&sign_type=MD5&, and
        // then key=.. closes the string.
        Collections.sort(paramsNameList,String.CASE_INSENSITIVE_ORDER);//按照字典排序
        StringBuffer paramsStr = new StringBuffer();
        for(String paramName : paramsNameList){
            paramsStr.append(paramName).append("=").append(params.get(paramName)).append("&");

        }
        paramsStr.append("key").append("=").append("YOUR_SIGN_KEY");//mch_key
        sign = MD5Utils.encrypt(paramsStr.toString());
    }

}
