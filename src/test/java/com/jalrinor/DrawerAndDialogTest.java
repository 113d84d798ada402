/*
 * Robolectric tests of MainActivity's navigation drawer and of the custom dialogs built by
 * DialogHelper. The drawer tests compare the entries logged out (five, LOGIN last) with those
 * under a stored login (seven, LOGOUT last), and check which fragment fills content_frame.
 * RecordingMain overrides MainActivity's three dialog callbacks to record each tap with its tag,
 * so the dialog test can check that each button reports its own kind and tag.
 */
package com.jalrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import com.jalrinor.activity.MainActivity;
import com.jalrinor.fragment.DealCheckFragment;
import com.jalrinor.fragment.LoginFragment;
import com.jalrinor.utils.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawerAndDialogTest extends AppTestSupport {

	private static ListView drawer(MainActivity main) {
		return (ListView) main.findViewById(R.id.listview_drawer);
	}

	@Test
	public void loggedOutDrawerHasFiveEntriesAndDealScreensLeadToLogin() {
		MainActivity main = startMain();
		ListView list = drawer(main);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("LOGIN", list.getAdapter().getItem(4));
		// The first three entries all need a login, so each one swaps in LoginFragment under the
		// title LOGIN.
		for (int position = 0; position < 3; position++) {
			tapDrawer(main, position);
			assertEquals("LOGIN", main.getSupportActionBar().getTitle().toString());
			assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof LoginFragment);
		}
	}

	@Test
	public void storedLoginGivesSevenEntriesAndDealCheck() {
		loggedInAs("alice");
		MainActivity main = startMain();
		ListView list = drawer(main);
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("LOGOUT", list.getAdapter().getItem(6));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DealCheckFragment);
	}

	/** MainActivity answering DialogHelper's buttons, recording what it was handed. */
	public static class RecordingMain extends MainActivity {
		/**
		 * Kept in tap order, so the test compares the whole sequence at once.
		 */
		final List<String> answers = new ArrayList<String>();

		@Override
		public void onSingleBtnClick(int tag) {
			answers.add("single " + tag);
		}

		@Override
		public void onBtnPositiveClick(int tag) {
			answers.add("positive " + tag);
		}

		@Override
		public void onBtnNegativeClick(int tag) {
			answers.add("negative " + tag);
		}
	}

	@Test
	public void dialogButtonsHandThePressedButtonAndIdentifierToMainActivity() {
		RecordingMain main = Robolectric.buildActivity(RecordingMain.class).setup().get();
		// Lets work queued while MainActivity starts finish before the dialogs are opened.
		idle();

		DialogHelper.showOneButtonDialog(main, "Sneaker Deals", "Saved.", 7);
		Dialog one = ShadowDialog.getLatestDialog();
		// OK closes the one-button dialog and reports onSingleBtnClick with its tag, 7.
		one.findViewById(R.id.activity_custom_dialog_btnok).performClick();
		assertTrue(!one.isShowing());

		// "No" reports onBtnNegativeClick and "Yes" reports onBtnPositiveClick; each press gets
		// its own dialog and tag (103, 104) so the two answers can be told apart.
		DialogHelper.showTwoButtonDialog(main, "Sneaker Deals", "Install?", "No", "Yes", 103);
		Dialog two = ShadowDialog.getLatestDialog();
		two.findViewById(R.id.btnno_purchase).performClick();
		DialogHelper.showTwoButtonDialog(main, "Sneaker Deals", "Install?", "No", "Yes", 104);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnyes_purchase).performClick();

		assertEquals(List.of("single 7", "negative 103", "positive 104"), main.answers);
	}
}
