/*
 * Accepts broadcasts delivered to it and does nothing with them, since onReceive has an empty
 * body.
 */
package com.mivaro.babeshow.core.home.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateMessageReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }

}
