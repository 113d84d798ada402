/*
 * Robolectric tests of the refine screens reached from DEAL CHECK and POPULAR DEALS, the searches
 * they lead to, and the POPULAR DEALS grid's paging and refresh. Screens are walked by hand.
 * Opening a screen pauses the one below and builds whatever activity was started; Back or SEARCH
 * returns and resumes the screen underneath. Refine rows are read through the
 * ExpandableListAdapter, and a row counts as ticked when its right-hand drawable is set. The grid
 * is checked through Constants.popArray, whose ids must follow MOST_LIKED, and static search flags
 * are reset after each test because they outlive the activities.
 */
package com.jalrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrinor.activity.DealCheckFilterSherlockActivity;
import com.jalrinor.activity.DealCheckRefineCategoryActivity;
import com.jalrinor.activity.DealPopularFilterSherlockActivity;
import com.jalrinor.activity.MainActivity;
import com.jalrinor.activity.PopularSherlockActvity;
import com.jalrinor.fragment.DealCheckFragment;
import com.jalrinor.fragment.DealFinderFragment;
import com.jalrinor.fragment.PopularDealFragment;
import com.jalrinor.pojo.DealCheckPojo;
import com.jalrinor.utils.Constants;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The filter screens of DEAL CHECK and POPULAR DEALS, and the popular grid, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FilterAndPopularTest extends AppTestSupport {

	/**
	 * All 14 listing ids, most liked first. The grid holds a prefix of this list: ten entries
	 * after the first two pages of five, and all 14 after the third page adds the last four.
	 */
	private static final List<Integer> MOST_LIKED = Arrays.asList(5, 10, 3, 9, 8, 2, 14, 1, 13, 4, 6, 11, 7, 12);
	/**
	 * Kept as a controller so tests can pause and resume MainActivity around the filter screens.
	 */
	private ActivityController<MainActivity> main;
	private ActivityController<? extends Activity> filter;

	@After
	public void resetSearchFlags() throws Exception {
		// These flags are static, so without this reset one test's search state would leak into
		// the next.
		DealCheckFragment.isSearch = false;
		DealFinderFragment.isSearch = false;
		PopularDealFragment.isSearch = false;
		for (Class<?> c : Arrays.asList(DealCheckFilterSherlockActivity.class, DealPopularFilterSherlockActivity.class)) {
			// isSearchBtnClicked is reached by reflection and made accessible; setBoolean(null,
			// ...) works because the field is static.
			java.lang.reflect.Field f = c.getDeclaredField("isSearchBtnClicked");
			f.setAccessible(true);
			f.setBoolean(null, false);
		}
	}

	/** MainActivity logged in as alice, on the drawer entry given (DEAL CHECK or POPULAR DEALS). */
	private void startOn(int drawerPosition) {
		loggedInAs("alice");
		main = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		// Position 0 (DEAL CHECK) waits for a card; any positive position waits for a grid of ten,
		// which fits POPULAR DEALS at position 2.
		if (drawerPosition > 0) {
			tapDrawer(main.get(), drawerPosition);
			waitFor("the grid", () -> Constants.popArray.size() == 10);
		} else {
			waitFor("the first card", () -> card().length() > 0);
		}
	}

	private void openFilter() {
		shadowOf(main.get()).clickMenuItem(R.id.action_filter);
		// MainActivity is paused as Android would pause it under the new screen; back() and
		// search() resume the screens underneath.
		main.pause();
		filter = start(main.get());
	}

	private ActivityController<? extends Activity> start(Activity from) {
		// Builds the class named in the last started intent, using that intent; an unknown class
		// name fails the test as an AssertionError.
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens a refine screen from the filter screen; Back on it returns there. */
	private Activity refine(int layoutId) {
		filter.get().findViewById(layoutId).performClick();
		filter.pause();
		return start(filter.get()).get();
	}

	private void back(Activity screen) {
		screen.onBackPressed();
		filter.resume();
	}

	private void search() {
		filter.get().findViewById(R.id.btnSearch).performClick();
		main.resume();
	}

	/** The refine screen's list once the stand-in's choices are in it. */
	private static ExpandableListView list(Activity screen) {
		// The choices come from the server, so the adapter is waited for before the list is used.
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.listViewRefineOptions);
		waitFor("the choices", () -> list.getExpandableListAdapter() != null);
		return list;
	}

	/** Every row of a refine list, groups then their children, with its position in the list. */
	private static Map<View, Integer> rowViews(ExpandableListView list) {
		// LinkedHashMap keeps the rows in group-then-child order. The values are flat list
		// positions, which performItemClick needs.
		Map<View, Integer> rows = new LinkedHashMap<View, Integer>();
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			rows.put(a.getGroupView(g, true, null, list), list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)));
			for (int c = 0; c < a.getChildrenCount(g); c++)
				rows.put(a.getChildView(g, c, false, null, list), list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)));
		}
		return rows;
	}

	/** The rows' names, "name ✓" when ticked. */
	private static List<String> rows(ExpandableListView list) {
		return rowViews(list).keySet().stream().map(FilterAndPopularTest::label).collect(Collectors.toList());
	}

	private static String label(View row) {
		TextView text = (TextView) row.findViewById(R.id.txtRefineOption);
		// Index 2 of getCompoundDrawables is the right drawable, used as the tick mark.
		return text.getText() + (text.getCompoundDrawables()[2] != null ? " ✓" : "");
	}

	private static void tap(Activity screen, String name) {
		ExpandableListView list = list(screen);
		// Clicks every row whose full label matches. A ticked row reads "name ✓" and is not
		// matched by its bare name, and a name that matches nothing clicks nothing.
		for (Map.Entry<View, Integer> row : rowViews(list).entrySet()) {
			if (label(row.getKey()).equals(name))
				list.performItemClick(row.getKey(), row.getValue(), 0);
		}
	}

	/** Taps "All", which ticks every row. */
	private static void tapAll(Activity screen) {
		ExpandableListView list = list(screen);
		// Position 0 of the list's flat adapter is taken as the "All" row, and its text view is
		// clicked directly rather than through performItemClick.
		list.getAdapter().getView(0, null, list).findViewById(R.id.txtRefineOption).performClick();
		for (String row : rows(list))
			assertTrue(row, row.endsWith(" ✓"));
	}

	private String label(int id) {
		return ((TextView) filter.get().findViewById(id)).getText().toString();
	}

	private CharSequence card() {
		return ((TextView) main.get().findViewById(R.id.txtProductName)).getText();
	}

	/** Searches from the filter screen and waits for the deal-check card that follows. */
	private String searchForCard() {
		((TextView) main.get().findViewById(R.id.txtProductName)).setText("");
		search();
		waitFor("the next card", () -> card().length() > 0);
		return card().toString();
	}

	private static List<Integer> grid() {
		return Constants.popArray.stream().map(item -> item.nid).collect(Collectors.toList());
	}

	/** Shows the second-to-last deal of the second page: the third, last page follows. */
	private void scroll() {
		// Building the view at position 8, the second-to-last of ten, triggers the request for the
		// third page.
		GridView grid = (GridView) main.get().findViewById(R.id.pull_refresh_grid);
		grid.getAdapter().getView(8, null, grid);
		waitFor("the third page", () -> Constants.popArray.size() == 14);
	}

	private static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Gives "title: message" for the latest alert, or null if none has been shown.
		return dialog == null ? null : shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
	}

	@Test
	public void filterScreensListTheStandInsChoices() {
		startOn(0);
		openFilter();
		Activity category = refine(R.id.layoutCategory);
		// Rows come in group-then-child order: each brand is followed by its lines, for example
		// Nike, then Air Max and Air Force 1.
		assertEquals(Arrays.asList("Nike", "Air Max", "Air Force 1", "Adidas", "Yeezy", "Ultraboost", "Jordan", "Retro",
				"New Balance", "990", "Vans"), rows(list(category)));
		tapAll(category);
		back(category);
		// With every row ticked, the filter screen sums the category choice up as "All".
		assertEquals("All", label(R.id.txtSelectedCategory));

		Activity size = refine(R.id.layoutSize);
		assertEquals(Arrays.asList("7", "7.5", "8", "8.5", "9", "9.5", "10", "10.5", "11", "12"), rows(list(size)));
		tapAll(size);
		back(size);
		assertEquals("All", label(R.id.txtSelectedSize));

		Activity condition = refine(R.id.layoutCondition);
		condition.findViewById(R.id.txtReleaseStatusPreOwned).performClick();
		back(condition);
		// Only the Pre-owned condition narrows this search, and the first card found is the Yeezy
		// Zebra.
		assertEquals("Pre-owned", label(R.id.txtSelectedCondition));
		assertEquals("Adidas Yeezy Boost 350 V2 Zebra", searchForCard());
	}

	@Test
	public void searchShowsADealOfTheChosenCategory() {
		startOn(0);
		openFilter();
		Activity category = refine(R.id.layoutCategory);
		tap(category, "Jordan");
		back(category);
		// Tapping the Jordan group ticks its child Retro too, so the summary names both.
		assertEquals("Jordan, Retro", label(R.id.txtSelectedCategory));
		assertEquals("Air Jordan 1 Retro High Chicago", searchForCard());
	}

	@Test
	public void clearAllEmptiesTheChoice() {
		startOn(0);
		openFilter();
		Activity category = refine(R.id.layoutCategory);
		tap(category, "Vans");
		back(category);
		Activity condition = refine(R.id.layoutCondition);
		condition.findViewById(R.id.txtReleaseStatusBrandNew).performClick();
		back(condition);
		assertEquals("Vans", label(R.id.txtSelectedCategory));

		// Clear all empties every summary, and the next search shows the first unfiltered card
		// again.
		shadowOf(filter.get()).clickMenuItem(R.id.action_cleal_all);
		assertEquals("", label(R.id.txtSelectedCategory) + label(R.id.txtSelectedCondition));
		assertEquals("Nike Air Max 90 Infrared", searchForCard());
	}

	/** A saved choice that the server no longer lists is dropped on reopening; Back keeps the rest. */
	@Test
	public void savedChoiceNoLongerListedIsDropped() {
		// Each stored list holds one id the server lists and one (99) it does not. In these tests
		// Vans has id 5 and size 8 has id 3, ids that follow the rows' 1-based order within their
		// list.
		JalriNorApplication.getSharedPreferenceEditor("deal_check_refine_home", 0).putString("deal_check_types_home", "5,99")
				.putString("deal_check_types_size_home", "99,3").commit();
		startOn(0);
		openFilter();
		Activity category = refine(R.id.layoutCategory);
		assertEquals("Vans ✓", rows(list(category)).get(10));
		back(category);
		assertEquals("Vans", label(R.id.txtSelectedCategory));
		Activity size = refine(R.id.layoutSize);
		// Waits for the choices before Back, so the summary is read after the stored ids have been
		// checked against them.
		list(size);
		back(size);
		assertEquals("8", label(R.id.txtSelectedSize));
	}

	/** Chooses, leaves the filter screen by Back on the first visit, opens it again. */
	private void chooseThenBackOnTheFirstVisit(int drawerPosition) {
		startOn(drawerPosition);
		openFilter();
		Activity category = refine(R.id.layoutCategory);
		tap(category, "Vans");
		back(category);
		Activity size = refine(R.id.layoutSize);
		tap(size, "12");
		back(size);
		// Back leaves the filter screen without a search, and reopening it shows empty summaries.
		filter.get().onBackPressed();
		main.resume();
		openFilter();
		assertEquals("", label(R.id.txtSelectedCategory) + label(R.id.txtSelectedSize));
	}

	@Test
	public void backOnTheFirstVisitDiscardsTheChoice() {
		chooseThenBackOnTheFirstVisit(0);
		assertEquals("Nike Air Max 90 Infrared", searchForCard());

		// Runs again on POPULAR DEALS; startOn builds a fresh MainActivity controller in place of
		// the first one.
		chooseThenBackOnTheFirstVisit(2);
		search();
		waitFor("the popular grid", () -> Constants.popArray.size() > 0);
		// With the choice discarded, the grid is a most-liked prefix of whatever length has
		// loaded.
		assertEquals(MOST_LIKED.subList(0, Constants.popArray.size()), grid());
	}

	@Test
	public void popularDealsShowTheMostLikedFirst() {
		startOn(2);
		// The screen shows the first page's second-to-last deal at once, so the second page follows.
		assertEquals(MOST_LIKED.subList(0, 10), grid());
		// A child count above zero shows the grid was laid out and not only filled.
		assertTrue(((GridView) main.get().findViewById(R.id.pull_refresh_grid)).getChildCount() > 0);
	}

	@Test
	public void scrollingLoadsTheNextPage() {
		startOn(2);
		scroll();
		assertEquals(MOST_LIKED, grid());
	}

	@Test
	public void pullToRefreshReloadsAfterFiveSeconds() {
		startOn(2);
		scroll();
		((PopularDealFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
		// Four seconds in, the grid still holds all 14 entries, so the refresh has not yet
		// reloaded.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(14, Constants.popArray.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After the fifth second the list is refilled from the first page, so it holds fewer than
		// 14 entries in most-liked order.
		waitFor("the first page again", () -> Constants.popArray.size() > 0 && Constants.popArray.size() < 14);
		assertEquals(MOST_LIKED.subList(0, Constants.popArray.size()), grid());
	}

	@Test
	public void popularFilterShowsOnlyTheChosenDeals() {
		startOn(2);
		openFilter();
		Activity category = refine(R.id.layoutCategory);
		tap(category, "Nike");
		back(category);
		Activity condition = refine(R.id.layoutCondition);
		condition.findViewById(R.id.txtReleaseStatusBrandNew).performClick();
		back(condition);
		// The summary lists the names alphabetically rather than in row order, and tapping Nike
		// ticks its two lines as well.
		assertEquals("Air Force 1, Air Max, Nike", label(R.id.txtSelectedCategory));
		search();
		// Brand-new Nike deals in most-liked order: 8, 2 and 1 fall at positions 4, 5 and 7 of
		// MOST_LIKED.
		waitFor("the filtered grid", () -> grid().equals(Arrays.asList(8, 2, 1)));
	}

	@Test
	public void tappingAPopularDealOpensItsDetails() {
		startOn(2);
		GridView grid = (GridView) main.get().findViewById(R.id.pull_refresh_grid);
		// Tapping item 1 opens listing 10, the second entry of MOST_LIKED, and stores 1 in the
		// static arrayPosition.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_image).performClick();
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(PopularSherlockActvity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, PopularSherlockActvity.arrayPosition);
		assertEquals(10, ((DealCheckPojo) next.getSerializableExtra("sampleObject")).getId());
		PopularSherlockActvity details = Robolectric.buildActivity(PopularSherlockActvity.class, next).setup().get();
		assertEquals("Adidas Yeezy Boost 700 Wave Runner",
				((TextView) details.findViewById(R.id.txtProductName)).getText().toString());
	}

	@Test
	public void storedSelectionIsParsedBackIntoTheRequest() {
		startOn(2);
		openFilter();
		Activity size = refine(R.id.layoutSize);
		tap(size, "8");
		tap(size, "10");
		back(size);
		// Sizes 8 and 10 are stored as the list string "[3, 7]", the sizes' 1-based row positions.
		assertEquals("[3, 7]", JalriNorApplication.getSharedPreference("deal_popular_refine_home", 0).getString("shoes_id", ""));
		Activity condition = refine(R.id.layoutCondition);
		condition.findViewById(R.id.txtReleaseStatusPreOwned).performClick();
		back(condition);
		search();
		// Pre-owned deals in size 8 or 10, most liked first.
		waitFor("the filtered grid", () -> grid().equals(Arrays.asList(5, 11, 7)));
	}

	@Test
	public void failedAnswerShowsTheServersMessage() {
		loggedInAs("alice");
		// The server rejects this token, and its message appears under the app's title.
		JalriNorApplication.getSharedPreferenceEditor("twitter_key", 0).putString("access_token", "tok-nobody").commit();
		startMain();
		waitFor("the message", () -> alert() != null);
		assertEquals("Sneaker Deals: Unknown access token, please log in again.", alert());
	}

	/** Leaving a refine screen while its choices load takes the loading message away with it. */
	@Test
	public void leavingWhileChoicesLoadTakesTheProgressAway() throws IOException {
		replaceServer(null, 500);
		assertLeavingTakesTheLoadingAway(Robolectric.buildActivity(DealCheckRefineCategoryActivity.class).setup());
	}

	@Test
	public void plainTextAnswerShowsEmptyResponse() throws IOException {
		replaceServer("Service Unavailable", 0);
		Robolectric.buildActivity(DealCheckRefineCategoryActivity.class).setup();
		// On a refine screen, a plain-text answer gives "Empty response from server.".
		waitFor("the message", () -> "Sneaker Deals: Empty response from server.".equals(alert()));
	}

	@Test
	public void stoppedServerGivesATimeout() {
		startOn(0);
		openFilter();
		// The server stops after the filter screen opens, so the category choices are the first
		// request to fail.
		server.stop();
		Activity category = refine(R.id.layoutCategory);
		waitFor("the timeout", () -> alert() != null);
		assertEquals("Connection timeout: Please try again.", alert());
		// The failed load leaves the static brand list empty.
		assertEquals(0, DealCheckRefineCategoryActivity.listBrandTypes.size());
		back(category);
		// The first alert is kept so the wait below returns only on a new alert raised by the
		// search.
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		search();
		waitFor("the search's timeout", () -> ShadowAlertDialog.getLatestAlertDialog() != first);
		assertEquals("Connection timeout: Please try again.", alert());
	}
}
