package com.mivaro.babeshow.core.family.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * 设置成员角色、上传权限 family/setMemberRole.do 和删除成员 family/delMember.do 返回数据（ret、msg）。
 */
public class MemberRole extends Basebean {

}
