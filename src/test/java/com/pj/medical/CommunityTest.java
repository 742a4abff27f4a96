/*
 * Drives the community screens end to end under Robolectric against the test server held by the
 * base class. A patient or doctor logs in and opens the community tab; the tests then read list
 * rows, tap items, pull lists and compare what the screens show with the records the server
 * stored. Static helpers find the pull-to-refresh lists, render rows through their adapters,
 * flatten row texts into one string and fake finger drags. open() copies each started intent
 * through a Parcel before starting the next screen. Before every test, every subscriber still
 * registered on the default EventBus is unregistered.
 */
package com.pj.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.activity.personal.SetAndHelpActivity;
import com.pj.medical.community.activity.ArticleCommentsActivity;
import com.pj.medical.community.activity.ArticleDetailsActivity;
import com.pj.medical.community.activity.MessageActivity;
import com.pj.medical.community.activity.MessageDetailsActivity;
import com.pj.medical.community.activity.MyCollectionActivity;
import com.pj.medical.community.activity.PublishMessageActivity;
import com.pj.medical.community.fragment.MyFragmentPagerAdapter;
import com.pj.medical.community.tool.JavaScriptObject;
import com.pj.medical.doctor.activity.DoctorMainActivity;
import com.pj.medical.patient.activity.PatientMainActivity;
import com.pj.medical.patient.activity.loginandregister.LoginActivity;
import com.pj.medical.patient.chat.adapter.ImageBrowserActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;
import server.Accounts;
import server.MedServer;

/** The community (articles, comments, praise, favourites, posts). */
public class CommunityTest extends JobTest {

	/** Screens of earlier tests are never destroyed; their bus subscriptions would answer this test's events. */
	@Before
	public void forgetOldScreens() throws Exception {
		// The default bus keeps its subscribers as the keys of this private map, so reflection is
		// how they are enumerated here.
		Field f = EventBus.class.getDeclaredField("typesBySubscriber");
		f.setAccessible(true);
		// The key set is copied first because unregister removes entries from this same map, and
		// removing while iterating it directly could throw ConcurrentModificationException.
		for (Object o : new ArrayList<Object>(((Map<?, ?>) f.get(EventBus.getDefault())).keySet())) {
			EventBus.getDefault().unregister(o);
		}
	}

	/**
	 * Registers the account on the server first, then logs in with the same phone and password.
	 */
	private PatientMainActivity patient() {
		Accounts.newUser(server, "13800000001", "abc123");
		return loginPatient("13800000001", "abc123");
	}

	/** Bottom tab 5, until the category tabs are built; gives the tab titles. */
	private static List<String> community(FragmentActivity main) {
		click(main, R.id.community_menu1);
		// The tabs are built only after the categories arrive, so the titles are read once the
		// strip has at least one child.
		waitFor("category tabs", () -> tabs(main).size() > 0);
		return tabs(main);
	}

	private static List<String> tabs(Activity a) {
		// The tab view's single first child is the strip; its children are the tab TextViews, read
		// in order.
		ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			out.add(((TextView) strip.getChildAt(i)).getText().toString());
		}
		return out;
	}

	/** The home tab's list, once it shows articles. */
	private static ListView home(Activity main) {
		// The list lives inside the fragment container, not directly in the activity layout.
		ListView lv = list(main.findViewById(R.id.frag), R.id.my_folow_listview);
		// The adapter count includes header and footer rows, so a count above 3 is needed before
		// any article row is there to read.
		waitFor("home articles", () -> lv.getAdapter().getCount() > 3);
		return lv;
	}

	private static ListView list(Activity a, int id) {
		// Searching from the decor view finds lists anywhere in the window.
		return list(a.getWindow().getDecorView(), id);
	}

	private static ListView list(View root, int id) {
		// The id names the pull-to-refresh wrapper; the inner ListView holds the adapter and takes
		// item clicks.
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	private static View row(ListView lv, int position) {
		// Passing no convertView makes the adapter build a fresh row from its current data, even
		// if the list was never laid out.
		return lv.getAdapter().getView(position, null, lv);
	}

	/** The texts a list row shows, joined by "|". */
	private static String text(View v) {
		// Invisible and gone views both give an empty string, so hidden parts of a row add nothing
		// but their separator.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		// Each child's text is followed by '|', empty ones included: a group holding a TextView
		// "A" and a hidden TextView gives "A||". A view that is neither a TextView nor a ViewGroup
		// gives "".
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(text(((ViewGroup) v).getChildAt(i))).append('|');
		}
		return sb.toString();
	}

	private static String text(ListView lv, int position) {
		return text(row(lv, position));
	}

	private static String title(ListView lv, int position) {
		return ((TextView) row(lv, position).findViewById(R.id.article_title)).getText().toString();
	}

	private static void tap(ListView lv, int position) {
		// Draining the main looper lets anything the click handler posted run before the caller
		// inspects what was started.
		lv.performItemClick(row(lv, position), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the screens' delayed first loads (750 ms) run. */
	private static void later() {
		// Advancing the clock by a whole second lets those delayed loads, and anything else due by
		// then, run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** A finger scrolls a pull-to-refresh list to its top (down) or end (up), then pulls it once more. */
	private static void pull(ListView lv, boolean down) {
		// The ListView's parent is taken to be the PullToRefreshListView wrapper that list()
		// reached it through.
		PullToRefreshListView v = (PullToRefreshListView) lv.getParent();
		// A long 3000 px drag first brings the content to the matching end; if that did not
		// already start a refresh, a short 300 px drag pulls past the edge again.
		drag(v, down ? 3000 : -3000);
		if (!v.isRefreshing()) {
			drag(v, down ? 300 : -300);
		}
		// The refresh it started may have posted work, which is run here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void drag(View v, float dy) {
		// A downward drag starts 10 px below the top edge and an upward one 10 px above the
		// bottom, so the finger starts inside the view. For dy = -300 on a view of height h, y
		// runs from h - 10 to h - 310.
		float y = dy > 0 ? 10 : v.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// Thirty moves, 10 ms apart, each add dy/30: for dy = 300 that is 10 px a step, ending 300
		// px from the start at 300 ms, before the up event at 310 ms.
		for (int i = 1; i <= 30; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + dy * i / 30, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 310, MotionEvent.ACTION_UP, 100, y + dy, 0));
	}

	/** The first home article (the newest: 冬季养生喝什么汤, in 养生) opened. */
	private static ArticleDetailsActivity firstArticle(ListView home) {
		// Article rows follow the header rows, so the header count is the first article's
		// position, with or without a featured-post header.
		tap(home, home.getHeaderViewsCount());
		return open(ArticleDetailsActivity.class);
	}

	private static WebView page(ArticleDetailsActivity a) {
		WebView web = (WebView) a.findViewById(R.id.webview);
		// The page counts as loaded once the shadow has recorded a loadDataWithBaseURL call; the
		// null check keeps a missing view from throwing inside the condition.
		waitFor("article page", () -> web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return web;
	}

	private static void comment(FragmentActivity a, String content) {
		click(a, R.id.tocomment);
		type(a, R.id.comment_ed, content);
		click(a, R.id.yes);
	}

	private static String praise(View v) {
		return ((TextView) v.findViewById(R.id.praiseCount)).getText().toString();
	}

	/**
	 * Opens the next screen with its extras copied through a Parcel, as a device delivers them (the
	 * host would otherwise hand the caller's own list objects to the new screen).
	 */
	private static <T extends Activity> T open(Class<T> c) {
		// Takes the most recent started intent and checks that it targets the expected screen
		// before copying it.
		Intent i = started();
		assertEquals(c.getName(), i.getComponent().getClassName());
		Parcel p = Parcel.obtain();
		// Writing and reading back through a Parcel gives the new screen deserialized copies of
		// Serializable and Parcelable extras.
		i.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		// The parcel is no longer read once the copy exists, so it is recycled here.
		p.recycle();
		// Extras are unparceled lazily, so the target screen's class loader is set to let app
		// classes in the extras resolve.
		copy.setExtrasClassLoader(c.getClassLoader());
		return start(c, copy);
	}

	private static Intent started() {
		// getNextStartedActivity removes the intent it returns, so each call consumes one start,
		// and a later call sees the following start or null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void confirm() {
		// Only the most recently shown alert dialog is answered.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void homeShowsFeaturedPostAndArticlesAndPagesOnPullUp() {
		PatientMainActivity main = patient();
		// The tab titles come from the categories the server gives this patient.
		assertEquals("[推荐, 健康, 育儿]", community(main).toString());
		ListView home = home(main);
		assertTrue(text(home, 1).contains("王明|"));
		assertTrue(text(home, 1).contains("有高血压的朋友记得按时服药"));
		assertEquals("冬季养生喝什么汤", title(home, 2));
		assertEquals("夏季防中暑", title(home, 4));
		// The adapter count minus the header and footer counts gives the article rows: 3 on the
		// first page.
		assertEquals(3, home.getAdapter().getCount() - home.getHeaderViewsCount() - home.getFooterViewsCount());
		pull(home, false);
		// Paging up loads more articles; the 3 non-article rows are the two headers and the footer
		// (headers 2, footers 1 from the check above), so 14 rows means 11 articles.
		waitFor("next page", () -> home.getAdapter().getCount() - 3 == 11);
		// Articles sit at positions 2 to 12, so position 12 is the last of the 11.
		assertEquals("高血压患者的日常饮食", title(home, 12));
	}

	@Test
	public void chosenCategoriesBecomeTabs() {
		PatientMainActivity main = patient();
		community(main);
		// With the '|' separators stripped, the title bar shows no visible text on the community
		// tab.
		assertEquals("", text(main.findViewById(R.id.title_rl)).replace("|", ""));
		// The community header's add-category icon must differ from the bottom bar's add icon.
		assertNotSame(((ImageView) main.findViewById(R.id.add)).getDrawable().getConstantState(), ((ImageView) main.findViewById(R.id.add_news_title)).getDrawable().getConstantState());
		click(main, R.id.add_news_title);
		View overlay = main.findViewById(R.id.frag1);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		android.widget.GridView grid = (android.widget.GridView) overlay.findViewById(R.id.news_title_grid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView cell = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.simple_tv);
			// Tapping 育儿 and 养生 flips each one: the expected tabs show 育儿 dropped and 养生 added.
			if (cell.getText().toString().matches("育儿|养生")) {
				cell.performClick();
			}
		}
		overlay.findViewById(R.id.addtitlebt).performClick();
		// The confirm button's work may be posted, so the looper is drained before the tabs are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[推荐, 健康, 养生]", tabs(main).toString());
		assertEquals(View.GONE, overlay.getVisibility());
	}

	@Test
	public void doctorPagesThroughACategory() {
		DoctorMainActivity main = loginDoctor("13900000001", "123456");
		community(main);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The visible page's view comes from the adapter's fragment list at the pager's current
		// item, since the pager keeps several pages.
		View page = ((MyFragmentPagerAdapter) pager.getAdapter()).getFragments().get(pager.getCurrentItem()).getView();
		ListView lv = list(page, R.id.article_list);
		// 8 articles plus the pull header and the footer.
		waitFor("健康 articles", () -> lv.getAdapter().getCount() == 8 + 2);
		assertEquals("夏季防中暑", title(lv, 1));
		// Only the pull header precedes the articles here, so positions 1 to 8 are the 8 articles.
		assertEquals("感冒了要不要吃抗生素", title(lv, 8));
		pull(lv, false);
		// The next page adds one article, which lands at position 9.
		waitFor("next page", () -> lv.getAdapter().getCount() == 9 + 2);
		assertEquals("高血压患者的日常饮食", title(lv, 9));
	}

	@Test
	public void articleOpensWithItsBody() {
		ArticleDetailsActivity a = firstArticle(home(patientCommunity()));
		String html = shadowOf(page(a)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<p>萝卜排骨汤、山药汤都是不错的选择。</p>"));
		// An article with no comments carries the no-comments placeholder in its page HTML.
		assertTrue(html.contains("暂无评论"));
		assertEquals("养生", text(a, R.id.from));
	}

	@Test
	public void commentIsStoredAndListedUnderAllComments() {
		ArticleDetailsActivity a = firstArticle(home(patientCommunity()));
		WebView web = page(a);
		// Padding spaces are typed so the test can check that the stored content has them trimmed.
		comment(a, "  很实用，谢谢医生  ");
		waitFor("comment sent", () -> "发表评论成功！".equals(toast()));
		// The first home article is stored under article id 11.
		JsonObject c = server.first("articlecomment", MedServer.eq("articleId", 11));
		assertEquals("很实用，谢谢医生", c.get("content").getAsString());
		// The critic name stored is the login phone of the patient.
		assertEquals("13800000001", c.get("criticName").getAsString());
		((JavaScriptObject) shadowOf(web).getJavascriptInterface("load")).loading();
		ArticleCommentsActivity all = waitForNext(ArticleCommentsActivity.class);
		// The comments screen loads after a delay, so the clock is advanced first.
		later();
		ListView lv = list(all, R.id.my_report_listview);
		waitFor("comments", () -> lv.getAdapter().getCount() == 1 + 2);
		// The row shows the phone masked with *** after its first 8 digits, then a relative time,
		// then the comment.
		assertTrue(text(lv, 1).contains("13800000***|1分钟前||很实用，谢谢医生"));
	}

	@Test
	public void emptyOrOverlongCommentIsRefused() {
		ArticleDetailsActivity a = firstArticle(home(patientCommunity()));
		comment(a, "   ");
		assertEquals("评论内容不能为空！", toast());
		// 101 copies of one character, one past the 100-character limit the refusal names.
		type(a, R.id.comment_ed, new String(new char[101]).replace('\0', '好'));
		click(a, R.id.yes);
		assertEquals("评论内容不能超过100字！", toast());
		// Neither refused comment reached the server.
		assertTrue(server.find("articlecomment", o -> true).isEmpty());
	}

	@Test
	public void praiseRaisesTheCountOncePerUser() {
		ListView home = home(patientCommunity());
		// Position 2 is the first article, after the pull header and the featured-post header.
		row(home, 2).findViewById(R.id.praiseimage).performClick();
		waitFor("praise", () -> praise(row(home, 2)).equals("1"));
		assertEquals(1, server.find("articlepraise", MedServer.eq("articleId", 11)).size());
		ArticleDetailsActivity a = firstArticle(home);
		// The details screen reads the same count the list row shows.
		assertEquals("1", praise(a.findViewById(R.id.comment)));
		click(a, R.id.good);
		waitFor("refusal", () -> "您已经赞过了".equals(toast()));
		assertEquals("1", praise(a.findViewById(R.id.comment)));
		// The refused second praise stored no extra row.
		assertEquals(1, server.find("articlepraise", o -> true).size());
	}

	@Test
	public void patientFavouritesAndUnfavouritesAnArticle() {
		PatientMainActivity main = patient();
		community(main);
		ArticleDetailsActivity a = firstArticle(home(main));
		click(a, R.id.collection);
		waitFor("favourite", () -> "文章收藏成功！".equals(toast()));
		click(a, R.id.collection);
		waitFor("refusal", () -> "您已收藏过这篇文章".equals(toast()));
		click(main, R.id.mi_menu1);
		tap((ListView) main.findViewById(R.id.personal_center_listview), 3);
		// The favourites screen is row 3 of the patient's personal list.
		assertFavouritesEmptyAfterRemoving(next(MyCollectionActivity.class), "userfavorites");
	}

	@Test
	public void doctorFavouritesAndUnfavouritesAnArticle() {
		DoctorMainActivity main = loginDoctor("13900000002", "123456");
		community(main);
		ArticleDetailsActivity a = firstArticle(home(main));
		click(a, R.id.collection);
		waitFor("favourite", () -> "文章收藏成功！".equals(toast()));
		// The doctor's favourite goes to the doctors' table, owned by this doctor's id, 2.
		assertEquals(2, server.first("doctorfavorites", o -> true).get("ownerId").getAsInt());
		click(main, R.id.docotr_mian_menu);
		click(main, R.id.collection_li);
		assertFavouritesEmptyAfterRemoving(next(MyCollectionActivity.class), "doctorfavorites");
	}

	/**
	 * Shared ending of both favourite tests. The favourites screen lists the single favourite;
	 * opening it and confirming removal deletes the server row and closes the details screen. A
	 * cancelled result then makes the list reload to empty.
	 */
	private void assertFavouritesEmptyAfterRemoving(MyCollectionActivity mine, String table) {
		later();
		ListView lv = list(mine, R.id.my_collection);
		waitFor("favourites", () -> lv.getAdapter().getCount() == 1 + 2);
		assertEquals("冬季养生喝什么汤", title(lv, 1));
		tap(lv, 1);
		// The details screen is started straight from the recorded intent, without the Parcel copy
		// that open() makes.
		Intent open = started();
		ArticleDetailsActivity a = start(ArticleDetailsActivity.class, open);
		click(a, R.id.collection);
		confirm();
		waitFor("removal", () -> a.isFinishing());
		assertEquals("取消收藏成功！", toast());
		assertTrue(server.find(table, o -> true).isEmpty());
		// The closed details screen's result is delivered by hand, as a cancel for the same
		// intent.
		shadowOf(mine).receiveResult(open, Activity.RESULT_CANCELED, null);
		// A count of 2 means only the header and footer rows remain.
		waitFor("reload", () -> lv.getAdapter().getCount() == 2);
	}

	@Test
	public void postIsReadCommentedAndPraised() {
		PatientMainActivity main = patient();
		community(main);
		// The featured post's more link opens the list of all posts.
		row(home(main), 1).findViewById(R.id.more_message).performClick();
		MessageActivity posts = next(MessageActivity.class);
		later();
		ListView lv = list(posts, R.id.my_folow_listview);
		// Two posts plus the header and footer rows.
		waitFor("posts", () -> lv.getAdapter().getCount() == 2 + 2);
		assertTrue(text(lv, 2).contains("李华|"));
		tap(lv, 1);
		// The post arrives through its intent extras, so it is copied as a device would deliver
		// it.
		MessageDetailsActivity d = open(MessageDetailsActivity.class);
		comment(d, "谢谢提醒");
		waitFor("comment sent", () -> "发表评论成功！".equals(toast()));
		assertEquals("谢谢提醒", server.first("messagecomment", MedServer.eq("messageId", 1)).get("content").getAsString());
		ListView comments = list(d, R.id.article_details_listview);
		// Pulling down reloads the comments, which then hold the new one.
		pull(comments, true);
		waitFor("comments", () -> comments.getAdapter().getCount() == 5);
		assertTrue(text(comments, 1).contains("王明|"));
		// The new comment appears as its own '|'-separated text within row 3.
		assertTrue(text(comments, 3).contains("|谢谢提醒|"));
		click(d, R.id.good);
		waitFor("praise", () -> praise(d.findViewById(R.id.comment)).equals("1"));
		assertEquals(1, server.find("messagepraise", MedServer.eq("messageId", 1)).size());
	}

	@Test
	public void patientPublishesAPostWithTwoPictures() throws Exception {
		PatientMainActivity main = patient();
		community(main);
		click(main, R.id.add);
		PublishMessageActivity p = next(PublishMessageActivity.class);
		type(p, R.id.message_content, "今天复查，指标都正常了");
		// Two pictures are picked: the first 60×40 (landscape), the second 40×60 (portrait), so
		// their order can be checked by shape later.
		for (int i = 0; i < 2; i++) {
			click(p, R.id.free_consu_add_image);
			((DialogFragment) p.getSupportFragmentManager().findFragmentByTag("dd")).getDialog().findViewById(R.id.add_report_by_local).performClick();
			// The gallery request the dialog started; answering that same intent routes the file
			// URI back to the screen.
			Intent pick = started();
			File f = new File(p.getCacheDir(), "photo" + i + ".jpg");
			FileOutputStream out = new FileOutputStream(f);
			Bitmap.createBitmap(60 - 20 * i, 40 + 20 * i, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		}
		click(p, R.id.set_free_consu_bt);
		MessageActivity posts = waitForNext(MessageActivity.class);
		JsonObject m = server.first("message", MedServer.eq("content", "今天复查，指标都正常了"));
		assertEquals(2, m.getAsJsonArray("attachments").size());
		// This patient's post is stored with visibility 1.
		assertEquals(1, m.get("visibility").getAsInt());
		later();
		ListView lv = list(posts, R.id.my_folow_listview);
		// Three posts plus the header and footer; the new one is first.
		waitFor("posts", () -> lv.getAdapter().getCount() == 3 + 2);
		View first = row(lv, 1);
		assertTrue(text(first).contains("13800000001|"));
		assertEquals(View.VISIBLE, first.findViewById(R.id.atopicimage2).getVisibility());
		// Two pictures fill the first two slots; the third slot is left INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, first.findViewById(R.id.atopicimage3).getVisibility());
		first.findViewById(R.id.atopicimage2).performClick();
		Intent browse = started();
		assertEquals(ImageBrowserActivity.class.getName(), browse.getComponent().getClassName());
		// Tapping the second picture opens the browser at index 1 with the whole photo list.
		assertEquals(1, browse.getIntExtra("position", 0));
		List<String> photos = browse.getStringArrayListExtra("photos");
		assertEquals(m.getAsJsonArray("attachments").get(1).getAsJsonObject().get("url").getAsString(), photos.get(1));
		// The first URL is read back from the server so the order can be checked by the picture's
		// shape.
		BufferedImage picked = ImageIO.read(new URL(photos.get(0)));
		assertTrue("the first picked (landscape) picture comes first", picked.getWidth() > picked.getHeight());
	}

	@Test
	public void doctorPublishesForDoctorsOnlyAndEmptyTextIsRefused() {
		DoctorMainActivity main = loginDoctor("13900000003", "123456");
		click(main, R.id.public_li);
		PublishMessageActivity p = next(PublishMessageActivity.class);
		// Publishing with empty text is refused before any request.
		click(p, R.id.set_free_consu_bt);
		assertEquals("内容不能为空！", toast());
		type(p, R.id.message_content, "儿科门诊下周一停诊一天");
		click(p, R.id.so_rl);
		// The visibility chooser is a popup: its child 1 holds the NumberPicker, and child 1 of
		// its child 0 is the button clicked to confirm.
		ViewGroup picker = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((NumberPicker) ((ViewGroup) picker.getChildAt(1)).getChildAt(0)).setValue(1);
		((ViewGroup) picker.getChildAt(0)).getChildAt(1).performClick();
		assertEquals("医生可见", text(p, R.id.so_tv));
		click(p, R.id.set_free_consu_bt);
		waitFor("published", () -> p.isFinishing());
		JsonObject m = server.first("message", MedServer.eq("content", "儿科门诊下周一停诊一天"));
		// Picker value 1, shown as the doctors-only option, is stored as visibility 3.
		assertEquals(3, m.get("visibility").getAsInt());
		assertEquals("张丽", m.get("authorName").getAsString());
	}

	@Test
	public void shareHandsTheTextToTheChooser() {
		ArticleDetailsActivity a = firstArticle(home(patientCommunity()));
		click(a, R.id.share);
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("温补为主，清淡适口。", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Collects what greenrobot's bus reports when a subscriber throws. */
	public static class Faults {
		/**
		 * Filled on the calling thread by the bus; the test reads it after login.
		 */
		public final List<Throwable> seen = new ArrayList<Throwable>();

		/**
		 * greenrobot's bus finds handlers by the onEvent name and posts SubscriberExceptionEvent
		 * when another subscriber's handler throws.
		 */
		public void onEvent(SubscriberExceptionEvent e) {
			seen.add(e.throwable);
		}
	}

	/** The category list must reach the community tabs only, not the patient home's doctor list. */
	@Test
	public void categoriesReachOnlyTheCommunity() {
		Faults faults = new Faults();
		// Registered before login so any subscriber exception during startup is captured.
		EventBus.getDefault().register(faults);
		PatientMainActivity main = patient();
		assertEquals("[推荐, 健康, 育儿]", community(main).toString());
		// An empty list means no subscriber threw while the categories were delivered.
		assertEquals("[]", faults.seen.toString());
	}

	/** Praising another post leaves the featured post's count alone. */
	@Test
	public void praisingAnotherPostLeavesTheFeaturedCount() {
		PatientMainActivity main = patient();
		community(main);
		ListView home = home(main);
		row(home, 1).findViewById(R.id.more_message).performClick();
		MessageActivity posts = next(MessageActivity.class);
		later();
		ListView lv = list(posts, R.id.my_folow_listview);
		waitFor("posts", () -> lv.getAdapter().getCount() == 2 + 2);
		// Praises the second post on the posts screen; position 1 is the featured post.
		row(lv, 2).findViewById(R.id.praiseimage).performClick();
		waitFor("praise", () -> praise(row(lv, 2)).equals("1"));
		// Both views of the featured post, on home and in the posts list, still show 0.
		assertEquals("0", praise(row(home, 1)));
		assertEquals("0", praise(row(lv, 1)));
	}

	/** Pull-down fetches the home index again. */
	@Test
	public void pullDownRefetchesTheHome() {
		ListView home = home(patientCommunity());
		// The new article is placed in category 2; the pull-down is expected to show it first, at
		// position 2.
		JsonObject a = MedServer.GSON.fromJson("{\"categoryIds\":[2],\"title\":\"新文章\",\"description\":\"d\",\"coverUrl\":\"\",\"content\":\"\",\"createTime\":\"2016-04-01 09:00:00\"}", JsonObject.class);
		server.insert("article", a);
		pull(home, true);
		waitFor("new article", () -> title(home, 2).equals("新文章"));
	}

	/** Without a featured post the first row is the first article. */
	@Test
	public void withoutFeaturedPostRowsOpenTheirArticles() {
		// With no posts there is no featured-post header, so only the pull header precedes the
		// articles.
		server.table("message").clear();
		ListView home = home(patientCommunity());
		assertEquals("冬季养生喝什么汤", title(home, 1));
		tap(home, 2);
		// With one header, position 2 is the second article, which carries id 10 in its extras.
		assertEquals(10, ((com.pj.medical.community.bean.Article) open(ArticleDetailsActivity.class).getIntent().getSerializableExtra("article")).getId());
	}

	/** A doctor's logout leaves no community data: the next patient's home has no doctors-only post. */
	@Test
	public void theNextPatientSeesNoneOfALoggedOutDoctorsCommunity() {
		// A post visible to doctors only (visibility 3), inserted before the doctor logs in.
		server.insert("message", MedServer.GSON.fromJson("{'authorType':'1','authorId':3,'authorName':'张丽','authorAvatar':'','authorSex':0,'visibility':3,'content':'仅医生可见','attachments':[],'createTime':'2016-03-13 10:00:00'}".replace('\'', '"'), JsonObject.class));
		DoctorMainActivity doctor = loginDoctor("13900000001", "123456");
		community(doctor);
		assertTrue(text(home(doctor), 1).contains("仅医生可见"));
		click(doctor, R.id.doctor_mi_menu);
		((ListView) doctor.findViewById(R.id.doctor_personal_listview)).performItemClick(null, 5, 0);
		// Row 5 of the doctor's personal list opens the settings screen, whose cancle button logs
		// out after the confirm dialog.
		next(SetAndHelpActivity.class).findViewById(R.id.cancle).performClick();
		confirm();
		next(LoginActivity.class);
		PatientMainActivity main = patient();
		community(main);
		// The patient's featured post is the one visible to patients, not the doctors-only post.
		assertTrue(text(home(main), 1).contains("有高血压的朋友记得按时服药"));
	}

	private PatientMainActivity patientCommunity() {
		PatientMainActivity main = patient();
		community(main);
		return main;
	}
}
