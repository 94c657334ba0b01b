/*
 * Callback that receives a message count passed as a string.
 */
package com.mivaro.babeshow.core.home;

public abstract interface UpdateMsgNumListener
{
  public abstract void updateMsgNum(String paramString);
}
