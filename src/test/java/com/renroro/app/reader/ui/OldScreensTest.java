/*
 * Starts screens reached only through their own intents and checks what each does. These are the
 * old tab home after the init screen, the developer list and the intents its rows start, and the
 * test screen's portrait pick, crop and upload. They also include the guide and test loading
 * dialogs, the loading screen closed by broadcast, and the registered network receiver. A TabHost
 * shadow is installed so that choosing the current tab again is ignored. Started intents are read
 * from the application shadow's queue, which is drained before each tap so the next intent read
 * belongs to that tap.
 */
package com.renroro.app.reader.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.broadcast.ConnectNetChangeBroadCast;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.dao.beans.ReaderRecord;
import com.renroro.app.reader.fragment.GuideDialogFragment;
import com.renroro.app.reader.inface.impls.OnLoadingInterface;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.view.LoadingDialog;
import com.renroro.app.reader.view.TestLoadingDialog;

import stubserver.Data;
import stubserver.Images;
import stubserver.User;

/**
 * The screens that only their own intents start: the old tab home, the developer menu and its test
 * screen, the loading screen, the guide dialog and the network receiver.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = OldScreensTest.AndroidTabHost.class)
public class OldScreensTest {

	/**
	 * Robolectric's TabHost calls the tab listener again when the current tab is chosen again, which
	 * Android's does not; HomeActivity's listener chooses its own tab, so that would never end.
	 */
	@Implements(TabHost.class)
	public static class AndroidTabHost extends ShadowTabHost {
		@Implementation
		@Override
		protected void setCurrentTab(int index) {
			// Only a different index reaches the Robolectric implementation.
			if (index != getCurrentTab()) {
				super.setCurrentTab(index);
			}
		}

		@Implementation
		@Override
		protected void setCurrentTabByTag(String tag) {
			// Same rule by tag; the tag must be non-null, since equals is called on it.
			if (!tag.equals(getCurrentTabTag())) {
				super.setCurrentTabByTag(tag);
			}
		}
	}

	/**
	 * Joins every TextView's text depth-first, each followed by '|', so a check ending in '|'
	 * needs a label that ends there.
	 */
	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	@Test
	public void theOldTabHomeSeedsItsShelfAndShowsItsTabs() {
		final AppHost host = new AppHost();
		// Starting from InitActivity runs the first-run setup, hence the twenty-second wait for
		// HomeActivity.
		host.start(new Intent(host.app, InitActivity.class));
		HomeActivity home = host.waitFor(HomeActivity.class, 20000);

		// the first run made the folders and seeded two books from the bundled ones
		assertTrue(new File(StorageUtils.ONLINE_FILE_ROOT).isDirectory());
		List<BookColumn> books = new DaoColumn<BookColumn>(host.app, BookColumn.class).queryAll();
		List<String> names = new ArrayList<String>();
		for (BookColumn b : books) {
			names.add(b.getName());
		}
		assertTrue(names.toString(), names.contains("王爷，请躺好") && names.contains("霸爱"));

		// three tabs: shelf, store, personal
		TabHost tabs = home.getTabHost();
		assertTrue(texts(tabs).contains("书架|") && texts(tabs).contains("书城|") && texts(tabs).contains("个人|"));
		ShadowTabHost shadow = Shadow.extract(tabs);
		assertEquals(0, tabs.getCurrentTab());
		// Each tab's content is an intent; the shelf's is kept so its screen can be started later.
		Intent shelfTab = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadow.getSpecByTag("书架"))).getContentAsIntent();
		assertEquals(BookShelfActivity.class.getName(), shelfTab.getComponent().getClassName());
		assertEquals(BookStoreActivity.class.getName(),
				((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadow.getSpecByTag("书城"))).getContentAsIntent().getComponent().getClassName());
		assertEquals(BookPersonalfActivity.class.getName(),
				((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadow.getSpecByTag("个人"))).getContentAsIntent().getComponent().getClassName());

		// back: from another tab to the shelf, then the exit question
		tabs.setCurrentTab(1);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.dispatchKeyEvent(back);
		assertEquals(0, tabs.getCurrentTab());
		home.dispatchKeyEvent(back);
		assertEquals("再按一次退出逐浪小说", ShadowToast.getTextOfLatestToast());

		// the shelf tab's screen shows the seeded books
		host.start(shelfTab);
		BookShelfActivity shelf = host.waitFor(BookShelfActivity.class, 10000);
		final GridView grid = (GridView) shelf.findViewById(R.id.shelf_list);
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return grid.getAdapter() != null && texts(grid).contains("霸爱|");
			}
		}, 10000));
	}

	/**
	 * Drains queued intents before the tap, so the one returned was started by it, or is null.
	 */
	private static Intent tapRow(AppHost host, ListView list, int row) {
		while (shadowOf(host.app).getNextStartedActivity() != null) {
		}
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return shadowOf(host.app).getNextStartedActivity();
	}

	/**
	 * Depth-first search for the first TextView (Button extends TextView) whose text equals the
	 * given string; it returns null when none matches, so the caller's click would then throw.
	 */
	private static View buttonWithText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = buttonWithText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	@Test
	public void theDeveloperMenuOpensItsScreensAndTheTestScreenUploadsAPortrait() throws Exception {
		final AppHost host = new AppHost();
		host.home();
		host.start(new Intent(host.app, DevGuidActivity.class));
		DevGuidActivity dev = host.waitFor(DevGuidActivity.class, 5000);
		buttonWithText(dev.getWindow().getDecorView(), "调试列表").performClick();
		WHMainActivity wh = host.waitFor(WHMainActivity.class, 5000);
		ListView list = wh.getListView();
		// Row 5 is skipped in the checks below and tapped later to open the test screen itself.
		assertEquals(9, list.getAdapter().getCount());

		assertEquals(FontListActivity.class.getName(), tapRow(host, list, 0).getComponent().getClassName());
		assertEquals(ReaderPageSettingActivity.class.getName(), tapRow(host, list, 1).getComponent().getClassName());
		Intent i = tapRow(host, list, 2);
		assertEquals(TurnPageActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("32449524", i.getStringExtra("bookId"));
		// After the row 2 tap, a reading record for that book must exist with the asserted name
		// and last chapter index.
		ReaderRecord record = new DaoColumn(host.app, ReaderRecord.class).queryReaderRecord("32449524");
		assertEquals("绝漠玉殇（实体版）", record.getBookName());
		assertEquals(629, record.getMaxChapterIndex());
		assertEquals("31430686", tapRow(host, list, 3).getStringExtra("labelId"));
		assertEquals("35492446", tapRow(host, list, 4).getStringExtra("bookId"));
		assertEquals(SearchPageActivity.class.getName(), tapRow(host, list, 6).getComponent().getClassName());
		i = tapRow(host, list, 7);
		assertEquals("2", i.getStringExtra("rankDataId"));
		assertArrayEquals(new String[] { "1", "2", "4" }, i.getStringArrayExtra("rankDataIdArr"));
		i = tapRow(host, list, 8);
		assertEquals(CatalogueListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("35492446", i.getStringExtra("bookId"));

		// the test screen: pick a picture, crop it, upload it for the fixed test account
		list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
		TestActivity test = host.waitFor(TestActivity.class, 5000);
		// The upload goes to a fixed account id, so a matching stub user is added and removed,
		// along with its stored head, in finally.
		User u = new User();
		u.id = "271500";
		synchronized (Data.get()) {
			Data.get().users.put(u.id, u);
		}
		try {
			buttonWithText(test.getWindow().getDecorView(), "修改头像").performClick();
			AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(host.app.getString(R.string.img_from_album), shadowOf(choose).getItems()[0].toString());
			shadowOf(choose).clickOnItem(0);
			ShadowActivity.IntentForResult pick = shadowOf(test).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
			File picture = new File(StorageUtils.FILE_ROOT + "picked.png");
			picture.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(picture);
			out.write(Images.png("#884422", 300, 300));
			out.close();
			// Replies to the chooser with a 300×300 picture file; the screen must then ask for a
			// crop with output width 200.
			shadowOf(test).receiveResult(pick.intent, TestActivity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

			ShadowActivity.IntentForResult crop = shadowOf(test).getNextStartedActivityForResult();
			assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
			assertEquals(200, crop.intent.getIntExtra("outputX", 0));
			Uri output = crop.intent.getParcelableExtra("output");
			byte[] cropped = Images.png("#224488", 200, 200);
			// The cropped bytes are written to the output URI the screen asked for, and they must
			// reach the server unchanged.
			out = new FileOutputStream(output.getPath());
			out.write(cropped);
			out.close();
			shadowOf(test).receiveResult(crop.intent, TestActivity.RESULT_OK, null);
			// The stored portrait is looked up under Data.md5 of book_crop_ plus the account id.
			final String name = Data.md5("book_crop_271500");
			assertTrue("the server keeps the portrait", host.runUntil(new AppHost.Condition() {
				public boolean done() {
					synchronized (Data.get()) {
						return Data.get().heads.containsKey(name);
					}
				}
			}, 10000));
			assertArrayEquals(cropped, Data.get().heads.get(name));

			// the guide dialog: its pages were never given to it, so it shows empty
			GuideDialogFragment guide = new GuideDialogFragment();
			guide.show(test.getSupportFragmentManager(), "guide");
			host.pump(100);
			assertTrue(guide.getDialog().isShowing());
			assertNull(guide.getView());
			guide.dismiss();

			// the test screen's loading dialog says when it is gone
			test.showFragmentDialog("正在上传", 1);
			host.pump(100);
			// The dialog is found by its fragmentDialog tag; dismissing it must raise a toast
			// naming that tag.
			TestLoadingDialog loading = (TestLoadingDialog) test.getSupportFragmentManager().findFragmentByTag("fragmentDialog");
			assertEquals("正在上传", ((TextView) loading.getView().findViewById(R.id.test_loading_dialog_msg)).getText().toString());
			loading.dismiss();
			host.pump(100);
			assertEquals("fragmentDialog 消失了", ShadowToast.getTextOfLatestToast());
		} finally {
			synchronized (Data.get()) {
				Data.get().users.remove(u.id);
				Data.get().heads.remove(Data.md5("book_crop_271500"));
			}
		}

		// "open the app" starts it as the launcher does
		test.finish();
		host.waitFor(WHMainActivity.class, 5000).onKeyDown(KeyEvent.KEYCODE_BACK, null);
		dev = host.waitFor(DevGuidActivity.class, 5000);
		buttonWithText(dev.getWindow().getDecorView(), "快捷方式启动").performClick();
		assertEquals(ShortCutBookActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theLoadingScreenAndTheNetworkReceiver() {
		final AppHost host = new AppHost();
		// A one-element array lets the anonymous listener count dismissals.
		final int[] dismissed = new int[1];
		LoadingDialog link = new LoadingDialog(new OnLoadingInterface() {
			public void onCancle() {
			}

			public void onDismiss() {
				dismissed[0]++;
			}
		});
		// The LoadingDialog travels as an extra, so its class is Serializable or Parcelable for
		// putExtra to accept it.
		host.start(new Intent(host.app, LoadingActivity.class).putExtra("message", "正在同步").putExtra("LoadingDialog", link));
		LoadingActivity loading = host.waitFor(LoadingActivity.class, 5000);
		assertEquals("正在同步", ((TextView) loading.findViewById(R.id.tips_loading_msg)).getText().toString());
		// After the finish broadcast and a pump, the screen must be destroyed and the dialog's
		// onDismiss must have run exactly once.
		host.app.sendBroadcast(new Intent("com.kongzhong.reader.loading.finish"));
		host.pump(200);
		assertTrue(loading.isDestroyed());
		assertEquals(1, dismissed[0]);

		// registered for network changes; it does nothing with them
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		assertFalse(host.app.getPackageManager().queryBroadcastReceivers(change, 0).isEmpty());
		assertEquals(ConnectNetChangeBroadCast.class.getName(),
				host.app.getPackageManager().queryBroadcastReceivers(change, 0).get(0).activityInfo.name);
		// The receiver's lack of effect is checked through the stub user count and the stored user
		// id after a connectivity broadcast.
		int users = Data.get().users.size();
		host.app.sendBroadcast(change);
		host.pump(500);
		assertEquals(users, Data.get().users.size());
		assertEquals("", StorageUtils.getUserLoginInfo(host.app, "user_id"));
	}
}
