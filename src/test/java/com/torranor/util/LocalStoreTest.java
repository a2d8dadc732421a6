/*
 * Checks the local stores and JSON helpers without any screen: DBUtils config pairs and saved
 * messages, the message request and response models, and the URLs the api singleton builds from
 * its setters.
 */
package com.torranor.util;

import com.torranor.AppTestBase;
import com.torranor.global.api;
import com.torranor.http.SodaoHttpException;
import com.torranor.model.MessageDetailReqVO;
import com.torranor.model.MessageDetailRespVO;
import com.torranor.model.MessageVO;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class LocalStoreTest extends AppTestBase {

    @Test
    public void dbUtilsKeepsConfigPairsAndMessages() {
        DBUtils db = new DBUtils(app);
        db.open();
        // An unknown key reads as an empty string, not null.
        assertEquals("", db.queryCfgValueByKey("AliasAndTag"));
        db.insertCfg("AliasAndTag", "860000000000001");
        db.insertCfg("AliasAndTag", "860000000000002");
        db.insertCfg("city", "温岭");
        // Two inserts under one key read back the later value.
        assertEquals("860000000000002", db.queryCfgValueByKey("AliasAndTag"));
        assertEquals("温岭", db.queryCfgValueByKey("city"));

        MessageVO msg = new MessageVO();
        msg.setId(7);
        msg.setTitle("通知");
        msg.setContent("今日特价");
        msg.setTime("1704067200");
        msg.setExtras("{\"did\":\"1\"}");
        db.saveMessage(msg);
        MessageVO read = db.getMessages().get(0);
        assertEquals(1, db.getMessages().size());
        assertEquals("7通知今日特价1704067200{\"did\":\"1\"}", read.getId() + read.getTitle() + read.getContent()
                + read.getTime() + read.getExtras());
        assertEquals("今日特价", db.getMessageById(7).getContent());
        // An id with no saved message gives null.
        assertNull(db.getMessageById(8));
    }

    @Test
    public void messageModelsWriteAndReadJson() throws Exception {
        MessageDetailReqVO req = new MessageDetailReqVO();
        req.userid = 5;
        req.username = " 张三 ";
        req.messageid = "m1";
        // The name is trimmed and userid is written as a JSON number, in the order userid,
        // username, messageid.
        assertEquals("{\"userid\":5,\"username\":\"张三\",\"messageid\":\"m1\"}", req.toJsonString());
        req.username = "张\"三\\\n李";
        // Quotes, backslash and newline must be escaped so the text parses back unchanged.
        assertEquals(req.username, new JSONObject(req.toJsonString()).getString("username"));
        req.username = null;
        assertEquals("{\"userid\":5,\"username\":null,\"messageid\":\"m1\"}", req.toJsonString());

        MessageDetailRespVO resp = new MessageDetailRespVO();
        // Fields come from the data object; a JSON null and a missing key (helpsn) both leave the
        // field null.
        resp.parseJson("{\"status\":\"1\",\"data\":{\"messageid\":\"m1\",\"title\":\"发货通知\",\"content\":\"已发货\","
                + "\"detailContent\":null,\"userid\":\"1\",\"addtime\":\"1704067200\"}}");
        assertEquals("m1发货通知已发货11704067200", resp.messageid + resp.title + resp.content + resp.userid + resp.addtime);
        assertNull(resp.detailContent);
        assertNull(resp.helpsn);
        resp = new MessageDetailRespVO();
        // With status 0 no field is filled in.
        resp.parseJson("{\"status\":\"0\"}");
        assertNull(resp.title);
        try {
            // Text that is not JSON throws SodaoHttpException carrying the raw body as its extra.
            resp.parseJson("<html>502</html>");
            fail();
        } catch (SodaoHttpException e) {
            assertEquals("<html>502</html>", e.getExtra());
        }
    }

    @Test
    public void apiBuildsItsUrls() {
        api urls = api.getInstance();
        String root = "http://203.0.113.24:23498/?Method=";
        // The first argument is written as y and the second as x: ("28.35", "121.37") gives
        // x=121.37&y=28.35.
        urls.setApiGetBusByLocation("28.35", "121.37");
        assertEquals(root + "GetNearBusline&x=121.37&y=28.35", urls.getApiGetBusByLocation());
        // The name is percent-encoded with a space as %20, not +, and with & and = escaped, so it
        // cannot add query fields; CityId stays empty.
        urls.setApiSearchBusLine("10 1&x=y");
        assertEquals(root + "SearchBusline&Name=10%201%26x%3Dy&CityId=", urls.getApiSearchBusLine());
        urls.setApiGetBusDetail("L1");
        assertEquals(root + "GetBusline&LineId=L1", urls.getApiGetBusDetail());
        urls.setApiGetBus("L1", 1);
        assertEquals(root + "GetOnlineBus&LineId=L1&Direction=1", urls.getApiGetBus());
        urls.setApiGetStationBusInfo("L1", "S2", 0);
        assertEquals(root + "GetNearestBus&LineId=L1&StationId=S2&Direction=0", urls.getApiGetStationBusInfo());
        urls.setApiGetPushDetail("2", "9");
        assertEquals(root + "GetNotifyInfo&type=2&id=9", urls.getApiGetPushDetail());
        // Content is encoded the same way: a b&c=d becomes a%20b%26c%3Dd.
        urls.setApiGetFeedback("t", "1", "a b&c=d");
        assertEquals(root + "Suggest&Title=t&Type=1&Content=a%20b%26c%3Dd", urls.getApiGetFeedback());
    }
}
