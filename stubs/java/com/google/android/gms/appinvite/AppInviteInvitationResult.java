// Stand-in for Google Play services AppInviteInvitationResult; see README.
package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.android.gms.common.api.Result;

public interface AppInviteInvitationResult extends Result {
    /** The invitation's intent (its data is the deep link), or null when there is none. */
    Intent getInvitationIntent();
}
