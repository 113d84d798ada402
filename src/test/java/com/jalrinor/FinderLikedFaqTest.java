/*
 * Robolectric tests of DEAL FINDER, DEALS I'VE LIKED and FAQ, each reached through MainActivity's
 * drawer. Grids are read through their adapters as listing ids, and each load is awaited by
 * polling until the latest dialog, the loading one, is no longer showing. Tests write the finder's
 * sort and refine preferences directly, then check which ids come back and in what order. They
 * also check that paging stops at the last page and that a filter screen's SEARCH reloads the
 * finder.
 */
package com.jalrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jalrinor.activity.DealCheckFilterSherlockActivity;
import com.jalrinor.activity.DealFinderFilterSherlockActivity;
import com.jalrinor.activity.DealLikedDetailsSherlockActvity;
import com.jalrinor.activity.MainActivity;
import com.jalrinor.fragment.FAQ;
import com.jalrinor.pojo.DealCheckPojo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** DEAL FINDER, DEALS I'VE LIKED and FAQ, opened from MainActivity's drawer. */
@RunWith(RobolectricTestRunner.class)
public class FinderLikedFaqTest extends AppTestSupport {

	private static List<Integer> ids(GridView grid) {
		List<Integer> ids = new ArrayList<Integer>();
		// Each adapter item is cast to DealCheckPojo, so the grid must hold deals.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			ids.add(((DealCheckPojo) grid.getAdapter().getItem(i)).getId());
		return ids;
	}

	/** Waits until the screens' "Loading deals..." dialog has gone: every page asked has answered. */
	private static void waitLoaded() {
		waitFor("the deals", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static void search(MainActivity main, String name) {
		((EditText) main.findViewById(R.id.edtSearchName)).setText(name);
		main.findViewById(R.id.btnFind).performClick();
		waitLoaded();
	}

	/** Opens the screen's filter from the action bar, which must be the given screen, and taps its SEARCH. */
	private static void searchOnFilterScreen(MainActivity main, Class<? extends Activity> screen) {
		shadowOf(main).clickMenuItem(R.id.action_filter);
		Intent filter = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), filter.getComponent().getClassName());
		// After SEARCH the static isSearchBtnClicked is set back to false, so the flag does not
		// reach other tests.
		Robolectric.buildActivity(screen, filter).setup().get().findViewById(R.id.btnSearch).performClick();
		ReflectionHelpers.setStaticField(screen, "isSearchBtnClicked", false);
	}

	private static GridView openFinder(MainActivity main) {
		// For a logged-in user, position 3 is DEAL FINDER; without a login the same position opens
		// FAQ.
		tapDrawer(main, 3);
		waitLoaded();
		return (GridView) main.findViewById(R.id.finder_grid);
	}

	@Test
	public void searchFindsTheTypedNameInTheStoredSortOrder() {
		loggedInAs("alice");
		// With the stored sort value "high", a search for "nike" returns its four matches in the
		// order 8, 1, 2, 11.
		JalriNorApplication.getSharedPreferenceEditor("deal_finder_sort_key", 0).putString("deal_finder_sort_val", "high").commit();
		MainActivity main = startMain();
		GridView grid = openFinder(main);
		search(main, "nike");
		assertEquals(List.of(8, 1, 2, 11), ids(grid));
	}

	@Test
	public void likedDealIsListedAndOpensItsDetails() {
		loggedInAs("alice");
		MainActivity main = startMain();
		waitFor("a deal card", () -> ((TextView) main.findViewById(R.id.txtProductName)).getText().length() > 0);
		main.findViewById(R.id.imgLike).performClick();
		later();
		waitFor("the like", () -> server.votes("alice").containsValue(1));
		// The liked listing's id is taken from the server's record, the only vote alice has.
		int liked = server.votes("alice").keySet().iterator().next();

		tapDrawer(main, 1);
		waitLoaded();
		GridView grid = (GridView) main.findViewById(R.id.liked_grid);
		assertEquals(List.of(liked), ids(grid));
		// A null view is enough for the grid's item click, which opens details for the deal at
		// position 0.
		grid.performItemClick(null, 0, 0);
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(DealLikedDetailsSherlockActvity.class.getName(), details.getComponent().getClassName());
		DealLikedDetailsSherlockActvity screen = Robolectric.buildActivity(DealLikedDetailsSherlockActvity.class, details).setup().get();
		assertEquals(((DealCheckPojo) grid.getAdapter().getItem(0)).getTitle(),
				((TextView) screen.findViewById(R.id.txtProductName)).getText().toString());
	}

	@Test
	public void faqShowsItsText() {
		MainActivity main = startMain();
		tapDrawer(main, 3);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FAQ);
		assertEquals(main.getString(R.string.faq_text), ((TextView) main.findViewById(R.id.txtFaq)).getText().toString());
	}

	@Test
	public void emptyNameFindsEveryDealPageByPageAndStopsAtTheLastPage() {
		loggedInAs("alice");
		MainActivity main = startMain();
		GridView grid = openFinder(main);
		for (int i = 0; i < 4; i++) {
			// Selecting the last item asks for the next page; four rounds bring the grid to all 14
			// deals.
			grid.setSelection(grid.getAdapter().getCount() - 1);
			waitLoaded();
		}
		assertEquals(14, grid.getAdapter().getCount());
		// Each page request shows a loading dialog, so the count of shown dialogs counts requests;
		// moving to the top and back to 13 must not add one.
		int asked = ShadowDialog.getShownDialogs().size();
		grid.setSelection(0);
		idle();
		grid.setSelection(13);
		idle();
		assertEquals("no page asked past the last", asked, ShadowDialog.getShownDialogs().size());

		search(main, "no such sneaker");
		// A name that matches nothing leaves the grid empty.
		assertEquals(0, grid.getAdapter().getCount());
	}

	@Test
	public void filterScreensSearchReloadsWithTheStoredFilters() {
		loggedInAs("alice");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		GridView grid = openFinder(main);
		// The filters are stored after the finder has opened, so only the reload triggered by the
		// filter screen's SEARCH can apply them.
		JalriNorApplication.getSharedPreferenceEditor("deal_finder_refine_home", 0).putString("deal_category_id", "[2, 3]")
				.putString("deal_finder_shoes_id", "[7, 9]").putString("deal_finder_event_type_home", "Pre-Owned").commit();

		searchOnFilterScreen(main, DealFinderFilterSherlockActivity.class);
		// Pausing and resuming MainActivity mirrors returning from the filter screen, which makes
		// the finder reload with the filters, giving 5 and 9.
		controller.pause().resume();
		waitLoaded();
		assertEquals(List.of(5, 9), ids(grid));
	}

	@Test
	public void finderOpenedAfterADealCheckSearchShowsItsFirstPageOnce() {
		loggedInAs("alice");
		MainActivity main = startMain();
		searchOnFilterScreen(main, DealCheckFilterSherlockActivity.class);
		// The first page, ids 1 to 10, appears exactly once, with nothing repeated after the DEAL
		// CHECK search.
		assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), ids(openFinder(main)));
	}
}
