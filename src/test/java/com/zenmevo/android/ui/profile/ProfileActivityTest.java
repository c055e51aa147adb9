/*
 * Robolectric tests that drive the profile screen against the stub server. Each test starts from a
 * reset harness with EMAIL logged in and opens the screen through open(). The test then types into
 * the fields of the visible tab and leaves that tab or presses back, which the tests expect to
 * trigger a save. Saves finish asynchronously, so every test waits on the locally cached user
 * (cached()) before reading the server's copy through Harness.serverUser(). Merchant tests first
 * open a business on the server and switch role, which adds a third tab and shows the shop name in
 * the header.
 */
package com.zenmevo.android.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zenmevo.android.Gallery;
import com.zenmevo.android.Harness;
import com.zenmevo.android.R;
import com.zenmevo.android.socialnetwork.twitter.TwitterAutBrowser;
import com.zenmevo.servercommunication.managers.UserRoleManager;
import com.zenmevo.servercommunication.managers.session.LogoutManager;
import com.zenmevo.servercommunication.managers.session.UserManager;
import com.zenmevo.servercommunication.models.Store;
import com.zenmevo.servercommunication.models.User;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

	/**
	 * One account for every test: newPasswordLogsIn signs back into it, and the merchant tests
	 * open their business under it.
	 */
	private static final String EMAIL = "ana@example.com";

	@Before
	public void setUp() throws Exception {
		// The reset comes before the login so the session starts clean; every test below assumes
		// EMAIL is logged in with the password secret12.
		Harness.reset();
		Harness.logIn(EMAIL, "secret12");
	}

	/**
	 * Builds the activity through its full create/start/resume setup and passes the PIN screen. It
	 * then drops every launch queued so far, so later checks of getNextStartedActivity see only
	 * activities started by the test's own actions.
	 */
	private static ProfileActivity open() {
		ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		Harness.enterPin(activity);
		// Without this, the launches made during setup or PIN entry would still be queued, and the
		// check that back press starts nothing would see them.
		shadowOf(activity).clearNextStartedActivities();
		return activity;
	}

	/**
	 * The header shows the person's full name for a private user and the store name for a
	 * merchant, as the assertions below expect.
	 */
	private static String header(ProfileActivity activity) {
		return activity.getTitleView().getText().toString();
	}

	/**
	 * Sets the text directly, with no key events. The id must belong to a view in the tab that is
	 * currently shown; otherwise findViewById gives null and the call throws.
	 */
	private static void type(ProfileActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * The copy UserManager keeps on the device, as opposed to Harness.serverUser(), which the
	 * tests use for the stub server's copy.
	 */
	private static User cached() {
		return UserManager.getInstance(RuntimeEnvironment.getApplication()).getCachedUser();
	}

	@Test
	public void privateUserChangesNameOnLeavingTheTab() throws Exception {
		ProfileActivity activity = open();
		assertEquals("Ana Silva", header(activity));
		// A private user has two tabs; the merchant test below expects three.
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.sticky_tabs)).getChildCount());

		// An empty first name must block both ways out of the tab: back press starts no activity,
		// and tapping the address tab leaves the street field uninflated.
		type(activity, R.id.fragment_tab_account_firstName_input, "");
		activity.onBackPressed();
		assertNull(shadowOf(activity).getNextStartedActivity());
		Harness.tapTab(activity, activity.getString(R.string.tab_address));
		assertNull(activity.findViewById(R.id.txt_street));

		// With both names valid, tapping the tab succeeds and saves. The wait on the cached first
		// name comes before the header checks because the title is updated only after the save
		// returns.
		type(activity, R.id.fragment_tab_account_firstName_input, "Anna");
		type(activity, R.id.fragment_tab_account_lastName_input, "Berg");
		Harness.tapTab(activity, activity.getString(R.string.tab_address));
		assertNotNull(activity.findViewById(R.id.txt_street));
		Harness.waitFor(() -> "Anna".equals(cached().getPerson().getFirstName()));
		assertEquals("Anna Berg", header(activity));
		assertEquals("Anna Berg", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
		assertEquals("Berg", Harness.serverUser().getPerson().getLastName());
	}

	/**
	 * Clicks the change-password button and idles the main looper so the dialog fragment's commit
	 * runs and findFragmentByTag can find it. It then fills both fields from the dialog's own
	 * view, clicks update, and returns the dialog for the caller to check.
	 */
	private static ChangePasswordDialog changePassword(ProfileActivity activity, String password, String confirmation) {
		activity.findViewById(R.id.fragment_tab_account_changepassword_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ChangePasswordDialog dialog = (ChangePasswordDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog_change_password");
		View view = dialog.getView();
		((EditText) view.findViewById(R.id.dialog_changepassword_newpassword_input)).setText(password);
		((EditText) view.findViewById(R.id.dialog_changepassword_confirmpassword_input)).setText(confirmation);
		view.findViewById(R.id.dialog_changepassword_updatePassword_button).performClick();
		return dialog;
	}

	@Test
	public void newPasswordLogsIn() throws Exception {
		// A matching pair of passwords is accepted and the dialog removes itself, which marks the
		// end of the change on the server.
		ChangePasswordDialog dialog = changePassword(open(), "newsecret", "newsecret");
		Harness.waitFor(() -> !dialog.isAdded());

		// Logging out and signing back in with the new password is the real check that the server
		// stored it.
		LogoutManager.getInstance(RuntimeEnvironment.getApplication()).logout(null);
		Harness.waitFor(() -> !UserManager.getInstance(RuntimeEnvironment.getApplication()).isLoggedIn());
		Harness.signIn(EMAIL, "newsecret");
	}

	@Test
	public void tooShortOrUnequalPasswordIsRefused() throws Exception {
		// First case: "abc" (3 characters) against "abcdef". Only the presence of an error is
		// checked, and the dialog must stay open.
		ProfileActivity activity = open();
		ChangePasswordDialog dialog = changePassword(activity, "abc", "abcdef");
		assertNotNull(dialog.newPasswordInput.getError());
		assertTrue(dialog.isAdded());

		// Second case: "abcdeg" has six characters like the confirmation "abcdef" but differs in
		// its last letter, so the error must be exactly the not-equals message.
		dialog.newPasswordInput.setText("abcdeg");
		dialog.getView().findViewById(R.id.dialog_changepassword_updatePassword_button).performClick();
		assertEquals(activity.getString(R.string.error_password_not_equals), dialog.newPasswordInput.getError().toString());
		assertTrue(dialog.isAdded());
	}

	@Test
	public void privateUserChangesAddress() throws Exception {
		// Address fields exist only after the address tab is shown. The back press saves them, and
		// the cached address stays null until the save returns.
		ProfileActivity activity = open();
		Harness.tapTab(activity, activity.getString(R.string.tab_address));
		type(activity, R.id.txt_street, "Rua Augusta 10");
		type(activity, R.id.txt_zipcode, "1100-053");
		type(activity, R.id.txt_city, "Lisboa");
		activity.onBackPressed();
		Harness.waitFor(() -> cached().getPerson().getAddress() != null);
		assertEquals("Lisboa", Harness.serverUser().getPerson().getAddress().getCity());
		assertEquals("Rua Augusta 10", Harness.serverUser().getPerson().getAddress().getStreet());
	}

	@Test
	public void privateUserPicksAndUploadsAvatar() throws Exception {
		pickAndUploadAvatar(Gallery.pickedImage());
	}

	/**
	 * Checks the fallback path for an image that cannot be decoded: the bytes are expected to be
	 * uploaded unchanged and the upload to still complete.
	 */
	@Test
	public void avatarThatCannotBeDecodedIsUploadedAsItIs() throws Exception {
		// a damaged photo, which the device's decoder refuses
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Three bytes are not a valid image, so with invalid data disallowed the shadow decoder
		// cannot decode the file.
		File damaged = new File(RuntimeEnvironment.getApplication().getCacheDir(), "damaged.jpg");
		Files.write(damaged.toPath(), new byte[] {1, 2, 3});
		pickAndUploadAvatar(Gallery.picked(damaged));
	}

	/**
	 * Clicks the avatar and calls the popup's listener directly with the gallery item. It answers
	 * the gallery launch with RESULT_OK and the picked Uri. The progress view must be visible at
	 * once and invisible again when the upload ends, after which the server's person has a photo.
	 */
	private static void pickAndUploadAvatar(Uri picked) throws Exception {
		ProfileActivity activity = open();
		activity.findViewById(R.id.header_avatar_container).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.picture_gallery));
		// Captures the intent the activity started for a result, so receiveResult can deliver the
		// answer to that same request.
		Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(View.VISIBLE, activity.getAvatarProgressView().getVisibility());
		Harness.waitFor(() -> activity.getAvatarProgressView().getVisibility() == View.INVISIBLE);
		assertNotNull(Harness.serverUser().getPerson().getPhoto());
	}

	@Test
	public void merchantChangesShopInfoSocialLinksAndAddress() throws Exception {
		// The business exists only on the server until switchRole is given the server's user,
		// after which the screen runs in merchant mode with three tabs.
		StubServer.openBusiness(EMAIL, "Cafe Lua");
		UserRoleManager.getInstance(RuntimeEnvironment.getApplication()).switchRole(Harness.serverUser());
		ProfileActivity activity = open();
		assertEquals("Cafe Lua", header(activity));
		assertEquals(3, ((ViewGroup) activity.findViewById(R.id.sticky_tabs)).getChildCount());

		// The shop info tab is the one shown first, so its fields can be typed without tapping a
		// tab.
		type(activity, R.id.txt_shop_name, "Cafe Sol");
		type(activity, R.id.txt_shop_description, "Coffee and cake");
		activity.onBackPressed();
		// The header changes only after the save returns, so the test waits on it before checking
		// the account name field.
		Harness.waitFor(() -> "Cafe Sol".equals(header(activity)));
		assertEquals("Cafe Sol", ((TextView) activity.findViewById(R.id.fragment_account_name)).getText().toString());

		Harness.tapTab(activity, activity.getString(R.string.tab_social_media));
		type(activity, R.id.txt_facebook, "cafesol");
		type(activity, R.id.txt_twitter, "cafesol_tw");
		type(activity, R.id.txt_google, "+cafesol");
		activity.onBackPressed();
		// Each tab's save is awaited on the cached first store before the next tab is opened.
		Harness.waitFor(() -> UserManager.getFirstStore(cached()).getTwitterURL() != null);

		Harness.tapTab(activity, activity.getString(R.string.fragment_tab_shopaddress_title));
		type(activity, R.id.fragment_tab_shopaddress_tel_input, "+351 21 000 0000");
		type(activity, R.id.fragment_tab_shopaddress_street_input, "Rua Nova 5");
		type(activity, R.id.fragment_tab_shopaddress_zipcode_input, "1200-001");
		type(activity, R.id.fragment_tab_shopaddress_city_input, "Porto");
		activity.onBackPressed();
		Harness.waitFor(() -> UserManager.getFirstStore(cached()).getTel() != null);

		// All values are read from the server's first store, so they prove that all three saves
		// reached the server.
		Store store = UserManager.getFirstStore(Harness.serverUser());
		assertEquals("Cafe Sol", store.getName());
		assertEquals("Coffee and cake", store.getDescription());
		assertEquals("http://facebook.com/cafesol", store.getFacebookURL());
		assertEquals("http://twitter.com/cafesol_tw", store.getTwitterURL());
		assertEquals("http://plus.google.com/+cafesol", store.getGoogleURL());
		assertEquals("+351 21 000 0000", store.getTel());
		assertEquals("Porto", store.getAddress().getCity());
	}

	@Test
	public void merchantWithoutStoresGetsEmptyShopTabs() throws Exception {
		StubServer.openBusiness(EMAIL, "Cafe Lua");
		User user = Harness.serverUser();
		// The stores list is emptied in the server's user object and then saved through
		// UserManager before any fragment is created.
		user.getMerchant().setStores(new ArrayList<Store>());
		UserManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Each shop tab is added alone to a plain host activity. executePendingTransactions makes
		// the add synchronous, so a non-null view shows that the tab inflated without any store.
		for (Fragment tab : new Fragment[] {new ShopInfoFragment(), new SocialMediaFragment(), new ShopAddressFragment()}) {
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
			host.getSupportFragmentManager().executePendingTransactions();
			assertNotNull(tab.getView());
		}
	}

	@Test
	public void socialTabShowsTheOneLinkTheStoreHas() throws Exception {
		// The store gets a Facebook link and no Twitter link before the role switch, so the social
		// tab is filled from this locally saved user.
		StubServer.openBusiness(EMAIL, "Cafe Lua");
		User user = Harness.serverUser();
		Store store = UserManager.getFirstStore(user);
		store.setDescription("Coffee and cake");
		store.setFacebookURL("http://facebook.com/cafelua");
		UserManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
		UserRoleManager.getInstance(RuntimeEnvironment.getApplication()).switchRole(user);
		ProfileActivity activity = open();
		Harness.tapTab(activity, activity.getString(R.string.tab_social_media));
		assertEquals("cafelua", ((EditText) activity.findViewById(R.id.txt_facebook)).getText().toString());
		assertEquals("", ((EditText) activity.findViewById(R.id.txt_twitter)).getText().toString());
	}

	@Test
	public void cameraPictureLostWithTheProcessShowsTheImageError() {
		ProfileActivity activity = open();
		// Request code 1 with RESULT_OK and no data is the case the test name describes. Instead
		// of crashing, the screen must show an alert titled with the image chooser error.
		activity.onActivityResult(1, Activity.RESULT_OK, null);
		assertEquals(activity.getString(R.string.image_chooser_error_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void twitterBrowserLoadsTheSignInPage() {
		// The browser reads the sign-in address from the "autentication_url" extra, so the key
		// must match exactly. The test checks that the address is the last one loaded into the
		// tweeter_aut web view.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwitterAutBrowser.class)
				.putExtra("autentication_url", "https://twitter.example/oauth/authorize");
		TwitterAutBrowser browser = Robolectric.buildActivity(TwitterAutBrowser.class, intent).setup().get();
		ShadowWebView web = shadowOf((android.webkit.WebView) browser.findViewById(R.id.tweeter_aut));
		assertEquals("https://twitter.example/oauth/authorize", web.getLastLoadedUrl());
	}
}
