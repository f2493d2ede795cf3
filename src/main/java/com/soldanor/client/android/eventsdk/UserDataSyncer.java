/*
 * Hands the user id to a SetUserDataRunnable when EventAPI's current id differs from the one saved
 * in UserPreferences. syncIfChanged records the id in userId and queues the runnable on a
 * single-thread executor, so queued updates run one at a time in order. onSuccess, the handler
 * callback, then saves the recorded userId in UserPreferences.
 */
package com.soldanor.client.android.eventsdk;

import com.soldanor.client.android.eventsdk.invite.SetUserDataRunnable;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

final class UserDataSyncer implements SetUserDataRunnable.SuccessHandler {
    private EventAPI eventApi;
    private TaskFactory taskFactory;
    private Executor executor;
    private UserPreferences prefsManager;
    private String userId;

    UserDataSyncer(EventAPI eventApi, UserPreferences prefsManager) {
        this(eventApi, prefsManager, new TaskFactory(), Executors.newSingleThreadExecutor());
    }

    private UserDataSyncer(EventAPI eventApi, UserPreferences prefsManager,
        TaskFactory taskFactory, Executor executor) {
        this.eventApi = eventApi;
        this.taskFactory = taskFactory;
        this.prefsManager = prefsManager;
        this.executor = executor;
    }

    public final void syncIfChanged() {
        userId = eventApi.userIdValue();
        String userIdPrefs = prefsManager.getUserId();
        // Null-safe inequality: true when exactly one side is null or the two differ, e.g. "u1"
        // against null or "u1" against "u2"; two nulls count as unchanged.
        boolean hasUserIdChanged = (userId != null && !userId.equals(userIdPrefs))
                || (userIdPrefs != null && !userIdPrefs.equals(userId));
        if (eventApi.isUserIdSet() && hasUserIdChanged) {
            executor.execute(new SetUserDataRunnable(this));
        }
    }

    @Override
    public final void onSuccess() {
        prefsManager.setUserId(userId);
    }
}
