package kd.bos.example;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.message.PushMessage;
import kd.bos.dataentity.message.PushRange;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.api.AsynMessage;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.print.PaperSetting;
import kd.bos.entity.userconfig.UserFavorite;
import kd.bos.mq.MQFactory;
import kd.bos.msgjet.MsgSendFactory;
import kd.bos.mvc.report.ReportView;
import kd.bos.pushservice.AsynMessagePublisher;
import kd.bos.pushservice.PushMessagePublisher;
import kd.bos.report.ReportShowParameter;
import kd.bos.userfavorite.UserFavoriteService;

public class Example {

	public static void main(String[] args) {
		RequestContext rc = RequestContext.getOrCreate();
		rc.setAccountId("100");
		rc.setTenantId("t1");
		rc.setUserId("1");
		rc.setGlobalSessionId("s1");

		AsynMessage am = new AsynMessage();
		am.setType("notify");
		am.setBody(Map.of("bill", "SO-001"));
		AsynMessagePublisher.publishAsynMessage(am);
		System.out.println("queue bos/asynmessage: " + MQFactory.get().getQueue("bos", "asynmessage"));

		// Records websocket root-ws1 for account 100 and session s1 in the websocket cache; the
		// outbox printed below is kept under that id.
		MsgSendFactory.open("100", "s1", "root-ws1");
		PushMessage pm = new PushMessage();
		pm.setRange(PushRange.Account);
		pm.setType("tip");
		pm.setBody("hello");
		PushMessagePublisher.sendPushMessage(pm);
		System.out.println("outbox root-ws1: " + MsgSendFactory.getOutbox("root-ws1"));

		// This is user 1, as set in the request context above.
		long user = rc.getCurrUserId();
		System.out.println("add favorites: " + UserFavoriteService.addUserFavoriteList(user, "sal_order", "1001", "1002"));
		for (UserFavorite f : UserFavoriteService.getUserFavorites(user, "sal_order")) {
			System.out.println("favorite: " + f.getBinddingNum() + " " + f.getDataId());
		}

		IAppCache cache = AppCache.get("bd");
		cache.put("currency", Map.of("code", "CNY"));
		System.out.println("app cache bd/currency: " + cache.get("currency", Map.class));

		// A report screen as the web client drives it: open (the first query), search, export.
		ReportShowParameter report = new ReportShowParameter();
		report.setFormId("ex_sale");
		ReportView view = new ReportView();
		view.initialize(report);
		view.loadData();
		// Filters on number = "1"; SaleReport turns this fast filter into query filters.
		view.getFilterContainer().search(Map.of("fastfilter", List.of(Map.of("fieldName", List.of("number"), "value", List.of("1")))));
		// Prints the first ten rows of the filtered result.
		view.getReportList().getReportModel().getRowData(0, 10)
				.forEach(row -> System.out.println("report row: " + row.get("number") + " " + row.get("amount")));
		view.exportExcel();
		System.out.println("report pdf: " + view.exportPdf(new PaperSetting()));
		view.getClientProxy().getActionResult().forEach(action -> System.out.println("client action: " + SerializationUtils.toJsonString(action)));
	}
}
