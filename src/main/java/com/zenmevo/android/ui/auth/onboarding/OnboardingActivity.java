/*
 * Offers login and registration as child screens started for a result, and moves on to the
 * dashboard only when one of them returns RESULT_OK. The two request codes tell these answers
 * apart from any other result this activity might receive. A cancelled or failed child leaves the
 * user here to try again.
 */
package com.zenmevo.android.ui.auth.onboarding;

import android.content.Intent;
import android.view.View;

import com.zenmevo.android.R;
import com.zenmevo.android.ui.BaseActivity;
import com.zenmevo.android.ui.auth.LoginActivity;
import com.zenmevo.android.ui.auth.register.RegisterActivity;
import com.zenmevo.android.ui.dashboard.DashboardActivity;

/**
 * Entry screen for users without a session: log in or register. Either way, once the screen
 * reports RESULT_OK the dashboard opens.
 */
public class OnboardingActivity extends BaseActivity {

    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_REGISTER = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_onboarding;
    }

    @Override
    protected void initViews() {
        // The base setup runs first, so the layout from getLayoutId is already in place when the
        // buttons are looked up.
        super.initViews();
        findViewById(R.id.onboarding_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(OnboardingActivity.this, LoginActivity.class), REQUEST_LOGIN);
            }
        });
        findViewById(R.id.onboarding_register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(OnboardingActivity.this, RegisterActivity.class), REQUEST_REGISTER);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes lead to the same path. A result code other than RESULT_OK, such as the
        // RESULT_CANCELED of the back button, does nothing.
        if ((requestCode == REQUEST_LOGIN || requestCode == REQUEST_REGISTER) && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, DashboardActivity.class);
            // a new session starts with the PIN, as on app start
            intent.putExtra("force_pin_request", true);
            startActivity(intent);
            // Finishing takes onboarding off the back stack, so back from the dashboard does not
            // return here.
            finish();
        }
    }
}
