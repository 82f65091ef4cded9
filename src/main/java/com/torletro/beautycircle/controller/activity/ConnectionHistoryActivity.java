/*
 * Shows a debug list of recorded network requests, which callers hand in through static setters
 * before the screen opens. onCreate sorts the shared connections list by request time and takes a
 * launch-time baseline from it if none was set. It then binds the list to a ListView through an
 * inline ArrayAdapter that draws each request's number, URI, sizes, timings, cache state and
 * result. The top bar's right button opens a popup that re-sorts the same list in place by one of
 * six keys, or flips the direction, and then notifies the adapter. sortMode and sortOrder also
 * control how each row is drawn.
 */
package com.torletro.beautycircle.controller.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.fragment.TopBarFragment;
import com.torletro.beautycircle.utility.ToastHelper;
import com.pf.common.utility.CacheRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.UriUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import app.util.StringUtils2;

import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.resources.LayoutRes2;

public class ConnectionHistoryActivity extends BaseActivity {
    /**
     * Shared with the adapter: sorting this list in place and calling notifyDataSetChanged is how
     * a new order reaches the screen.
     */
    public static ArrayList<CacheRequest> connections;
    /**
     * Baseline for the "launch: +N ms" offsets. Zero means unset, and onCreate then falls back to
     * the earliest request.
     */
    public static long launchTime;

    /**
     * Copies the given requests into a fresh list, so later sorting leaves the caller's list
     * alone.
     */
    public static void setConnections(List<CacheRequest> iterable) {
        connections = new ArrayList<>();
        connections.addAll(iterable);
    }

    public static void setLaunchTime(long time) {
        launchTime = time;
    }

    /**
     * Index of the comparator last applied by sortConnections (0 to 5). getView also reads it to
     * pick what the duration column shows.
     */
    public int sortMode = 0;
    /**
     * 1 for ascending, -1 for descending. Every comparator result is multiplied by it, so flipping
     * the sign reverses the order.
     */
    public int sortOrder = 1;
    public ArrayAdapter<CacheRequest> adapter;

    /**
     * Shared by every row's web button. The request comes from the view's tag, which getView sets
     * on each bind.
     */
    public final View.OnClickListener logItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final CacheRequest cacheRequest = (CacheRequest) v.getTag();
            if (cacheRequest == null || cacheRequest.uri == null) {
                return;
            }
            Map<String, String> map = null;
            try {
                // The query is read through java.net.URL. If parsing fails, map stays null and the
                // dialog shows only the path.
                map = UriUtils.getQueryMap(new URL(cacheRequest.uri.toString()));
            } catch (UnsupportedEncodingException | MalformedURLException e) {
                Log.errorThrowable("ConnectionHistoryActivity", "onLogFileItemClick", e);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(ConnectionHistoryActivity.this, AlertDialog.THEME_HOLO_DARK);
            String message = "<br><b>" + cacheRequest.uri.getPath() + "</b><br><small>";
            if (map != null) {
                // The TreeMap lists parameters by key in alphabetical order. Null and empty values
                // get visible placeholders so they are not confused with each other.
                TreeMap<String, String> treeMap = new TreeMap<>(map);
                for (Map.Entry<String, String> entry : treeMap.entrySet()) {
                    if (entry.getValue() == null) {
                        message += String.format("<br>%s = <font color=\"#00ff00\">&lt;null&gt;</font>", entry.getKey());
                    } else if (entry.getValue().length() == 0) {
                        message += String.format("<br>%s = <font color=\"#00ff00\">&lt;empty&gt;</font>", entry.getKey());
                    } else {
                        message += String.format("<br>%s = <font color=\"#00ff00\">%s</font>", entry.getKey(), entry.getValue());
                    }
                }
            }
            message += "</small>";
            builder.setMessage(StringUtils2.fromHtml(message));
            final String url = cacheRequest.uri.toString();
            builder.setPositiveButton("Ok", null);
            // The negative button copies the full URI to the clipboard and confirms with a toast.
            builder.setNegativeButton("Copy", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(null, url);
                    clipboard.setPrimaryClip(clip);
                    ToastHelper.showText("Copy Link to Clipboard: " + url);
                }
            });
            builder.show();

        }
    };

    public final AdapterView.OnItemClickListener connectionItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Hands the tapped request's uri to Intents.openUri with two fixed labels.
            final CacheRequest cacheRequest = (CacheRequest) parent.getItemAtPosition(position);
            Intents.openUri(ConnectionHistoryActivity.this, cacheRequest.uri, "BeautyCircle", "connection_history");
        }
    };

    /**
     * Sorts the static list in place. sortMode is recorded only after the sort finishes.
     */
    public final void sortConnections(final int sortBy) {
        Collections.sort(connections, new Comparator<CacheRequest>() {
            @Override
            public int compare(CacheRequest lhs, CacheRequest rhs) {
                switch (sortBy) {
                    case 1:
                        // Example: 10+20+30 = 60 against 50 gives a positive result, so the left
                        // entry sorts later when ascending.
                        return Long.compare(lhs.requestTime + lhs.connectTime + lhs.streamTime, rhs.requestTime + rhs.connectTime + rhs.streamTime) * sortOrder;
                    case 2:
                        // Example: URIs of 40 and 25 characters give 15, so the longer one sorts
                        // later when ascending.
                        return (lhs.uri.toString().length() - rhs.uri.toString().length()) * sortOrder;
                    case 3:
                        return (int) (lhs.responseSize - rhs.responseSize) * sortOrder;
                    case 4:
                        return (int) (lhs.connectTime - rhs.connectTime) * sortOrder;
                    // An entry with a null uri or path is placed ahead of one that has both,
                    // whichever direction is chosen. Otherwise shorter paths come first. Equal
                    // lengths fall back to URI comparison, and identical URIs fall back to request
                    // time.
                    case 5: {
                        if (lhs.uri == null || lhs.uri.getPath() == null) {
                            return -1;
                        }
                        if (rhs.uri == null || rhs.uri.getPath() == null) {
                            return 1;
                        }
                        if (lhs.uri.getPath().length() == rhs.uri.getPath().length()) {
                            if (lhs.uri.equals(rhs.uri)) {
                                return Long.compare(lhs.requestTime, rhs.requestTime) * sortOrder;
                            } else {
                                return (lhs.uri.compareTo(rhs.uri)) * sortOrder;
                            }
                        } else {
                            return (lhs.uri.getPath().length() - rhs.uri.getPath().length()) * sortOrder;
                        }
                    }
                    case 0:
                    default:
                        return Long.compare(lhs.requestTime, rhs.requestTime) * sortOrder;
                }
            }
        });
        sortMode = sortBy;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.bc_activity_connection_history);
        defaultBehaviorEnabled = false;
        // Mode 0 is the starting sort, so the title starts on "Sort by Request Time".
        initTopBar("Sort by Request Time");
        getTopBarFragment().setButtonStyles(-469762048, TopBarFragment.ButtonStyle.DEFAULT, TopBarFragment.ButtonStyle.DEFAULT, 0);
        // sortOrder starts at 1, so this is ascending by request time.
        sortConnections(0);
        if(launchTime == 0 && !connections.isEmpty()){
            // After the ascending sort, index 0 is the earliest request, and it becomes the offset
            // baseline.
            CacheRequest cacheRequest = connections.get(0);
            if(cacheRequest != null){
                launchTime = cacheRequest.requestTime;
            }
        }
        ListView listView = (ListView) findViewById(ViewIds.bc_log_browser_list_view);
        // The adapter wraps the same static list object, so re-sorting it and notifying the
        // adapter redraws in the new order.
        adapter = new ArrayAdapter<CacheRequest>(this, LayoutRes2.bc_view_item_connection, connections) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View rootView = null;
                if (convertView == null) {
                    final LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflating with a root attaches the row to this LinearLayout and returns the
                    // wrapper. That wrapper is what later comes back as convertView.
                    ViewGroup viewLayout = new LinearLayout(getContext());
                    rootView = vi.inflate(LayoutRes2.bc_view_item_connection, viewLayout);
                } else {
                    rootView = convertView;
                }
                CacheRequest cacheRequest = getItem(position);
                if (cacheRequest != null) {
                    TextView number = (TextView) rootView.findViewById(ViewIds.connection_number);
                    if (number != null) {
                        // Ascending rows count 1..n from the top, and descending rows count down
                        // from n. With 10 requests in descending order, position 0 shows "#10". A
                        // trailing "*" marks a retried request.
                        if (ConnectionHistoryActivity.this.sortOrder > 0) {
                            number.setText("#" + (position + 1) + (cacheRequest.retryCount == 0 ? "" : "*"));
                        } else {
                            number.setText("#" + (ConnectionHistoryActivity.this.connections.size() - position) + (cacheRequest.retryCount == 0 ? "" : "*"));
                        }
                    }
                    View connectionItem = rootView.findViewById(ViewIds.connection_item);
                    // Row background by host prefix: "live-" gives blue, "app" gives yellow, and
                    // anything else gives white.
                    if (connectionItem != null && cacheRequest.uri.getHost() != null) {
                        if (cacheRequest.uri.getHost().startsWith("live-")) {
                            connectionItem.setBackgroundResource(DrawableIds.bc_general_radius_lite_blue_background_no_border);
                        } else if (cacheRequest.uri.getHost().startsWith("app")) {
                            connectionItem.setBackgroundResource(DrawableIds.bc_general_radius_lite_yellow_background_no_border);
                        } else {
                            connectionItem.setBackgroundResource(DrawableIds.bc_general_radius_white_background_no_border);
                        }
                    }

                    TextView path = (TextView) rootView.findViewById(ViewIds.connection_path);
                    if (path != null) {
                        path.setText(cacheRequest.uri.getPath());
                    }
                    TextView uri = (TextView) rootView.findViewById(ViewIds.connection_uri);
                    if (uri != null) {
                        uri.setText(cacheRequest.uri.toString());
                    }
                    TextView info = (TextView) rootView.findViewById(ViewIds.connection_info);
                    if (info != null) {
                        if (cacheRequest.method != null) {
                            // Example: retryCount 2, GET, a 120-character URI, 3400 response bytes
                            // and no source give "[2] GET, 120 -> 3400 Bytes, n/a". The line is
                            // hidden when method is null.
                            String infoString = (cacheRequest.retryCount == 0 ? "" : ("[" + cacheRequest.retryCount + "] "))
                                    + cacheRequest.method + ", "
                                    + cacheRequest.uri.toString().length() + " -> " + cacheRequest.responseSize + " Bytes, "
                                    + (cacheRequest.responseSource == null ? "n/a" : cacheRequest.responseSource);
                            info.setVisibility(View.VISIBLE);
                            info.setText(infoString);
                        } else {
                            info.setVisibility(View.GONE);
                        }
                    }
                    TextView date = (TextView) rootView.findViewById(ViewIds.connection_date);
                    if (date != null) {
                        // A requestTime of zero means no time was recorded, so the date line is
                        // hidden.
                        if (cacheRequest.requestTime != 0) {
                            Date dateData = new Date(cacheRequest.requestTime);
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US);
                            date.setVisibility(View.VISIBLE);
                            String addTime = "";
                            // Offsets from launch and from the previous request, only in ascending request-time order
                            if (sortOrder > 0 && sortMode == 0) {
                                // The first row measures its gap from launchTime, and later rows
                                // from the row above, which in this order is the previous request.
                                // Example: launch 1000, previous 1500, this 1800 gives "+800 ms
                                // (+300 ms)".
                                long gap = launchTime;
                                if (position > 0) {
                                    CacheRequest before = getItem(position - 1);
                                    if (before != null) {
                                        gap = before.requestTime;
                                    }
                                }
                                addTime = String.format(Locale.US, ", launch: +%,d ms (+%,d ms) ", cacheRequest.requestTime - launchTime, cacheRequest.requestTime - gap);
                            }
                            date.setText(simpleDateFormat.format(dateData) + addTime);
                        } else {
                            date.setVisibility(View.GONE);
                        }
                    }
                    TextView timeStamp = (TextView) rootView.findViewById(ViewIds.connection_time_stamp);
                    if (timeStamp != null) {
                        timeStamp.setText(String.format(Locale.US, "connect (%,d ms) + stream (%,d ms) = resp.(%,d ms)", cacheRequest.connectTime, cacheRequest.streamTime, cacheRequest.connectTime + cacheRequest.streamTime));
                    }
                    View cacheInfo = rootView.findViewById(ViewIds.cache_info);
                    if (cacheInfo != null) {
                        // The badge shows only for the two cache source strings, with a different
                        // background for each. Every other source hides it.
                        if (cacheRequest.responseSource != null && (cacheRequest.responseSource.equals("CACHE 200") || cacheRequest.responseSource.equals("CONDITIONAL_CACHE 304"))) {
                            cacheInfo.setVisibility(View.VISIBLE);
                            if (cacheRequest.responseSource.equals("CACHE 200")) {
                                cacheInfo.setBackgroundResource(DrawableIds.bc_general_radius_connect_cache_background);
                            } else {
                                cacheInfo.setBackgroundResource(DrawableIds.bc_general_radius_connect_post_background);
                            }
                        } else {
                            cacheInfo.setVisibility(View.GONE);
                        }
                    }
                    TextView response = (TextView) rootView.findViewById(ViewIds.connection_response);
                    if (response != null) {
                        response.setVisibility(View.VISIBLE);
                        // A non-zero errorCode takes precedence. Three known codes get short
                        // labels, and any other code is shown as its number, all on the fail
                        // background.
                        if (cacheRequest.errorCode != 0) {
                            if (cacheRequest.errorCode == NetTask.ErrorCode.timeout.getCode()) {
                                response.setText("TO");
                            } else if (cacheRequest.errorCode == NetTask.ErrorCode.badRequest.getCode()) {
                                response.setText("BR");
                            } else if (cacheRequest.errorCode == NetTask.ErrorCode.connectCancelled.getCode()) {
                                response.setText("CC");
                            } else {
                                response.setText(String.format("%d", cacheRequest.errorCode));
                            }
                            response.setBackgroundResource(DrawableIds.bc_general_radius_connect_fail_background);
                        } else {
                            // No response code and not finished means the request is still
                            // running.
                            if (cacheRequest.responseCode == 0 && !cacheRequest.finished) {
                                response.setText("WAIT");
                                response.setBackgroundResource(DrawableIds.bc_general_radius_connect_wait_background);
                            } else {
                                if (cacheRequest.responseCode == -1) {
                                    response.setText("BAD");
                                } else {
                                    response.setText(String.format(Locale.US, "%d", cacheRequest.responseCode));
                                }
                                // Only 200 gets the success background. Any other code, including
                                // the "BAD" case of -1, uses the fail background.
                                if (cacheRequest.responseCode == 200) {
                                    response.setBackgroundResource(DrawableIds.bc_general_radius_connect_success_background);
                                } else {
                                    response.setBackgroundResource(DrawableIds.bc_general_radius_connect_fail_background);
                                }
                            }
                        }
                    }
                    View left = rootView.findViewById(ViewIds.connection_leftpanel);
                    if (left != null) {
                        // Each bind re-tags the panel, so a recycled row copies the request it
                        // currently shows.
                        left.setTag(cacheRequest);
                        left.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CacheRequest cacheRequest = (CacheRequest) v.getTag();
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText(null, cacheRequest.uri.toString());
                                clipboard.setPrimaryClip(clip);
                                ToastHelper.showText("Copy DeepLink to Clipboard: " + cacheRequest.uri);
                            }
                        });
                    }
                    TextView duration = (TextView) rootView.findViewById(ViewIds.connection_duration);
                    if (duration != null) {
                        // Reset first because rows are recycled, and an earlier highlight would
                        // otherwise stay on.
                        duration.setBackgroundColor(Color.TRANSPARENT);
                        // The column follows the sort key. Mode 2 shows URI length and highlights
                        // it above 500. Mode 3 shows response size and highlights it above 1000.
                        // Every other mode shows connect plus stream time and highlights it above
                        // 3000 ms, or shows "BAD" when connectTime is -1.
                        switch (sortMode) {
                            case 2:
                                duration.setText(String.format(Locale.US, " %,d Bytes ", cacheRequest.uri.toString().length()));
                                if (cacheRequest.uri.toString().length() > 500) {
                                    duration.setBackgroundColor(Color.YELLOW);
                                }
                                break;
                            case 3:
                                duration.setText(String.format(Locale.US, " %,d Bytes ", cacheRequest.responseSize));
                                if (cacheRequest.responseSize > 1000) {
                                    duration.setBackgroundColor(Color.YELLOW);
                                }
                                break;
                            default:
                                if (cacheRequest.connectTime == -1) {
                                    duration.setText("BAD");
                                } else {
                                    long respTime = (cacheRequest.connectTime + cacheRequest.streamTime);
                                    duration.setText(String.format(Locale.US, " %,d ms ", respTime));
                                    if (respTime > 3000) {
                                        duration.setBackgroundColor(Color.YELLOW);
                                    }
                                }
                                break;
                        }
                    }
                    View launchByWeb = rootView.findViewById(ViewIds.launch_by_web);
                    if (launchByWeb != null) {
                        // The tag carries the request to the shared logItemClickListener.
                        launchByWeb.setTag(cacheRequest);
                        launchByWeb.setOnClickListener(logItemClickListener);
                    }
                }
                return rootView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(connectionItemClickListener);
        // Scrolls to the last row, which in the starting ascending order is the newest request.
        listView.setSelection(listView.getCount() - 1);
    }

    @Override
    public void onRightBtnClick(View view) {
        showMoreOption(view);
    }

    /**
     * A new menu is built on every tap, so the Ascending check mark always reflects the current
     * sortOrder.
     */
    public void showMoreOption(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        Menu menu = popupMenu.getMenu();

        menu.add("Request Time").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each key item re-sorts, redraws the rows and retitles the bar. The modes are 0
                // request time, 1 connect+request+stream total, 2 URI length, 3 response size, 4
                // connect time and 5 path.
                sortConnections(0);
                adapter.notifyDataSetChanged();
                setTopBarTitle("Sort by Request Time");
                return true;
            }
        });
        menu.add("Response Time").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                sortConnections(1);
                adapter.notifyDataSetChanged();
                setTopBarTitle("Sort by Response Time");
                return true;
            }
        });
        menu.add("Request Size").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                sortConnections(2);
                adapter.notifyDataSetChanged();
                setTopBarTitle("Sort by Request Size");
                return true;
            }
        });
        menu.add("Response Size").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                sortConnections(3);
                adapter.notifyDataSetChanged();
                setTopBarTitle("Sort by Response Size");
                return true;
            }
        });
        menu.add("Response Duration").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                sortConnections(4);
                adapter.notifyDataSetChanged();
                setTopBarTitle("Sort by Response Duration");
                return true;
            }
        });
        menu.add("Path Name").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                sortConnections(5);
                adapter.notifyDataSetChanged();
                setTopBarTitle("Sort by Path Name");
                return true;
            }
        });
        menu.add("Ascending").setCheckable(true).setChecked(sortOrder > 0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Flips the direction and re-sorts with the current mode. The title stays the same
                // because the key has not changed.
                sortOrder = sortOrder * -1;
                sortConnections(sortMode);
                adapter.notifyDataSetChanged();
                return true;
            }
        });
        popupMenu.show();
    }
}
