// Stand-in for Google Play services App Invites: the invitation is the deep link the launching intent carries; see README.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class AppInvite {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("AppInvite.API");

    /** autoLaunch is not acted on: the caller routes the link itself. */
    public static final AppInviteApi AppInviteApi = (client, activity, autoLaunch) -> {
        if (!client.hasConnectedApi(API)) {
            throw new IllegalStateException("GoogleApiClient is not configured to use the AppInvite API");
        }
        return new PendingResult<AppInviteInvitationResult>() {
            @Override
            protected AppInviteInvitationResult createResult() {
                Uri link = activity.getIntent() == null ? null : activity.getIntent().getData();
                final Intent intent = link == null ? null : new Intent(Intent.ACTION_VIEW, link);
                // 13 = ERROR: no invitation came with this launch
                final Status status = new Status(link == null ? 13 : 0);
                return new AppInviteInvitationResult() {
                    @Override
                    public Status getStatus() {
                        return status;
                    }

                    @Override
                    public Intent getInvitationIntent() {
                        return intent;
                    }
                };
            }
        };
    };

    private AppInvite() {
    }
}
