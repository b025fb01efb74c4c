/*
 * Finds the installed music players and shows them as a pick list, or opens the player that
 * TrackStore last recorded. show queries the package manager and builds a label array in the same
 * order as the query result. Its click handler maps the chosen index back into that list and
 * launches that exact activity. openPlayer falls back to show only when it cannot build a launch
 * intent.
 */
package app.common.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import app.equalizer.TrackStore;

/**
 * Lists the installed music players and launches the one chosen.
 */
public class PlayerPickerDialog {
    private final Context context;
    private final int theme;
    private final boolean cancelable;

    /**
     * theme is an AlertDialog theme, e.g. AlertDialog.THEME_TRADITIONAL (1).
     */
    public PlayerPickerDialog(Context context, int theme, boolean cancelable) {
        this.context = context;
        this.theme = theme;
        this.cancelable = cancelable;
    }

    /**
     * Players are the activities answering ACTION_MAIN with CATEGORY_APP_MUSIC.
     */
    public void show() {
        PackageManager pm = context.getPackageManager();
        Intent query = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MUSIC);
        final List<ResolveInfo> players = pm.queryIntentActivities(query, 0);
        // Labels share indices with players, so the dialog's which names the same ResolveInfo; an
        // empty query result gives an empty list.
        CharSequence[] labels = new CharSequence[players.size()];
        for (int i = 0; i < players.size(); i++) {
            labels[i] = players.get(i).loadLabel(pm);
        }
        new AlertDialog.Builder(context, theme)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityInfo activity = players.get(which).activityInfo;
                        // setClassName targets the chosen activity itself rather than whatever
                        // resolves ACTION_MAIN, and the new-task flag lets a non-activity context
                        // start it.
                        Intent intent = new Intent(Intent.ACTION_MAIN)
                                .setClassName(activity.packageName, activity.name)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .setCancelable(cancelable)
                .show();
    }

    /**
     * Launches the player TrackStore last saw; falls back to the list when there is none or it
     * has no launch intent.
     */
    public void openPlayer() {
        String packageName = TrackStore.Companion.getInstance().current();
        // An empty name means no player has been recorded, so the lookup is skipped;
        // getLaunchIntentForPackage yields null when the package is gone or has no launcher entry.
        Intent intent = packageName.isEmpty() ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            show();
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
