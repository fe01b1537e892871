package com.renroro.app.reader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renroro.app.reader.model.bean.MessageNewBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.renroro.app.reader.AppTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rules the account, message and purchase screens rest on: which phone numbers are accepted, how
 * many server messages are new against the cached list, how a discounted price is rounded and how
 * old a message is.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35, manifest = Config.NONE)
public class CommonUtilTest {

	private static List<MessageNewBean> messages(String... ids) {
		List<MessageNewBean> list = new ArrayList<MessageNewBean>();
		for (String id : ids) {
			MessageNewBean bean = new MessageNewBean();
			bean.msgId = id;
			list.add(bean);
		}
		return list;
	}

	@Test
	public void mobileNumbers() {
		assertTrue(CommonUtil.isMobileNO("13800138000"));
		assertTrue(CommonUtil.isMobileNO("18912345678"));
		assertFalse(CommonUtil.isMobileNO("1380013800"));
		assertFalse(CommonUtil.isMobileNO("12800138000"));
		assertFalse(CommonUtil.isMobileNO("1380013800a"));
		assertFalse(CommonUtil.isMobileNO(null));
	}

	@Test
	public void newMessagesAreThoseNotInTheCache() {
		assertEquals(2, CommonUtil.getDiffNum(messages("1", "2"), messages("3", "2", "4")));
		assertEquals(0, CommonUtil.getDiffNum(messages("1", "2"), messages("2", "1")));
		assertEquals(3, CommonUtil.getDiffNum(new ArrayList<MessageNewBean>(), messages("1", "2", "3")));
	}

	@Test
	public void pricesRoundHalfUpToWholeBeans() {
		// BookBatchDownActivity: 9 tenths of 25 beans is 22.5, shown as "23"
		assertEquals("23", String.valueOf(CommonUtil.myround(9 * 25.0 * 10 / 100)));
		assertEquals(22, (int) CommonUtil.myround(22.4));
	}

	@Test
	public void messageAgeUsesTheLargestUnit() {
		// NotificationCenterActivity shows it followed by "前"
		assertEquals(Arrays.asList("1天", "2小时", "3分钟", "59秒"), Arrays.asList(
				CommonUtil.getTimebetween(0, 25 * 3600 * 1000L),
				CommonUtil.getTimebetween(0, 2 * 3600 * 1000L + 5000),
				CommonUtil.getTimebetween(0, 3 * 60 * 1000L),
				CommonUtil.getTimebetween(0, 59 * 1000L)));
	}
}
