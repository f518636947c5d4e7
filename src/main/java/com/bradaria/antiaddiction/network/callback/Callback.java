/*
 * Base type for network request callbacks. The constructor throws unless the subclass's direct
 * superclass is parameterized, as with new Callback<JSONObject>() { ... }. Subclasses handle
 * success, failure with code and message, and network disconnect.
 */
package com.bradaria.antiaddiction.network.callback;

import java.lang.reflect.Type;

/**
 * description: 网络请求回调
 */

public abstract class Callback<T> {


    public Callback() {
        // 子类必须带有泛型参数，否则抛出异常
        getSuperClassType(this.getClass());
    }

    private static Type getSuperClassType(Class<?> clazz) {
        Type superClass = clazz.getGenericSuperclass();
        // A raw or non-generic direct superclass shows up here as a plain Class.
        if (superClass instanceof Class) {
            throw new RuntimeException("Missing Class Type");
        } else {
            return clazz;
        }
    }


    public abstract void onSucc(T result);

    public abstract void onFailed(String failureCode, String failureMsg);

    public abstract void onNetworkDisconnect();

}
