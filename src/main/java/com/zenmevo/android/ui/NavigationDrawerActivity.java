/*
 * Base screen that puts a subclass's content layout inside a navigation drawer that has a flyout
 * menu, a toolbar title and an account header. onCreate binds the flyout buttons and wires their
 * listeners, inflates the subclass layout into the content container, and then loads the cached
 * user to fill the header. Role changes and user or store broadcasts load the user again. Every
 * flyout action first asks whether the current fragment finishes on back; if it does not, the
 * action only closes the drawer. The lock and unlock hooks set a shared drawerEnabled flag, which
 * gates toggleDrawer, hides the overlay and locks the drawer closed.
 */
package com.zenmevo.android.ui;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmevo.android.R;
import com.zenmevo.android.ui.about.AboutActivity;
import com.zenmevo.android.ui.auxiliary.dialogs.AlertDialogFragment;
import com.zenmevo.android.ui.auxiliary.dialogs.TwoButtonDialogFragment;
import com.zenmevo.android.ui.auth.register.RegisterStoreActivity;
import com.zenmevo.android.ui.dashboard.DashboardActivity;
import com.zenmevo.android.ui.paymentinfo.PaymentInfoActivity;
import com.zenmevo.android.ui.profile.ProfileActivity;
import com.zenmevo.android.ui.transactions.TransactionsActivity;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.constants.UserRole;
import com.zenmevo.servercommunication.imageloader.ImageLoaderExecutor;
import com.zenmevo.servercommunication.managers.UserRoleManager;
import com.zenmevo.servercommunication.managers.session.LogoutManager;
import com.zenmevo.servercommunication.managers.session.UserManager;
import com.zenmevo.servercommunication.models.Merchant;
import com.zenmevo.servercommunication.models.Person;
import com.zenmevo.servercommunication.models.Store;
import com.zenmevo.servercommunication.models.User;

/**
 * Contains responsibilities for views and components of the nav drawer navigation.
 */
public abstract class NavigationDrawerActivity extends PinSecuredActivity {

    private static final String logTag = NavigationDrawerActivity.class.getSimpleName();

    /**
     * These views are bound in setupViews. user holds the last user delivered to loadUser's
     * callback and stays null until that callback runs; switchRoleOrPromptCreateMerchant reads it.
     */
    DrawerLayout drawerLayout;
    ImageView profileImage;
    ImageView menuIcon;
    User user;

    private Button dashboardButton;
    private Button paymentInfoButton;
    private Button transactionsButton;
    private Button aboutButton;
    private Button logoutButton;
    private View drawerOverlay;
    /**
     * Starts true, so the drawer can open until onLockNavigation clears it.
     */
    private boolean drawerEnabled = true;

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance at back. The screen is left only when the fragment
        // did not consume the press and finishes on back; in every other case nothing more
        // happens.
        TabableFragment fragment = getCurrentFragment();
        if (fragment != null) {
            boolean consumed = fragment.handleBackPressed();
            if (!consumed && fragment.isFinishOnBack()) {
                PaijLog.logError(logTag, "onBackPressed > not consumed");
                finishOrOpenDashboard();
            } else {
                PaijLog.logError(logTag, "onBackPressed > consumed");
            }
        } else {
            // With no fragment, back behaves as if the fragment finishes on back, matching
            // currentFragmentFinishesOnBack.
            finishOrOpenDashboard();
        }
    }

    @Override
    public void onUserRoleChanged(UserRole role) {
        super.onUserRoleChanged(role);
        // Reloads the user so the header switches between the merchant and private views for the
        // new role.
        loadUser();
    }

    /**
     * Acts on the flyout menu, the drawer layout's second child, while the drawer is enabled.
     */
    public void toggleDrawer() {
        if (drawerEnabled) {
            // This only opens the drawer; the flyout listeners close it through closeDrawers.
            drawerLayout.openDrawer(drawerLayout.getChildAt(1));
        }
    }

    /**
     * Setting a custom toolbar title.
     *
     * @param title The title to be shown on the action bar
     */
    public void setToolbarTitle(CharSequence title) {
        ((TextView) findViewById(R.id.toolbar_title)).setText(title);
    }

    /**
     * The flyout's rule: true when there is no current fragment, as back treats it, or the current
     * fragment finishes on back.
     */
    private boolean currentFragmentFinishesOnBack() {
        TabableFragment fragment = getCurrentFragment();
        return fragment == null || fragment.isFinishOnBack();
    }

    /**
     * The lock hook: PinManager.lock and TabableFragment.lockActivity call it. Their unlock calls
     * onUnlockNavigation.
     */
    @Override
    public void onLockNavigation() {
        super.onLockNavigation();
        // Locking disables the drawer after the superclass has run its own lock handling.
        setDrawerEnabled(false);
    }

    @Override
    public void onUnlockNavigation() {
        super.onUnlockNavigation();
        setDrawerEnabled(true);
    }

    @Override
    protected void onUserUpdateReceived(Intent intent) {
        super.onUserUpdateReceived(intent);
        loadUser();
    }

    @Override
    protected void onStoreUpdateReceived(Intent intent) {
        super.onStoreUpdateReceived(intent);
        loadUser();
    }

    /**
     * This layout is inflated into R.id.activity_content of the base layout and attached to it.
     */
    protected abstract int getContentLayoutId();

    /**
     * @return The type of the currently open screen, used to select the flyout button.
     */
    protected abstract FlyoutContentType getFlyoutContentType();

    @Override
    protected int getLayoutId() {
        // onCreate looks up the drawer, overlay and flyout buttons right after super.onCreate, so
        // they must be present in this layout.
        return R.layout.activity_navigation_drawer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The buttons must be bound before setupViews, because updateSelectedButtons and
        // setupButtonListeners use them.
        dashboardButton = (Button) findViewById(R.id.flyout_dashboard);
        paymentInfoButton = (Button) findViewById(R.id.flyout_payment_info);
        transactionsButton = (Button) findViewById(R.id.flyout_transactions);
        aboutButton = (Button) findViewById(R.id.flyout_about);
        logoutButton = (Button) findViewById(R.id.flyout_logout);

        setupViews();
        // The content is inflated after the base views are wired. loadUser runs last, once every
        // view its callback fills by id is in place.
        inflateContent();
        loadUser();
    }

    /**
     * Delegate the inflation of all child content.
     */
    private void inflateContent() {
        getLayoutInflater().inflate(getContentLayoutId(),
                (ViewGroup) findViewById(R.id.activity_content));
    }

    /**
     * Binds the views of the base layout and sets up their listeners.
     */
    private void setupViews() {
        drawerOverlay = findViewById(R.id.activity_overlay);
        // A tap on the overlay opens the drawer, but only while drawerEnabled is true.
        drawerOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();
            }
        });

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Returning true from onTouch keeps touches on the open flyout from reaching the content
        // beneath it.
        findViewById(R.id.activity_flyout_menu).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // consume all touches
                return true;
            }
        });

        profileImage = (ImageView) findViewById(R.id.flyout_profile_image);
        menuIcon = (ImageView) findViewById(R.id.action_bar_merchant_icon);
        View menuEditProfile = findViewById(R.id.flyout_edit);

        // Every flyout action follows the same rule, currentFragmentFinishesOnBack. Otherwise it
        // calls drawerLayout.closeDrawers() instead.
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragmentFinishesOnBack()) {
                    switchRoleOrPromptCreateMerchant();
                } else {
                    drawerLayout.closeDrawers();
                }
            }
        });

        // The profile image and the edit view share this single listener, so both lead to
        // ProfileActivity under the same rule.
        View.OnClickListener menuEditProfileClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragmentFinishesOnBack()) {
                    navigateTo(ProfileActivity.class);
                } else {
                    drawerLayout.closeDrawers();
                }
            }
        };

        profileImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        profileImage.setOnClickListener(menuEditProfileClickListener);
        menuEditProfile.setOnClickListener(menuEditProfileClickListener);

        // Highlights the button for the current screen before the click listeners are attached.
        updateSelectedButtons();
        setupButtonListeners();
    }

    /**
     * All five buttons are cleared and then at most one is selected. PROFILE matches no case and
     * logout is never selected, so for a profile screen no button is highlighted.
     */
    private void updateSelectedButtons() {
        dashboardButton.setSelected(false);
        paymentInfoButton.setSelected(false);
        transactionsButton.setSelected(false);
        aboutButton.setSelected(false);
        logoutButton.setSelected(false);

        switch (getFlyoutContentType()) {
            case DASHBOARD:
                dashboardButton.setSelected(true);
                break;
            case PAYMENTINFO:
                paymentInfoButton.setSelected(true);
                break;
            case TRANSACTIONLIST:
                transactionsButton.setSelected(true);
                break;
            case ABOUT:
                aboutButton.setSelected(true);
                break;
        }
    }

    private void setupButtonListeners() {
        dashboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragmentFinishesOnBack()) {
                    // On the dashboard itself, the dashboard button only closes the drawer and
                    // does not restart the task.
                    if (!isDashboard()) {
                        openDashboard();
                    } else {
                        drawerLayout.closeDrawers();
                    }
                } else {
                    drawerLayout.closeDrawers();
                }
            }
        });

        paymentInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragmentFinishesOnBack()) {
                    navigateTo(PaymentInfoActivity.class);
                } else {
                    drawerLayout.closeDrawers();
                }
            }
        });

        transactionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragmentFinishesOnBack()) {
                    navigateTo(TransactionsActivity.class);
                } else {
                    drawerLayout.closeDrawers();
                }
            }
        });

        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragmentFinishesOnBack()) {
                    navigateTo(AboutActivity.class);
                } else {
                    drawerLayout.closeDrawers();
                }
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragmentFinishesOnBack()) {
                    // Logout needs confirmation. On confirm, a loading dialog is shown and
                    // logoutAndAskForNewLogin is called with false; its callback dismisses the
                    // dialog only if this activity is not already finishing.
                    TwoButtonDialogFragment.newInstance(R.string.dialog_really_logout,
                            R.string.dialog_ja, new Runnable() {
                                @Override
                                public void run() {
                                    showLoadingDialog(R.string.loading_logout);
                                    LogoutManager.getInstance(NavigationDrawerActivity.this)
                                            .logoutAndAskForNewLogin(false,
                                                    new AccountManagerCallback<Boolean>() {
                                                        @Override
                                                        public void run(
                                                                AccountManagerFuture<Boolean> result) {
                                                            if (!isFinishing()) {
                                                                dismissLoadingDialog();
                                                            }
                                                        }
                                                    });
                                }
                            }, null, true).show(getSupportFragmentManager(),
                            "DIALOG_WANTTO_LOGOUT");
                } else {
                    drawerLayout.closeDrawers();
                }
            }
        });
    }

    private void switchRoleOrPromptCreateMerchant() {
        // With a merchant, the role switch is posted 500 ms later behind a loading dialog.
        // loadUser, reached from onUserRoleChanged, ends with dismissLoadingDialog, which closes
        // that dialog.
        if (user.getMerchant() != null) {
            showLoadingDialog(R.string.loading_switch_account);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UserRoleManager.getInstance(NavigationDrawerActivity.this).switchRole(user);
                }
            }, 500);
        } else {
            // Without a merchant, a dismissible dialog offers to start a business. OK opens
            // RegisterStoreActivity without finishing this screen.
            AlertDialogFragment.createInstance(false)
                    .setLayoutResId(R.layout.dialog_default)
                    .setIcon(R.drawable.ic_doorway, 0)
                    .setMessageResId(R.string.dialog_really_start_business)
                    .setPositiveButton(android.R.string.ok, new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(NavigationDrawerActivity.this,
                                    RegisterStoreActivity.class));
                        }
                    })
                    .setDismissOnOutsideTap(true)
                    .show(getSupportFragmentManager(), "DIALOG_CREATE_MERCHANT");
        }
    }

    /**
     * Load the user and update the views.
     */
    private void loadUser() {
        // dismissLoadingDialog is called after this request returns, not inside the callback, so
        // it does not wait for the user to arrive.
        UserManager.getInstance(this).loadCachedUser(new UserManager.UserUpdateListener() {
            @Override
            public void onUserUpdated(User user) {
                NavigationDrawerActivity.this.user = user;

                Person person = NavigationDrawerActivity.this.user.getPerson();
                // For example, a person with first name Anna and last name Berg gives the title
                // "Anna Berg".
                setToolbarTitle(person.getFirstName() + " " + person.getLastName());

                // Only MERCHANT and PRIVATE update the header; any other role leaves the account
                // name, icon and image as they were.
                switch (UserRoleManager.getInstance(NavigationDrawerActivity.this).getRole()) {
                    case MERCHANT:
                        Merchant merchant = NavigationDrawerActivity.this.user.getMerchant();
                        // The first store's name is preferred. The merchant's company name is
                        // shown only when getFirstStore returns null.
                        Store firstStore = UserManager.getFirstStore(user);
                        if (firstStore != null) {
                            ((TextView) findViewById(R.id.fragment_account_name))
                                    .setText(firstStore.getName());
                        } else {
                            ((TextView) findViewById(R.id.fragment_account_name))
                                    .setText(merchant.getCompanyName());
                        }
                        menuIcon.setImageDrawable(getResources()
                                .getDrawable(R.drawable.ic_user_merchant));
                        ImageLoaderExecutor.getInstance(NavigationDrawerActivity.this)
                                .loadMerchantImage(merchant, profileImage);
                        break;
                    case PRIVATE:
                        ((TextView) findViewById(R.id.fragment_account_name))
                                .setText(R.string.flyout_menu_private);
                        menuIcon.setImageDrawable(getResources()
                                .getDrawable(R.drawable.ic_user_private));
                        ImageLoaderExecutor.getInstance(NavigationDrawerActivity.this)
                                .loadUserImage(NavigationDrawerActivity.this.user, null,
                                        profileImage, true);
                        break;
                }
            }

            // On failure the views keep whatever they showed before.
            @Override
            public void onUserUpdateFailed() {
                // do not show anything
            }
        });
        dismissLoadingDialog();
    }

    /**
     * Start the given activity and finish this one if it's not the current one.
     */
    private void navigateTo(Class<?> cls) {
        // getClass() is the running subclass. For example, tapping Transactions while on
        // TransactionsActivity only closes the drawer.
        if (!cls.getName().equals(getClass().getName())) {
            startActivity(new Intent(getApplicationContext(), cls));
            // Finishing here makes flyout navigation replace the current screen instead of
            // stacking screens.
            finish();
        } else {
            drawerLayout.closeDrawers();
        }
    }

    private void finishOrOpenDashboard() {
        // Back on the dashboard leaves the app screen; back on any other drawer screen returns to
        // the dashboard.
        if (isDashboard()) {
            finish();
        } else {
            openDashboard();
        }
    }

    private void openDashboard() {
        // NEW_TASK together with CLEAR_TASK clears the task, so the dashboard becomes its only
        // activity and a later back on it finishes.
        startActivity(
                new Intent(this, DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    private boolean isDashboard() {
        // Because this uses instanceof, subclasses of DashboardActivity also count as the
        // dashboard.
        return (this instanceof DashboardActivity);
    }

    private void setDrawerEnabled(boolean enabled) {
        drawerEnabled = enabled;
        // Disabling hides the overlay so its taps stop reaching toggleDrawer, and
        // LOCK_MODE_LOCKED_CLOSED stops the drawer from being swiped open.
        drawerOverlay.setVisibility(enabled ? View.VISIBLE : View.GONE);
        drawerLayout.setDrawerLockMode(!enabled ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * @return The currently shown fragment, may be null.
     */
    protected abstract TabableFragment getCurrentFragment();

    /**
     * Will allow us to easily assign which flyout button is selected.
     */
    public enum FlyoutContentType {
        /**
         * PROFILE has no flyout button, so selecting it highlights nothing in
         * updateSelectedButtons.
         */
        DASHBOARD, PAYMENTINFO, TRANSACTIONLIST, PROFILE, ABOUT
    }
}
