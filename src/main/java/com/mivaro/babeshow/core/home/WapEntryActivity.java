/*
 * Entry screen for a link that carries invite data. It shows the splash image, keeps the part of
 * the data URI after its last $, and splits that on & into an invite pair. The pair is passed to
 * LoginDao.TestIsLogin, and the screen always finishes once a data string was present.
 */
package com.mivaro.babeshow.core.home;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.activity.LoginActivity;
import com.mivaro.babeshow.core.Logon.dao.LoginDao;
import com.mivaro.babeshow.utils.FunctionUtil;

public class WapEntryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		ImageView splash = (ImageView) findViewById(R.id.splash_image);
		splash.setImageDrawable(getResources().getDrawable(
				R.drawable.welcome_pic));

		String tmpUrl = getIntent().getDataString();
		// lastIndexOf returns -1 when there is no $, so the whole string is kept; for a$b$c only c
		// remains.
		String url = tmpUrl == null ? null : tmpUrl.substring(
				tmpUrl.lastIndexOf("$") + 1, tmpUrl.length());
		if (url != null) {
			try {
				LoginDao loginDao = new LoginDao();
				String[] invite = FunctionUtil.toInviteUse(FunctionUtil
						.StringAnalyTical(url, "&"));
				// Exactly two values are required; any other result is skipped and the screen
				// simply finishes.
				if (invite != null && invite.length == 2) {
					loginDao.TestIsLogin(invite[0], invite[1], this);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Intent startThreePublic = new Intent(this, LoginActivity.class);
				startActivity(startThreePublic);
			} finally {
				// This runs after either the login check or the LoginActivity fallback has been
				// started.
				finish();
			}

		}
	}

}
