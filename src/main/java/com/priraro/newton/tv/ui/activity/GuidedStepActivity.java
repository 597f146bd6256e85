/*
 * Shows one leanback guided-step dialog chosen by the "query_extra" string: a connectivity notice,
 * a feed error with retry, or a stream error. Each step fragment builds its guidance text and
 * buttons from string resources, then turns a click into an activity result and finishes the
 * activity. The results used here are RESULT_CANCELED for dismissal and RESULT_OK for retry,
 * matching what MainActivity.onActivityResult handles for request code 1.
 */
package com.priraro.newton.tv.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.app.GuidedStepFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.util.Log;

import com.priraro.newton.R;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class GuidedStepActivity extends Activity {
    private static final String TAG = GuidedStepActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime(GuidedStepActivity.class.getName());
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Steps are added only on a fresh start; after recreation the fragment manager restores
        // the existing step, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            String query_extra = getIntent().getStringExtra("query_extra");
            // The checks are independent, and a value matching none of the three adds no step,
            // leaving an empty activity.
            if (query_extra.equals("connection")) {
                GuidedStepFragment.add(getFragmentManager(), new ConnectionStepFragment());
            }
            if (query_extra.equals("feed")) {
                GuidedStepFragment.add(getFragmentManager(), new FeedStepFragment());
            }
            if (query_extra.equals("stream")) {
                GuidedStepFragment.add(getFragmentManager(), new StreamStepFragment());
            }
        }
    }

    private static void addAction(List actions, long id, String title, String desc) {
        // Every button is built as a non-editable action whose id is what onGuidedActionClicked
        // switches on.
        actions.add(new GuidedAction.Builder().editable(false).id(id).title(title).description(desc).build());
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(GuidedStepActivity.class.getName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(GuidedStepActivity.class.getName());
        super.onStart();
    }

    public static class ConnectionStepFragment extends GuidedStepFragment {

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String title = getResources().getString(R.string.dialog_connectivity_title);
            String description = getResources().getString(R.string.dialog_connectivity_message);
            return new GuidanceStylist.Guidance(title, description, null, null);
        }

        @Override
        public void onCreateActions(@NonNull List actions, Bundle savedInstanceState) {
            // The single OK button has id 1, which is the only id the click handler below acts on.
            addAction(actions, 1L, getResources().getString(R.string.dialog_ok), null);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            switch ((int) action.getId()) {
                case 1:
                    // Dismissing the connectivity notice reports RESULT_CANCELED with no data
                    // Intent, which a caller using request code 1 treats as a reason to close.
                    getActivity().setResult(RESULT_CANCELED);
                    getActivity().finish();
                    break;
                default:
                    Log.w(TAG, "Action is not defined");
            }
        }

    }

    public static class FeedStepFragment extends GuidedStepFragment {

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String title = getResources().getString(R.string.dialog_feed_error_message);
            return new GuidanceStylist.Guidance(title, null, null, null);
        }

        @Override
        public void onCreateActions(@NonNull List actions, Bundle savedInstanceState) {
            // Cancel (id 0) and retry (id 2) map to RESULT_CANCELED and RESULT_OK respectively in
            // the click handler.
            addAction(actions, 0L, getResources().getString(R.string.cancel), null);
            addAction(actions, 2L, getResources().getString(R.string.dialog_feed_error_try), null);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            switch ((int) action.getId()) {
                case 0:
                    getActivity().setResult(RESULT_CANCELED, new Intent());
                    getActivity().finish();
                    break;

                case 2:
                    // RESULT_OK signals a retry; MainActivity reacts to it by restarting through
                    // the splash screen.
                    getActivity().setResult(RESULT_OK, new Intent());
                    getActivity().finish();
                    break;

                default:
                    Log.w(TAG, "Action is not defined");
            }
        }

    }

    public static class StreamStepFragment extends GuidedStepFragment {

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            // Uses the same feed-error title as FeedStepFragment but offers only an OK button with
            // no retry.
            String title = getResources().getString(R.string.dialog_feed_error_message);
            return new GuidanceStylist.Guidance(title, null, null, null);
        }

        @Override
        public void onCreateActions(@NonNull List actions, Bundle savedInstanceState) {
            addAction(actions, 0L, getResources().getString(R.string.dialog_ok), null);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            switch ((int) action.getId()) {
                case 0:
                    // Even though the button reads OK, it reports RESULT_CANCELED, so a caller
                    // handles it like the feed step's cancel.
                    getActivity().setResult(RESULT_CANCELED, new Intent());
                    getActivity().finish();
                    break;
                default:
                    Log.w(TAG, "Action is not defined");
            }
        }

    }

}
