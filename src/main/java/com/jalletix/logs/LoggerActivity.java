/*
 * Shows per-service network usage stored in UsageDatabase, one date at a time. onCreate builds the
 * views, fills the date spinner from the stored dates plus an "ALL" entry, and shows this app's
 * own traffic since reboot. Each spinner selection passes through ItemSelectionListener and
 * DelayedQueryRunnable to a UsageLoadTask. That task shows the loading view, reads and totals the
 * records off the main thread, then posts UpdateUiRunnable. UpdateUiRunnable hides the loading
 * view, writes the totals and installs a new UsageAdapter. The handler and views are package
 * fields so those helper classes can reach them.
 */
package com.jalletix.logs;

import android.content.Context;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalletix.ui.MyLinearLayoutManager;
import com.jalletix.ui.ProgressWheel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import me.fenvimex2.R;

public class LoggerActivity extends AppCompatActivity {

    /**
     * Created in onCreate on the main thread, so runnables posted to it run on that thread.
     */
    Handler handler;
    RecyclerView recyclerView;
    TextView usageRxTxText;
    Spinner dateSelector;
    TextView systemUsageText;
    View loadingView;

    class UsageViewHolder extends RecyclerView.ViewHolder {

        TextView serviceNameView;
        TextView txView;
        TextView rxView;

        public UsageViewHolder(View itemView) {
            super(itemView);
            serviceNameView = (TextView)itemView.findViewById(R.id.serviceName);
            txView = (TextView)itemView.findViewById(R.id.tx);
            rxView = (TextView)itemView.findViewById(R.id.rx);
        }
    }

    class UsageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The adapter fills its own list from the constructor argument, so later changes to the
         * caller's list do not reach it.
         */
        ArrayList<UsageDatabase.UsageRecord> usages = new ArrayList<>();
        LayoutInflater inflater;

        UsageAdapter(ArrayList<UsageDatabase.UsageRecord> usages) {
            this.usages.addAll(usages);
            inflater = LayoutInflater.from(LoggerActivity.this);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.logger_list_item, parent, false);
            UsageViewHolder holder = new UsageViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof UsageViewHolder) {
                UsageViewHolder usageViewHolder = (UsageViewHolder)holder;
                UsageDatabase.UsageRecord record = usages.get(position);
                usageViewHolder.serviceNameView.setText(record.serviceName);
                // Integer division truncates: 2047 bytes shows as "1 KB", and anything under 1024
                // shows as "0 KB".
                usageViewHolder.txView.setText((record.tx / 1024) + " KB");
                usageViewHolder.rxView.setText((record.rx / 1024) + " KB");
            }
        }

        @Override
        public int getItemCount() {
            return this.usages.size();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logger);
        handler = new Handler();

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("Network Usage");
        dateSelector = (Spinner) findViewById(R.id.dateSelector);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loadingView = findViewById(R.id.loadingView);
        recyclerView = (RecyclerView) findViewById(R.id.listview);
        usageRxTxText = (TextView)findViewById(R.id.totalUsageRxTx);
        systemUsageText = (TextView)findViewById(R.id.totalSystemUsageRxTx);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        ProgressWheel progressWheel = (ProgressWheel) findViewById(R.id.progressBar);
        progressWheel.spin();

        UsageDatabase usageDatabase = UsageDatabase.getInstance();
        // getTimestamps returns the dates newest first, so "ALL" lands at the end of the spinner
        // list.
        ArrayList<String> timestamps = usageDatabase.getTimestamps();

        timestamps.add("ALL");
        // Reads the counters for this app's own uid; TrafficStats counts from boot, hence the
        // "since reboot" wording.
        int uid = android.os.Process.myUid();
        long txBytes = TrafficStats.getUidTxBytes(uid);
        long rxBytes = TrafficStats.getUidRxBytes(uid);
        // Truncating division, as in the list rows: 1500 bytes becomes 1 KB.
        long txKb = txBytes / 1024;
        long rxKb = rxBytes / 1024;

        systemUsageText.setText(String.format("Total system usage since reboot Tx=%d, Rx=%d in KB", txKb, rxKb));

        dateSelector.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, timestamps.toArray(new String[0])));
        // Selections go to ItemSelectionListener, which schedules a load for the selected string,
        // "ALL" included.
        dateSelector.setOnItemSelectedListener(new ItemSelectionListener(LoggerActivity.this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The up arrow enabled above closes this screen.
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    class UsageLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * The enclosing activity is kept so UpdateUiRunnable can reach recyclerView and build a
         * UsageAdapter.
         */
        final LoggerActivity activity = LoggerActivity.this;
        /**
         * The views are held weakly, and the runnables check for a cleared reference before
         * touching them.
         */
        WeakReference<TextView> totalTextRef;
        WeakReference<View> loadingViewRef;
        Context context;
        String dateFilter;
        ArrayList<UsageDatabase.UsageRecord> records;
        long totalRx = 0;
        long totalTx = 0;

        UsageLoadTask(View loadingView, TextView totalTextView, Context context, String dateFilter) {
            this.loadingViewRef = new WeakReference<>(loadingView);
            this.totalTextRef = new WeakReference<>(totalTextView);
            this.context = context;
            this.dateFilter = dateFilter;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute already runs on the main thread; posting defers the change to the next
            // pass of the main looper.
            handler.post(new ShowLoadingRunnable(this));
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A null filter gives an empty list instead of a query, because getRecords needs a
            // non-null date.
            if (dateFilter == null) {
                records = new ArrayList<>();
            } else {
                records = UsageDatabase.getInstance().getRecords(dateFilter);
            }
            for (UsageDatabase.UsageRecord record : records) {
                // Totals are summed in bytes and converted once: two 600-byte rows give 1200 /
                // 1024 = 1 KB, while each row alone shows 0 KB.
                totalRx += record.rx;
                totalTx += record.tx;
            }

            totalTx /= 1024;
            totalRx /= 1024;

            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            super.onPostExecute(nothing);
            // When the activity is finishing, the update is dropped, so the loading view keeps its
            // current state.
            if (!LoggerActivity.this.isFinishing()) {
                handler.post(new UpdateUiRunnable(this));
            }
        }
    }
}
