/*
 * Registers a new user on the server. register reads the account name and password from the intent
 * and sends them with the person details. The listener then learns the outcome, and on success it
 * receives the same intent back.
 */
package com.zenmevo.servercommunication.managers.session;

import android.content.Context;
import android.content.Intent;

import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.RequestExecutor;
import com.zenmevo.servercommunication.models.Person;
import com.zenmevo.servercommunication.request.post.RegisterNewUserRequest;
import com.zenmevo.servercommunication.response.RegisterUserResponse;

public class RegisterManager extends AbstractSessionManager {
    private static final String logTag = RegisterManager.class.getSimpleName();

    protected RegisterManager() {
        super(null);
    }

    /**
     * Static, so no instance is needed; any response is reported as success whatever its content,
     * and only onError reports a failure.
     */
    public static void register(Context context, final Intent intent, Person person, final RegisterListener listener) {
        String authAccount = intent.getStringExtra("authAccount");
        String password = intent.getStringExtra("password");

        RequestExecutor.getInstance(context).execute(new RegisterNewUserRequest(authAccount, password, person), new ExecutorListener<RegisterUserResponse>() {
            @Override
            public void onResponse(RegisterUserResponse response) {
                if (listener != null)
                    listener.onRegisterSuccess(intent);
            }

            @Override
            public void onError(String errorMessage) {
                if (listener != null)
                    listener.onRegisterError(errorMessage);
            }
        });
    }

    /**
     * Receives the caller's intent on success or the error message on failure.
     */
    public interface RegisterListener {
        void onRegisterSuccess(Intent intent);

        void onRegisterError(String message);
    }
}
