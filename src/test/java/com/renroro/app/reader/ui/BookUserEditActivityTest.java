/*
 * Drives the account screens through AppHost and checks both what they show and what the local
 * server's Data keeps. The nickname test goes from home to the personal tab, then
 * BookUserEditActivity, then BookUserNicknameEditActivity. It reads each refused input from its
 * toast before a valid name is saved and shown again on the edit screen and the home page. The
 * avatar test plays the album, camera and crop apps: it answers the intents the screen starts for
 * a result through Robolectric shadows, with solid-colour 200x200 files written by picture. choose
 * has to come before crop, because crop takes the next activity the screen starts once the pick or
 * camera result has been delivered.
 */
package com.renroro.app.reader.ui;

import static com.renroro.app.reader.ui.AccountSteps.back;
import static com.renroro.app.reader.ui.AccountSteps.open;
import static com.renroro.app.reader.ui.AccountSteps.personalTab;
import static com.renroro.app.reader.ui.AccountSteps.returnTo;
import static com.renroro.app.reader.ui.AccountSteps.stored;
import static com.renroro.app.reader.ui.AccountSteps.tapForToast;
import static com.renroro.app.reader.ui.AccountSteps.text;
import static com.renroro.app.reader.ui.AccountSteps.type;
import static com.renroro.app.reader.ui.AccountSteps.waitForText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;

import stubserver.Data;

/** The account screen: the nickname and the avatar. */
@RunWith(AppTestRunner.class)
public class BookUserEditActivityTest {

	@Test
	public void changesTheNicknameWithinItsRules() {
		AppHost host = new AppHost();
		HomeFramentActivity home = host.home();
		personalTab(host, home);
		// The id is the key for the server-side account read through Data.byAccount, and old is
		// the baseline each refused save is checked against.
		String id = stored(host, "user_id");
		String old = stored(host, "nickname");
		BookUserEditActivity edit = open(host, home.findViewById(R.id.rlHead), BookUserEditActivity.class);
		// The edit screen and the nickname screen both start from the name that is already stored.
		assertEquals(old, text(edit, R.id.nicheng_input));
		BookUserNicknameEditActivity nick = open(host, edit.findViewById(R.id.rlChangeNickname),
				BookUserNicknameEditActivity.class);
		assertEquals(old, text(nick, R.id.nicheng_input));
		View clear = nick.findViewById(R.id.nicheng_del_btn);
		View save = nick.findViewById(R.id.edit_btn);
		// The clear button shows only while the field holds text, and clearing it hides the
		// button.
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		assertEquals("", text(nick, R.id.nicheng_input));
		assertEquals(View.GONE, clear.getVisibility());

		// With an empty field, save does nothing but toast nickname_null.
		assertEquals(nick.getString(R.string.nickname_null), tapForToast(host, save));
		// The old name padded with spaces counts as unchanged, so the screen trims the input
		// before comparing it.
		type(nick, R.id.nicheng_input, " " + old + " ");
		assertEquals(nick.getString(R.string.nickname_not_change), tapForToast(host, save));
		// Three characters and seventeen characters are both refused, trimmed or not. The
		// sixteen-character name typed below is accepted, so these inputs bracket the length the
		// screen allows.
		String[] badLength = { "书友小", "  abc  ", "一二三四五六七八九十一二三四五六七" };
		for (int i = 0; i < badLength.length; i++) {
			type(nick, R.id.nicheng_input, badLength[i]);
			// Passing the input as the message shows which entry failed.
			assertEquals(badLength[i], nick.getString(R.string.nickname_not_format), tapForToast(host, save));
		}
		// None of the refused attempts left the screen or reached the server.
		assertSame(nick, host.top());
		assertEquals(old, Data.get().byAccount(id).nickname);

		// The spaces around the name are dropped: the server and the edit screen keep the sixteen
		// characters alone.
		type(nick, R.id.nicheng_input, " 一二三四五六七八九十一二三四五六 ");
		save.performClick();
		returnTo(host, nick, BookUserEditActivity.class);
		assertEquals("一二三四五六七八九十一二三四五六", Data.get().byAccount(id).nickname);
		assertEquals("一二三四五六七八九十一二三四五六", text(edit, R.id.nicheng_input));
		// The home page's label is waited for rather than read at once, because it updates after
		// the return.
		back(host, HomeFramentActivity.class);
		waitForText(host, (TextView) home.findViewById(R.id.info_nickname), "一二三四五六七八九十一二三四五六");
	}

	/**
	 * The album and the camera are other apps, and so is the crop: the test gives each screen the result
	 * those apps return (a picked picture, a photo, a cropped picture file); the upload and the display
	 * are the app's.
	 */
	@Test
	public void uploadsACroppedAvatarThatShowsInTheCentreAndTheMenu() throws IOException {
		AppHost host = new AppHost();
		HomeFramentActivity home = host.home();
		personalTab(host, home);
		String id = stored(host, "user_id");
		// The lowercase MD5 hex of "book_crop_" plus the user id names both the kept portrait file
		// and the key of the upload in Data.heads.
		String name = Md5Util.getMD5Str("book_crop_" + id).toLowerCase();
		BookUserEditActivity edit = open(host, home.findViewById(R.id.rlHead), BookUserEditActivity.class);
		View photo = edit.findViewById(R.id.ivPhoto);

		// from the album: a PNG picked, cropped to a picture file, uploaded, shown
		File avatar = new File(StorageUtils.FILE_ROOT + "portrait/" + name + ".jpg");
		File picked = new File(StorageUtils.FILE_ROOT + "DCIM/picked.png");
		picture(picked, Color.BLUE, Bitmap.CompressFormat.PNG);
		// Dialog item 0 is the album, and the screen asks for it with request code 2.
		ShadowActivity.IntentForResult pick = choose(edit, 0);
		assertEquals(2, pick.requestCode);
		// The picked file's uri comes back as the result data, and that result is what makes the
		// screen start the crop handled by crop().
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The crop is red, so the kept file can be told apart from the blue picked picture and,
		// later, from the green camera crop.
		crop(host, edit, Color.RED);
		assertTrue("the crop is kept as the .jpg the screens show", avatar.exists());
		// (100, 100) is the centre of the 200x200 picture. isColor allows some tolerance because
		// JPEG at quality 90 shifts the channels slightly.
		assertTrue(isColor(BitmapFactory.decodeFile(avatar.getPath()).getPixel(100, 100), Color.RED));
		// The server holds exactly the bytes of the kept file.
		assertArrayEquals(FileUtils.getFileBytes(avatar), Data.get().heads.get(name));
		assertEquals("200x200", shown(photo));

		// from the camera: the photo goes to the file the screen names, then the crop
		Robolectric.setupContentProvider(MediaScanStandIn.class, MediaStore.AUTHORITY);
		// This relies on the media provider registered just above. Item 1 starts the camera with
		// EXTRA_OUTPUT naming the file the photo must be written to.
		ShadowActivity.IntentForResult camera = choose(edit, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(shot.getPath()), Color.YELLOW, Bitmap.CompressFormat.JPEG);
		// The current bitmap is kept so the test can prove the background is replaced, not left as
		// it was.
		Bitmap before = ((BitmapDrawable) photo.getBackground()).getBitmap();
		// The camera returns OK with no data, so the screen has to read the photo from the file it
		// named.
		shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(host, edit, Color.GREEN);
		assertTrue(isColor(BitmapFactory.decodeFile(avatar.getPath()).getPixel(100, 100), Color.GREEN));
		assertArrayEquals(FileUtils.getFileBytes(avatar), Data.get().heads.get(name));
		assertNotSame(before, ((BitmapDrawable) photo.getBackground()).getBitmap());
		assertEquals("200x200", shown(photo));

		// the centre and the menu show it too
		back(host, HomeFramentActivity.class);
		// The home page shows the new avatar both in its own photo view and in left_icon.
		assertEquals("200x200", shown(home.findViewById(R.id.ivPhoto)));
		assertEquals("200x200", shown(home.findViewById(R.id.left_icon)));
	}

	/**
	 * The size of the picture a view shows as its background ("" for none). Robolectric leaves the
	 * round-cornered copy the screens show blank, so its colour can't be compared.
	 */
	private static String shown(View v) {
		// A null background fails the instanceof check, so it gives "" just as a bitmap-less
		// drawable does. A 200x200 bitmap gives "200x200".
		Drawable d = v.getBackground();
		if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
			return "";
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getWidth() + "x" + b.getHeight();
	}

	/**
	 * Stands in for the media store's scan, which Android runs when an app built for an API level below
	 * 30 hands the camera a file:// output; it leaves the file's address as it is.
	 */
	public static class MediaScanStandIn extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded.
			return true;
		}

		/**
		 * Every other operation finds or changes nothing: it returns null or 0.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Taps the avatar and picks a source in the dialog; returns the other app's screen asked for. */
	private static ShadowActivity.IntentForResult choose(Activity edit, int item) {
		// Tapping info_layout_id opens the source dialog. Checking its title makes sure the item
		// is clicked on the right dialog.
		edit.findViewById(R.id.info_layout_id).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("上传头像", shadowOf(dialog).getTitle().toString());
		shadowOf(dialog).clickOnItem(item);
		// The assertion fails if the chosen item started no activity for a result.
		ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
		assertNotNull(started);
		return started;
	}

	/** Plays the crop app: writes the cropped picture where the screen asked, returns OK, waits for the upload. */
	private static void crop(AppHost host, Activity edit, int color) throws IOException {
		ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		assertNotNull(crop);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// "output" is the file the screen will read the crop from, so the picture must be written
		// there before the result comes back.
		Uri out = crop.intent.getParcelableExtra("output");
		picture(new File(out.getPath()), color, Bitmap.CompressFormat.JPEG);
		// The reset keeps a 上传成功 toast left from the album run from ending the wait during the
		// camera run.
		ShadowToast.reset();
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		// runUntil's result is ignored here, so the assertEquals after it is what fails when the
		// upload never reports success within 15 seconds.
		host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return "上传成功".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 15000);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
	}

	private static void picture(File f, int color, Bitmap.CompressFormat format) throws IOException {
		// Creates missing folders such as DCIM/ or portrait/. The finally block closes the stream
		// even when compress throws.
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		try {
			b.compress(format, 90, out);
		} finally {
			out.close();
		}
	}

	private static boolean isColor(int actual, int expected) {
		// Alpha must be 255 and each channel within 23 of the expected value. Against Color.RED,
		// (240, 10, 5) passes and (230, 0, 0) fails, because 25 is not below 24.
		return Color.alpha(actual) == 255 && Math.abs(Color.red(actual) - Color.red(expected)) < 24
				&& Math.abs(Color.green(actual) - Color.green(expected)) < 24
				&& Math.abs(Color.blue(actual) - Color.blue(expected)) < 24;
	}
}
