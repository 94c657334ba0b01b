/*
 * Declares the invite actions: join a circle by code, join an invited family, and check login
 * before either.
 */
package com.mivaro.babeshow.core.Logon.impl;

import android.content.Context;

//个人登录接口
public interface LoginInterface {
    public void AddCircle(String id,Context ctx);
    public void AddInviteFamily(String id, String name,String urlStr,Context ctx);
    public void TestIsLogin(String joinType,String inviteCode,Context ctx);
}
