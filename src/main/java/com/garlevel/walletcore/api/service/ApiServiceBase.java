/*
 * Base for classes that hold one Retrofit service proxy, whose interface type comes from the
 * subclass's generic argument. Each constructor resolves that type first, then asks an
 * ApiServiceImpl for the proxy; the no-argument constructor uses the shared instance. objectToMap
 * flattens a request object's fields into a map of strings.
 */
package com.garlevel.walletcore.api.service;

import com.garlevel.walletcore.CommonSignatureParams;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: api服务基类
 */
public abstract class ApiServiceBase<TService> {

    private TService mApiService;
    private Class<TService> mApiServiceClass;

    public TService getApiService() {
        return mApiService;
    }

    public ApiServiceBase() {

        init();

        mApiService = ApiServiceImpl.getInstance().getService(this.mApiServiceClass);
    }

    protected void resetApiServiceImpl(ApiServiceImpl apiServiceImpl){
        init();
        mApiService = apiServiceImpl.getService(this.mApiServiceClass);
    }


    public ApiServiceBase(ApiServiceImpl apiServiceImpl) {

        init();

        mApiService = apiServiceImpl.getService(this.mApiServiceClass);
    }
    private void init(){
        // 取子类声明的泛型参数作为服务接口类型
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        // The direct subclass must name a concrete type, as in extends
        // ApiServiceBase<SomeService>; otherwise one of the casts fails.
        this.mApiServiceClass = (Class<TService>) type.getActualTypeArguments()[0];
    }

    public Map<String, String> objectToMap(Object obj) {
        try {
            Map<String, String> map = new HashMap<String, String>();
            List<Field> fields = getAllFields(obj.getClass(), new ArrayList<Field>() , true);
            for (Field field : fields) {
                field.setAccessible(true);
                // Each field must hold a String or null; any other type throws, and the catch then
                // makes the whole method return null.
                map.put(field.getName(), (String) field.get(obj));
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Field> getAllFields(Class clazz,List<Field> arrayList,boolean isRecursion){
        if(null!=clazz){
            arrayList.addAll(Arrays.asList(clazz.getDeclaredFields()));
            if (isRecursion) {
               // 到CommonSignatureParams为止，不再继续向上查找
               if(clazz.getSuperclass().equals(CommonSignatureParams.class)){
                getAllFields(clazz.getSuperclass(), arrayList,false);
                }else{
                   getAllFields(clazz.getSuperclass(), arrayList,true);
                }

            }
        }
        return  arrayList;
    }

}
