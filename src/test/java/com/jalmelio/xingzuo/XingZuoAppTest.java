/*
 * Drives the app through MainActivity under Robolectric as a user would, with a BackendStub
 * serving fortune data, articles and images. Each test first stores a chosen sign or added person
 * through PrefUtils under the app's own keys and launches the activity. It then clicks views and
 * uses TestSupport.waitFor until the main looper has delivered network results. Checks read
 * visible texts, Robolectric shadows of drawables, dialogs, toasts and started activities, and the
 * saved preferences. Connectivity is switched by replacing the shadowed active network; the
 * original is kept from setup so it can be restored.
 */
package com.jalmelio.xingzuo;

import static com.jalmelio.xingzuo.TestSupport.text;
import static com.jalmelio.xingzuo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalmelio.sdk.imageloader.RecyclingImageView;
import com.jalmelio.xingzuo.utils.PrefUtils;
import com.jalmelio.xingzuo.xingzuodecode.WebViewActivity;
import com.jalmelio.xingzuo.xingzuofortune.ui.activity.MainActivity;
import com.jalmelio.xingzuo.xingzuofortune.ui.activity.SplashActivity;
import com.jalmelio.xingzuo.xingzuofortune.ui.adapter.XingZuoFortuneFragmentPagerAdapter;
import com.jalmelio.xingzuo.xingzuofortune.ui.customview.XingZuoFortuneExponentView;
import com.jalmelio.xingzuo.xingzuofortune.ui.customview.XingZuoFortuneFirstNameLayout;
import com.jalmelio.xingzuo.xingzuofortune.ui.customview.XingZuoMessageDialog;
import com.jalmelio.xingzuo.xingzuofortune.ui.customview.XingZuoSelectDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stub.BackendStub;

/** The app's jobs, from MainActivity as a user runs them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XingZuoAppTest {
    /**
     * Tab titles shown when no fortune data is loaded; loaded pages carry longer titles, which
     * loaded() tests for.
     */
    private static final List<String> PLACEHOLDER_TABS = Arrays.asList("今日", "明日", "本周", "本月");

    private BackendStub backend;
    /**
     * The active network at start, kept so setOnline(true) can put the same object back.
     */
    private NetworkInfo network;

    @Before
    public void startBackend() throws Exception {
        backend = TestSupport.startBackend();
        network = connectivity().getActiveNetworkInfo();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * A null sign leaves the preferences untouched, as on a first launch; otherwise the sign's
     * name and index are stored before the activity is built.
     */
    private static MainActivity launch(String sign, int index) {
        if (sign != null) {
            PrefUtils.putString("selected_xingzuo_name_key", sign);
            PrefUtils.putInt("selected_xingzuo_number_id", index);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Stores an added person under the same keys the add dialog writes, as secondIconAddsAPerson
     * checks.
     */
    private static void savePerson(String name, String sign, int index) {
        PrefUtils.putString("add_xingzuo_messge_input_name_key", name);
        PrefUtils.putString("add_xingzuo_name_key", sign);
        PrefUtils.putInt("add_xingzuo_number_id", index);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void setOnline(boolean online) {
        // A null active network makes NetworkUtils.isNetworkAvailable return false, so the app
        // sees itself offline.
        shadowOf(connectivity()).setActiveNetworkInfo(online ? network : null);
    }

    private static List<String> tabTitles(MainActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.xingzuo_fortune_table_layout);
        String[] titles = new String[tabs.getTabCount()];
        for (int i = 0; i < titles.length; i++) {
            // String.valueOf turns a null tab text into "null" instead of throwing.
            titles[i] = String.valueOf(tabs.getTabAt(i).getText());
        }
        return Arrays.asList(titles);
    }

    /** The text of the pages the pager has laid out. */
    private static String pager(MainActivity activity) {
        ViewGroup pager = activity.findViewById(R.id.xingzuo_fortune_viewpager);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages with zero width are not laid out yet and are left out of the text.
            text.append(pager.getChildAt(i).getWidth() > 0 ? text(pager.getChildAt(i)) : "");
        }
        return text.toString();
    }

    private static XingZuoFortuneFragmentPagerAdapter adapter(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.xingzuo_fortune_viewpager);
        return (XingZuoFortuneFragmentPagerAdapter) pager.getAdapter();
    }

    private static boolean loaded(MainActivity activity) {
        // Loaded data gives titles such as 今日运势 while placeholders use the short 今日, so the first
        // title tells the two states apart.
        return tabTitles(activity).get(0).equals("今日运势");
    }

    private static View visibleNoNetworkLayout(MainActivity activity) {
        ViewGroup pager = activity.findViewById(R.id.xingzuo_fortune_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View noNetwork = pager.getChildAt(i).findViewById(R.id.xingzuo_fortune_no_network_layout);
            // Returns the first laid-out page whose no-network view is visible, or null when every
            // laid-out page has content.
            if (pager.getChildAt(i).getWidth() > 0 && noNetwork.getVisibility() == View.VISIBLE) {
                return noNetwork;
            }
        }
        return null;
    }

    private static int resId(ImageView view) {
        // Robolectric records the resource id a drawable was created from, which identifies the
        // image shown.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static Dialog latestDialog() {
        // Idling first runs any pending main-thread work, so a dialog opened by the last click is
        // registered.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static RecyclerView articles(MainActivity activity) {
        return activity.findViewById(R.id.xingzuo_decode_recycler_view);
    }

    @Test
    public void firstLaunchShowsSplashOverTheSignSelectScreen() throws Exception {
        MainActivity activity = launch(null, 0);
        Intent[] started = new Intent[1];
        // The splash starts asynchronously, so the test polls for the next started intent and
        // keeps it in an array the lambda may write.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(SplashActivity.class.getName(), started[0].getComponent().getClassName());
        // Robolectric does not run a started activity by itself, so the splash is built here from
        // its intent.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, started[0]).setup().get();
        assertFalse(splash.isFinishing());
        // Three seconds of looper time cover SplashActivity's 2000 ms delay before finish().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());

        assertNotNull(activity.findViewById(R.id.homepage_xingzuo_select));
        assertNull(activity.findViewById(R.id.xingzuo_fortune_layout));
    }

    @Test
    public void choosingASignSavesItAndShowsItsContent() throws Exception {
        MainActivity activity = launch(null, 0);
        // a click on none of the signs (its contract: "" and -1) keeps the select screen
        View select = activity.findViewById(R.id.homepage_xingzuo_select);
        ((View.OnClickListener) select).onClick(select);
        assertNotNull(activity.findViewById(R.id.homepage_xingzuo_select));
        assertEquals("", PrefUtils.getString("selected_xingzuo_name_key"));

        // One sign button does it all: the name and index are saved, the select screen is removed,
        // and the sign images and the pager follow.
        activity.findViewById(R.id.shizi).performClick();

        assertEquals("leo", PrefUtils.getString("selected_xingzuo_name_key"));
        assertEquals(4, PrefUtils.getInt("selected_xingzuo_number_id"));
        assertNull(activity.findViewById(R.id.homepage_xingzuo_select));
        assertEquals(R.mipmap.leo, resId(activity.findViewById(R.id.xingzuo_sign)));
        assertEquals(R.mipmap.leo_name, resId(activity.findViewById(R.id.xingzuo_name)));
        // The pager text arrives only after the horoscope request completes off the main thread
        // and posts back.
        waitFor(() -> pager(activity).contains("狮子座今天整体运势"));
    }

    @Test
    public void savedSignShowsContentDirectly() throws Exception {
        // With a sign already saved, the content appears with no selection step.
        MainActivity activity = launch("virgo", 5);
        assertNull(activity.findViewById(R.id.homepage_xingzuo_select));
        assertEquals(R.mipmap.virgo, resId(activity.findViewById(R.id.xingzuo_sign)));
        waitFor(() -> pager(activity).contains("处女座今天整体运势"));
    }

    @Test
    public void pagerShowsOneTabPerEntryWithItsTexts() throws Exception {
        MainActivity activity = launch("aries", 0);
        waitFor(() -> pager(activity).contains("白羊座今天整体运势平稳。"));
        assertEquals(Arrays.asList("今日运势", "明日运势", "本周运势", "本月运势"), tabTitles(activity));
        // the four HTML texts without their markup, then lucky colour, number and matching sign
        assertTrue(pager(activity).contains("白羊座今天整体运势平稳。爱情：白羊座的今天感情上扬。事业：今天工作起伏。"
                + "财运：今天财运顺利。红色1狮子座"));
        // Loaded content leaves every laid-out page without the no-network view.
        assertNull(visibleNoNetworkLayout(activity));
    }

    private static void assertPlaceholderPages(MainActivity activity) throws Exception {
        // The no-network view appears only once the failed or empty load has been handled, so it
        // is awaited before the tabs are read.
        waitFor(() -> visibleNoNetworkLayout(activity) != null);
        assertEquals(PLACEHOLDER_TABS, tabTitles(activity));
    }

    @Test
    public void pagerFallsBackToPlaceholderPages() throws Exception {
        MainActivity activity = launch("aries", 0);
        XingZuoFortuneFragmentPagerAdapter adapter = adapter(activity);
        waitFor(() -> pager(activity).contains("白羊座"));
        // An empty sign is the first way to the placeholders, then being offline, then a stopped
        // backend; a good load comes before each.
        adapter.loadHoroscope("");
        assertPlaceholderPages(activity);

        adapter.loadHoroscope("aries");
        // Real data is restored before each next case, so waiting for placeholders cannot pass on
        // the previous state.
        waitFor(() -> loaded(activity));
        setOnline(false);
        adapter.loadHoroscope("aries");
        assertPlaceholderPages(activity);

        setOnline(true);
        adapter.loadHoroscope("aries");
        waitFor(() -> loaded(activity));
        // With the backend gone the request itself fails, the third way to reach the placeholders.
        backend.stop();
        adapter.loadHoroscope("aries");
        assertPlaceholderPages(activity);
    }

    @Test
    public void tappingNoNetworkReloadsFortuneAndArticles() throws Exception {
        setOnline(false);
        MainActivity activity = launch("gemini", 2);
        waitFor(() -> visibleNoNetworkLayout(activity) != null);
        // Being offline at launch also hides the article section.
        assertEquals(View.GONE, activity.findViewById(R.id.xingzuo_decode_layout).getVisibility());

        setOnline(true);
        // One tap must bring back both the fortune pages and the article section.
        visibleNoNetworkLayout(activity).performClick();
        waitFor(() -> pager(activity).contains("双子座今天整体运势"));
        waitFor(() -> activity.findViewById(R.id.xingzuo_decode_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void firstIconOpensTheSignPickerAndAPickReloads() throws Exception {
        MainActivity activity = launch("aries", 0);
        waitFor(() -> pager(activity).contains("白羊座"));
        activity.findViewById(R.id.xingzuo_fortune_first_name_layout).performClick();
        Dialog picker = latestDialog();
        assertTrue(picker instanceof XingZuoSelectDialog && picker.isShowing());

        // One pick closes the picker, saves the new sign and index, swaps the sign image and
        // reloads the pager.
        picker.findViewById(R.id.tianxie).performClick();
        assertFalse(picker.isShowing());
        assertEquals("scorpio", PrefUtils.getString("selected_xingzuo_name_key"));
        assertEquals(7, PrefUtils.getInt("selected_xingzuo_number_id"));
        assertEquals(R.mipmap.scorpio, resId(activity.findViewById(R.id.xingzuo_sign)));
        waitFor(() -> pager(activity).contains("天蝎座今天整体运势"));

        // tapping the dialog's background closes it
        activity.findViewById(R.id.xingzuo_fortune_first_name_layout).performClick();
        Dialog again = latestDialog();
        // The picker reuses the select layout, whose root carries the id homepage_xingzuo_select.
        again.findViewById(R.id.homepage_xingzuo_select).performClick();
        assertFalse(again.isShowing());
    }

    @Test
    public void secondIconAddsAPerson() throws Exception {
        MainActivity activity = launch("aries", 0);
        activity.findViewById(R.id.xingzuo_fortune_second_name_layout).performClick();
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof XingZuoMessageDialog);
        // With no saved person, the dialog's action reads 添加.
        assertEquals("添加", text(dialog.findViewById(R.id.message_tv)));

        dialog.findViewById(R.id.message_tv).performClick();
        // Saving with an empty name only shows a toast and keeps the dialog open.
        assertEquals("请输入名字", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.xingzuo_name_img).performClick();
        // The sign image inside the add dialog opens a nested picker; latestDialog returns that
        // picker, not the add dialog.
        latestDialog().findViewById(R.id.jinniu).performClick();
        assertEquals(R.mipmap.taurus_name, resId(dialog.findViewById(R.id.xingzuo_name_img)));
        ((EditText) dialog.findViewById(R.id.input_name)).setText("小明");
        // The relation is saved as the clicked view's id, as the assertion on
        // add_xingzuo_messge_selected_relation_key shows.
        dialog.findViewById(R.id.add_xingzuo_relation_friend).performClick();
        dialog.findViewById(R.id.message_tv).performClick();

        assertFalse(dialog.isShowing());
        assertEquals("小明", PrefUtils.getString("add_xingzuo_messge_input_name_key"));
        assertEquals("taurus", PrefUtils.getString("add_xingzuo_name_key"));
        assertEquals(1, PrefUtils.getInt("add_xingzuo_number_id"));
        assertEquals(R.id.add_xingzuo_relation_friend, PrefUtils.getInt("add_xingzuo_messge_selected_relation_key"));
        assertEquals(R.mipmap.heart, resId(activity.findViewById(R.id.second_sign_img)));
    }

    @Test
    public void tappingTheCompactIconSwitchesPerson() throws Exception {
        savePerson("小明", "taurus", 1);
        MainActivity activity = launch("aries", 0);
        waitFor(() -> pager(activity).contains("白羊座"));
        View name = activity.findViewById(R.id.xingzuo_fortune_second_name_tv);
        XingZuoFortuneFirstNameLayout first = activity.findViewById(R.id.xingzuo_fortune_first_name_layout);

        // With a person saved, the second icon switches to that person: the name label appears,
        // the first icon turns compact and the pager reloads for taurus.
        activity.findViewById(R.id.xingzuo_fortune_second_name_layout).performClick();
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("小明", text(name));
        assertTrue(first.compact);
        assertEquals(R.mipmap.me, resId(activity.findViewById(R.id.xingzuo_name)));
        waitFor(() -> pager(activity).contains("金牛座今天整体运势"));

        // Tapping the compact first icon switches back to the user's own sign and hides the name
        // label.
        first.performClick();
        assertFalse(first.compact);
        assertEquals(View.GONE, name.getVisibility());
        assertEquals(R.mipmap.aries_name, resId(activity.findViewById(R.id.xingzuo_name)));
        waitFor(() -> pager(activity).contains("白羊座今天整体运势"));
    }

    @Test
    public void editingThePersonKeepsTheSignAndReloads() throws Exception {
        savePerson("小明", "cancer", 3);
        MainActivity activity = launch("aries", 0);
        View second = activity.findViewById(R.id.xingzuo_fortune_second_name_layout);
        // The first tap switches to the saved person; only the second opens the edit dialog.
        second.performClick();
        waitFor(() -> pager(activity).contains("巨蟹座"));
        second.performClick();

        Dialog dialog = latestDialog();
        // A saved person puts the dialog in edit mode, prefilled with the name and the sign image.
        assertEquals("修改", text(dialog.findViewById(R.id.message_tv)));
        EditText input = dialog.findViewById(R.id.input_name);
        assertEquals("小明", input.getText().toString());
        assertEquals(R.mipmap.cancer_name, resId(dialog.findViewById(R.id.xingzuo_name_img)));
        // another sign in the pager, so that only the save's reload brings 巨蟹座 back
        adapter(activity).loadHoroscope("aries");
        waitFor(() -> pager(activity).contains("白羊座今天整体运势"));
        input.setText("小红");
        // Saving the new name keeps cancer and index 3 and triggers the reload checked last.
        dialog.findViewById(R.id.message_tv).performClick();

        assertFalse(dialog.isShowing());
        assertEquals("小红", PrefUtils.getString("add_xingzuo_messge_input_name_key"));
        assertEquals("cancer", PrefUtils.getString("add_xingzuo_name_key"));
        assertEquals(3, PrefUtils.getInt("add_xingzuo_number_id"));
        waitFor(() -> pager(activity).contains("巨蟹座今天整体运势"));
    }

    @Test
    public void articlesShowSummaryOrTitleAndRoundedImages() throws Exception {
        MainActivity activity = launch("aries", 0);
        RecyclerView list = articles(activity);
        // The first page of articles holds three items.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.xingzuo_decode_layout).getVisibility());
        assertEquals("十二星座的性格特点", text(list.getChildAt(0)));
        assertNotNull(list.getChildAt(0).findViewById(R.id.item_single_img_view));
        // no summary: the title, and no image view
        assertEquals("白羊座的一周", text(list.getChildAt(1)));
        assertNull(list.getChildAt(1).findViewById(R.id.item_single_img_view));

        RecyclingImageView image = list.getChildAt(0).findViewById(R.id.item_single_img_view);
        // The wait ends when the view reports its image loaded; a transparent corner pixel then
        // shows that rounding was applied.
        waitFor(image::getIsLoad);
        Bitmap shown = TestSupport.bitmap(image);
        assertEquals(0, shown.getPixel(0, 0) >>> 24);
        assertEquals(0xff2874a6, shown.getPixel(shown.getWidth() / 2, 2));
    }

    @Test
    public void scrollingToTheBottomLoadsMoreUntilNoneAreLeft() throws Exception {
        MainActivity activity = launch("aries", 0);
        RecyclerView list = articles(activity);
        NestedScrollView scroll = activity.findViewById(R.id.xingzuo_scrollview);
        // Expected counts: 3 at first, then 6 and 7 after each load-more, the last page holding
        // one article.
        int[] expected = {3, 6, 7};
        for (int i = 0; i < expected.length; i++) {
            int count = expected[i];
            waitFor(() -> list.getAdapter().getItemCount() == count);
            // Starting from the top makes the jump to the bottom a real scroll change each round.
            scroll.scrollTo(0, 0);
            // The content must be taller than the viewport, or there is no bottom to scroll to.
            waitFor(() -> scroll.getChildAt(0).getMeasuredHeight() > scroll.getMeasuredHeight());
            // The bottom position is the content height minus the viewport height.
            scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        }
        // Once the list is exhausted, a further scroll only shows a toast, and the count stays at
        // 7.
        waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, list.getAdapter().getItemCount());
    }

    @Test
    public void tappingAnArticleOpensItsPage() throws Exception {
        MainActivity activity = launch("aries", 0);
        RecyclerView list = articles(activity);
        waitFor(() -> list.getChildCount() == 3);
        // Drops any earlier started intents, so the next one read belongs to the tap.
        shadowOf(activity).clearNextStartedActivities();
        // The second article opens its link in WebViewActivity, passed under the extra skip_url.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        String link = ApiConfig.baseUrl + "page/102";
        assertEquals(link, intent.getStringExtra("skip_url"));

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.news_feed_webview);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // the host's part: the page as loaded, then a link followed in it
        shadowOf(web).pushEntryToHistory(link);
        shadowOf(web).pushEntryToHistory(ApiConfig.baseUrl + "page/103");
        // With a history entry to return to, back goes back inside the WebView and the key counts
        // as handled.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        boolean[] cancelled = {false};
        // Any SSL error is answered by cancelling the load, which this handler records.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void exponentLightsZhysBarsOfFive() {
        Context context = RuntimeEnvironment.getApplication();
        XingZuoFortuneExponentView view = new XingZuoFortuneExponentView(context);
        // The view is laid out at 31x13 so it can draw without a parent; bar i is sampled at x =
        // 7i + 1, y = 6.
        view.layout(0, 0, 31, 13);
        int white = 0xffffffff;
        // Pairs of exponent and lit bars: 0 lights none, 3 lights 3, and 7 is capped at the five
        // bars.
        int[][] cases = {{0, 0}, {3, 3}, {7, 5}};
        for (int[] c : cases) {
            view.setExponent(c[0]);
            Bitmap bitmap = Bitmap.createBitmap(31, 13, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            for (int bar = 0; bar < 5; bar++) {
                // A lit bar is pure white at its sample point; an unlit one is not.
                assertEquals("exponent " + c[0] + " bar " + bar, bar < c[1], bitmap.getPixel(bar * 7 + 1, 6) == white);
            }
        }
    }
}
