/*
 * Flips one app's shared flag when its lock icon is tapped, saves the new value and redraws that
 * row. The click reads the AppItem's current flag and writes the inverse to the database through
 * the adapter's DAO. It then calls MyAppsByTypeFragment.setAppShared to update the stored JSON and
 * start the privacy service. Last, it shows a toast naming the app and sets the lock icon and
 * background with the same drawables and colours that onBindViewHolder uses.
 */
package me.fenvimex.ui.apps;

import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.sql.SQLException;

import me.fenvimex.apps.db.AppItem;
import me.fenvimex2.R;

import org.json.JSONException;

class AppItemPrivacyToggleListener implements View.OnClickListener {
    final MyAppsByTypeFragment.AppsAdapter adapter;
    final AppItem app;
    final String packageId;
    final String appName;
    final MyAppsByTypeFragment.AppViewHolder holder;

    AppItemPrivacyToggleListener(MyAppsByTypeFragment.AppsAdapter appsAdapter, AppItem app, String packageId, String appName, MyAppsByTypeFragment.AppViewHolder holder) {
        this.adapter = appsAdapter;
        this.app = app;
        this.packageId = packageId;
        this.appName = appName;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        Boolean current = app.getShared();
        // a missing value is shown as shared, so toggling it makes the app private
        Boolean shared = !(current == null || current);
        app.setShared(shared);
        try {
            // Both writes share one try, and their exceptions are only printed. If the DAO throws,
            // setAppShared is skipped, and the toast and row update below still run with the
            // toggled in-memory value.
            adapter.dao.update(app);
            MyAppsByTypeFragment.setAppShared(adapter.context, packageId, shared);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(shared!=null && shared) {
            String msg = String.format(adapter.context.getResources().getString(R.string.myapps_app_is_public), appName);
            Toast.makeText(adapter.context, msg, Toast.LENGTH_LONG).show();
            holder.sharedIcon.setImageResource(R.drawable.ic_lock_open_black_48dp);
            holder.container.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }else{
            String msg = String.format(adapter.context.getResources().getString(R.string.myapps_app_is_private), appName);
            Toast.makeText(adapter.context, msg, Toast.LENGTH_LONG).show();
            holder.sharedIcon.setImageResource(R.drawable.ic_lock_black_48dp);
            holder.container.setBackgroundColor(Color.parseColor("#EEEEEE"));
        }
        // Rebinding reads app.getShared() from the same AppItem object changed above, so the
        // redrawn row matches the toggle.
        adapter.notifyDataSetChanged();
    }
}
