/*
 * Profile screen with a header and role-dependent tabs: merchants get shop info, social media and
 * shop address tabs, and private users get account and address tabs. refreshProfile sets the
 * header title, the avatar image and whether the avatar can be tapped. It runs on creation, on the
 * user and store update callbacks, and on role changes. Tapping the avatar opens ImageSelector,
 * and the chosen path arrives in onImageChosen, which either uploads an avatar or forwards the
 * image to the current tab. The role is read from UserRoleManager each time, so header height,
 * tabs and avatar handling follow the current role.
 */
package com.zenmevo.android.ui.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenmevo.android.R;
import com.zenmevo.android.ui.NavigationDrawerActivity.FlyoutContentType;
import com.zenmevo.android.ui.StickyTabActivity.FragmentTabPackage;
import com.zenmevo.android.ui.StickyTabWithHeaderActivity;
import com.zenmevo.android.util.ImageSelector;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.constants.IOConfig;
import com.zenmevo.servercommunication.constants.UserRole;
import com.zenmevo.servercommunication.imageloader.ImageLoaderExecutor;
import com.zenmevo.servercommunication.managers.UserRoleManager;
import com.zenmevo.servercommunication.managers.session.UserManager;
import com.zenmevo.servercommunication.models.Merchant;
import com.zenmevo.servercommunication.models.Person;
import com.zenmevo.servercommunication.models.Store;
import com.zenmevo.servercommunication.models.User;
import com.zenmevo.servercommunication.request.post.CreateAvatarForAUserRequest;
import com.zenmevo.servercommunication.response.DefaultResponse;
import com.zenmevo.servercommunication.util.BitmapUtil;
import com.zenmevo.servercommunication.widgets.RoundedDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the main profile activity. From this Activity users can make all profile related
 * actions/modifications. It is possible to make changes in the user account and in the business
 * address for merchants.
 */
public class ProfileActivity extends StickyTabWithHeaderActivity implements ImageSelector.ImageChooserCallback
{
	private static final String TAG = ProfileActivity.class.getSimpleName();

	/**
	 * Filled by createTabs and returned as is by getTabPackages; it stays empty for roles other
	 * than merchant or private.
	 */
	private List<FragmentTabPackage> tabPackages;

	@Override
	protected void onUserUpdateReceived(Intent intent)
	{
		super.onUserUpdateReceived(intent);
		refreshProfile();
	}

	@Override
	protected void onStoreUpdateReceived(Intent intent)
	{
		super.onStoreUpdateReceived(intent);
		refreshProfile();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		refreshProfile();
	}

	@Override
	public void onUserRoleChanged(UserRole role)
	{
		super.onUserRoleChanged(role);
		refreshProfile();
	}

	/**
	 * Set the rounded image drawable in the head view top
	 */
	@Override
	protected Drawable getHeaderDrawable()
	{
		// Always the placeholder image; the real avatar is loaded into the avatar view by
		// refreshProfile.
		return RoundedDrawable.create(this, BitmapFactory.decodeResource(getResources(),
				IOConfig.defaultUserPlaceholderImage));
	}

	/**
	 * The title text in the head view
	 */
	@Override
	protected String getHeaderTitle()
	{
		return getString(R.string.title_activity_userprofile);
	}

	@Override
	protected int getHeaderHeight()
	{
		// Private users get the smaller header value, and every other role gets the larger one.
		return UserRoleManager.getInstance(this).getRole() == UserRole.PRIVATE ? 20 : 40;
	}

	@Override
	protected void createTabs()
	{
		tabPackages = new ArrayList<FragmentTabPackage>();
		// A role other than merchant or private leaves the list empty.
		switch (UserRoleManager.getInstance(this).getRole())
		{
		// all tabs for a merchant: shopinfo, shopMedia (snsFragment), and address
			case MERCHANT:
				tabPackages.add(new FragmentTabPackage(this, new ShopInfoFragment(), 40));
				tabPackages.add(new FragmentTabPackage(this, new SocialMediaFragment(), 50));
				tabPackages.add(new FragmentTabPackage(this, new ShopAddressFragment(), 60));
				break;
			// all tabs for a private userr: account, address
			case PRIVATE:
				tabPackages.add(new FragmentTabPackage(this, new AccountFragment(), 20));
				tabPackages.add(new FragmentTabPackage(this, new UserAddressFragment(), 30));
				break;
			default:
				break;
		}
	}

	@Override
	protected List<FragmentTabPackage> getTabPackages()
	{
		return tabPackages;
	}

	@Override
	protected FlyoutContentType getFlyoutContentType()
	{
		return FlyoutContentType.PROFILE;
	}

	/**
	 * Set the UI information of the users. The Information differs between merchant and private
	 * user
	 */
	public void refreshProfile()
	{
		/**
		 * Separate onClick listeners on avatar
		 */
		if (UserRoleManager.getInstance(this).getRole() == UserRole.PRIVATE)
		{
			// Only private users can change their avatar here. For other roles the listener is
			// cleared, so a listener set while the role was private does not survive a role
			// change.
			setAvatarEditable(true);
			getAvatarContainer().setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					ImageSelector.showImageMenu(view, ProfileActivity.this);
				}
			});
		}
		else
		{
			setAvatarEditable(false);
			getAvatarContainer().setOnClickListener(null);
		}

		// Expects a cached user; the person is read for every role but only used for private
		// users.
		final User usr = UserManager.getInstance(this).getCachedUser();
		final Person p = usr.getPerson();

		ImageView avatar = getAvatarView();

		switch (UserRoleManager.getInstance(this).getRole())
		{
			case MERCHANT:
				Merchant merchant = usr.getMerchant();
				// With no store the company name becomes the title; otherwise the first store's
				// name is used.
				Store store = UserManager.getFirstStore(usr);

				if (store == null)
				{
					getTitleView().setText(merchant.getCompanyName());
				}
				else
				{
					getTitleView().setText(store.getName());
				}
				ImageLoaderExecutor.getInstance(this).loadMerchantImage(merchant, avatar);
				break;
			case PRIVATE:
				getTitleView().setText(p.getFirstName() + " " + p.getLastName());
				ImageLoaderExecutor.getInstance(this).loadUserImage(usr, null, avatar, true);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to ImageSelector with this activity as the ImageChooserCallback.
		ImageSelector.handleActivityResult(this, this, requestCode, resultCode, data);
	}

	@Override
	public void onImageChosen(final String imagePath, int requestType)
	{
		// An empty or null path means the picked file could not be retrieved. The dialog offers a
		// restart of the activity, and cancelling it closes the activity.
		if (TextUtils.isEmpty(imagePath))
		{
			// Display error telling user that the image file could not be retrieved
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.image_chooser_error_title)
					.setMessage(R.string.image_chooser_error_message)
					.setPositiveButton(R.string.image_chooser_error_button, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Restart the Activity
							finish();
							// Restarts with the same intent, since finish alone would leave the
							// profile screen.
							startActivity(getIntent());
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							// Close the Activity since we can't do anything anymore
							finish();
						}
					}).create();

			dialog.show();
		}
		else
		{
			switch (requestType)
			{
				// avatar images are uploaded here, content images go to the current fragment
				case 1:
				case 3:
					uploadAvatar(imagePath);
					break;
				case 2:
				case 4:
					// Forwarding needs a current fragment that implements ImageChooserCallback;
					// otherwise the image is dropped with only a warning logged.
					if (currentFragment != null)
					{
						try
						{
							((ImageSelector.ImageChooserCallback) currentFragment).onImageChosen(imagePath, requestType);
						}
						catch (ClassCastException e)
						{
							PaijLog.logWarning(TAG, "current fragment has to implement ImageChooserCallback");
						}
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Upload avatar image
	 */
	private void uploadAvatar(final String imagePath)
	{
		// Show spinner progress behind avatar
		final View progressView = getAvatarProgressView();
		// The spinner is hidden again in both callbacks, so each outcome clears it.
		progressView.setVisibility(View.VISIBLE);

		CreateAvatarForAUserRequest avatarRequest = new CreateAvatarForAUserRequest(this, imagePath,
				new ExecutorListener<DefaultResponse>()
				{
					@Override
					public void onResponse(DefaultResponse response)
					{
						// Set new avatar image on trigger avatar
						final ImageView avatarView = getAvatarView();
						// Decodes the local file at the avatar view's current size rather than
						// reloading from the server. A null bitmap keeps the old image but still
						// hides the spinner.
						final Bitmap bmp = BitmapUtil.decodeSampledBitmap(imagePath, avatarView.getWidth(),
								avatarView.getHeight());
						if (bmp != null)
						{
							avatarView.setImageDrawable(RoundedDrawable.create(ProfileActivity.this, bmp));
						}

						// Hide spinner progress
						progressView.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onError(String response)
					{
						// Hide spinner progress
						progressView.setVisibility(View.INVISIBLE);

						// Display error
						Toast.makeText(getApplicationContext(), R.string.error_image_upload, Toast.LENGTH_LONG)
								.show();
					}
				});

		avatarRequest.executeOnBestExecutor();
	}
}
