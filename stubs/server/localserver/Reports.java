package localserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the local server (stand-in for the app's servers): reports of pictures, albums, topics and replies
 * (`report/addReport.do`: picId, picType, picCont), kept for the people who review them.
 */
public class Reports {

	public static class Report {
		public String accountId;
		public String picId;
		public String picType;
		public String picCont;
	}

	public final List<Report> received = new CopyOnWriteArrayList<>();

	Reports(LocalServer s) {
		s.api("report/addReport.do", c -> {
			Accounts.Account a = s.accounts.session(c);
			if (a == null) {
				return Accounts.notLoggedIn();
			}
			if (c.param("picId") == null || c.param("picId").isEmpty()) {
				return LocalServer.fail("1", "举报对象不存在");
			}
			Report r = new Report();
			r.accountId = a.accountId;
			r.picId = c.param("picId");
			r.picType = c.param("picType");
			r.picCont = c.param("picCont");
			received.add(r);
			return LocalServer.ok(null);
		});
	}
}
