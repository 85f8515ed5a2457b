/*
 * Follows a microblog share from launch to server for a signed-in user. The editable share screen
 * shows the topic, counts the words left, previews the screenshot, and on publish uploads the
 * picture and posts the text; a follow request and the fixed-text share screen come after. Results
 * are read back from the posts, pictures and follows that StandInServers records. Publish finds
 * the button by its label and sends a touch down and up, and Text reads a TextView by resource
 * name.
 */
package com.welvaRen.blog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.tencent.shell.run.Phone;
import com.welvaRen.api.CallerSignIn;
import com.welvaRen.AJAutoLogin;
import com.welvaRen.api.AJMicroblogService;
import com.welvaRen.tools.AJImageTools;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StandInData;
import stubs.server.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AJBlogEditShareTest {
	@Test
	public void editShareUploadsPictureAndPostsTextThenFollowReachesServer() throws Exception {
		CallerSignIn.Start();
		CallerSignIn.As("10001", "pass10001");

		// a noisy screenshot, so its JPEG takes several upload chunks
		int[] pixels = new int[160 * 160];
		// Seed 1 makes the noise, and so the JPEG bytes, the same on every run.
		Random random = new Random(1);
		// Opaque alpha with random RGB in each pixel.
		for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | random.nextInt(0x1000000);
		Bitmap shot = Bitmap.createBitmap(pixels, 160, 160, Bitmap.Config.ARGB_8888);
		// Mode 0 opens the editable screen; mode 1 further down opens the fixed-text one.
		AJMicroblogService.LaunchMicroblogView(0, shot, "来玩星际", "#星际战争#");
		AJBlogEditShare share = Phone.Await(AJBlogEditShare.class, 10000);
		assertNotNull(share);
		assertEquals("#星际战争#", Text(share, "aj_blogEditShare_blogTextView"));
		Phone.Type(share, "aj_blogShare_blogContent_et", "今天打通了第三关");
		// 132 left after the 8 characters typed, so the limit counted against the content alone is
		// 140.
		assertEquals("132", Text(share, "aj_blogShare_leftWordCount_textView"));

		Phone.Tap(share, "aj_blogShare_screenShotNarrowImage");
		// Tapping the thumbnail opens the image preview screen.
		assertNotNull(Phone.Await(AJBlogImagePreview.class, 3000));

		Publish(share);
		assertTrue(Phone.Until(() -> !StandInServers.Posts().isEmpty(), 10000));
		StandInData.Post post = StandInServers.Posts().get(0);
		assertEquals("今天打通了第三关", post.content);
		// the saved screenshot arrived whole, chunk by chunk, under the id the post carries
		byte[] saved = Files.readAllBytes(Paths.get(AJImageTools.BLOGICONPATH, "1001.jpeg"));
		// The bytes kept under the post's url equal the file saved on the card, so no chunk was
		// lost or repeated.
		assertArrayEquals(saved, StandInServers.Data().pictures.get(post.url));
		// The share screen closes itself after a successful post.
		assertTrue(Phone.Until(share::isFinishing, 5000));
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// the check has ended: a waiting screen that shows up now closes itself
		assertNull(Phone.Find(AJAutoLogin.class));
		assertTrue(Phone.Start(new Intent(Phone.App(), AJAutoLogin.class)).isFinishing());

		// Follows two users in one request, and the server records the uin array as sent.
		AJMicroblogService.AddListenMicroblog(new long[] {10002, 10003});
		assertTrue(Phone.Until(() -> !StandInServers.Follows().isEmpty(), 10000));
		assertArrayEquals(new long[] {10002, 10003}, StandInServers.Follows().get(0));
		assertTrue(Phone.Until(() -> "收听成功!".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertNull(Phone.Find(AJAutoLogin.class));

		// without editing: the fixed text is shown and posted as it is
		AJMicroblogService.LaunchMicroblogView(1, shot, "分享一张截图", "#星际战争#");
		AJBlogNoEditShare fixed = Phone.Await(AJBlogNoEditShare.class, 10000);
		assertEquals("分享一张截图", Text(fixed, "aj_blogShare_blogContent_tv"));
		// Publishing from this screen posts the fixed text as the content.
		Publish(fixed);
		assertTrue(Phone.Until(() -> StandInServers.Posts().size() == 2, 10000));
		assertEquals("分享一张截图", StandInServers.Posts().get(1).content);
	}

	/**
	 * Finds the button by its label and gives the first match a full touch, down then up, so its
	 * touch handling fires as it would for a finger.
	 */
	private static void Publish(android.app.Activity a) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, "发布", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		found.get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/**
	 * Reads a TextView's text by its resource id name.
	 */
	private static String Text(android.app.Activity a, String idName) {
		return ((TextView) Phone.ViewByName(a, idName)).getText().toString();
	}
}
