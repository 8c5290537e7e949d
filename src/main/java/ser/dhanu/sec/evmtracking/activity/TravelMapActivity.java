/*
 * Shows the signed-in user's recorded travel points on a Leaflet map inside a WebView, with a
 * horizontal list of stops and summary figures. Points are read from the database into allPoints
 * and narrowed by the chosen source filter into filteredPoints. That one list drives the adapter,
 * the count and distance stats, and the JSON sent to the page. Java reaches the page only through
 * evaluateJavascript calls to window functions defined in buildMapHtml, and these calls are
 * skipped until onPageFinished sets isMapLoaded. Live GPS fixes are kept in currentLiveLocation
 * and drawn as a separate marker; updates start on resume and stop on pause and destroy.
 */
package ser.dhanu.sec.evmtracking.activity;

import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import ser.dhanu.sec.evmtracking.EVMApp;
import ser.dhanu.sec.evmtracking.R;
import ser.dhanu.sec.evmtracking.database.DatabaseHelper;
import ser.dhanu.sec.evmtracking.utility.Constants;
import ser.dhanu.sec.evmtracking.utility.FusedLocationUtil;

public class TravelMapActivity extends AppCompatActivity {

    /**
     * FILTER_AUTO and FILTER_DAILY are compared case-insensitively against each point's source, so
     * they must match the source text the database stores; FILTER_ALL is only compared by identity
     * of meaning and never matched against a source.
     */
    private static final String FILTER_ALL = "ALL";
    private static final String FILTER_AUTO = "Auto Live";
    private static final String FILTER_DAILY = "Daily Update";

    private TextView tvMapSubtitle, tvMapPointsCount, tvMapDistance, tvMapLiveStatus;
    private RecyclerView rvTravelStops;
    private WebView mapWebView;

    private FusedLocationUtil fusedLocationUtil;
    /**
     * Latest fix that passed FusedLocationUtil.isValidLocation; stays null until the first one
     * arrives, which makes the locate button fall back to starting updates.
     */
    private Location currentLiveLocation;

    /**
     * Full history for the current user, refilled on every loadHistoryFromDb call.
     */
    private final List<DatabaseHelper.TravelPoint> allPoints = new ArrayList<>();
    /**
     * Subset of allPoints in the same order; the adapter holds this exact list object, so it must
     * be cleared and refilled in place, never replaced.
     */
    private final List<DatabaseHelper.TravelPoint> filteredPoints = new ArrayList<>();

    private TravelStopAdapter stopAdapter;
    private String activeFilter = FILTER_ALL;
    /**
     * Set once the page has finished loading; every push to the page checks it, because the window
     * functions do not exist before then.
     */
    private boolean isMapLoaded = false;
    private boolean isPermissionPrompted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.setSystemBarColor(this);
        setContentView(R.layout.activity_travel_map);

        ImageButton btnMapBack = findViewById(R.id.btnMapBack);
        MaterialButton btnFitRoute = findViewById(R.id.btnFitRoute);
        FloatingActionButton fabMyLocation = findViewById(R.id.fabMyLocation);
        ChipGroup chipGroupFilter = findViewById(R.id.chipGroupFilter);
        
        tvMapSubtitle = findViewById(R.id.tvMapSubtitle);
        tvMapPointsCount = findViewById(R.id.tvMapPointsCount);
        tvMapDistance = findViewById(R.id.tvMapDistance);
        tvMapLiveStatus = findViewById(R.id.tvMapLiveStatus);
        rvTravelStops = findViewById(R.id.rvTravelStops);
        mapWebView = findViewById(R.id.mapWebView);

        // Falls back to an empty id when there is no session; the subtitle then shows the generic
        // label.
        String userId = EVMApp.getSession() != null ? EVMApp.getSession().getUserID() : "";
        tvMapSubtitle.setText("Officer: " + (!TextUtils.isEmpty(userId) ? userId : "Active User"));

        btnMapBack.setOnClickListener(v -> finish());

        btnFitRoute.setOnClickListener(v -> {
            if (isMapLoaded) {
                mapWebView.evaluateJavascript("if(window.fitRouteBounds) window.fitRouteBounds();", null);
            }
        });

        // With a fix and a loaded page this recentres on the live position; otherwise it shows a
        // toast and (re)starts location updates, so a later fix will place the marker.
        fabMyLocation.setOnClickListener(v -> {
            if (currentLiveLocation != null && isMapLoaded) {
                String js = String.format(Locale.US, "if(window.focusLiveLocation) window.focusLiveLocation(%f, %f);",
                        currentLiveLocation.getLatitude(), currentLiveLocation.getLongitude());
                mapWebView.evaluateJavascript(js, null);
            } else {
                Toast.makeText(this, "Acquiring live GPS location...", Toast.LENGTH_SHORT).show();
                startLiveLocation();
            }
        });

        // Any checked id other than the two known chips, including none checked, resets the filter
        // to all points.
        chipGroupFilter.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.chipAutoLive) {
                activeFilter = FILTER_AUTO;
            } else if (checkedId == R.id.chipDailyUpdates) {
                activeFilter = FILTER_DAILY;
            } else {
                activeFilter = FILTER_ALL;
            }
            applyFilterAndRender();
        });

        // Setup RecyclerView
        stopAdapter = new TravelStopAdapter(filteredPoints, (position, point) -> {
            // The adapter position equals the marker index in the page, because both the list and
            // the JSON array are built from filteredPoints in the same order; e.g. tapping the
            // third card calls focusStop(2).
            if (isMapLoaded) {
                String js = String.format(Locale.US, "if(window.focusStop) window.focusStop(%d);", position);
                mapWebView.evaluateJavascript(js, null);
            }
        });
        rvTravelStops.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvTravelStops.setAdapter(stopAdapter);

        // Setup WebView
        setupWebView();
        // Runs before the page loads, so the route push inside it returns early; onPageFinished
        // pushes the route again once the map exists.
        loadHistoryFromDb();
    }

    /**
     * JavaScript must be enabled for Leaflet and for the evaluateJavascript bridge to run.
     */
    private void setupWebView() {
        WebSettings settings = mapWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        mapWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The flag is set before pushing so the two push methods pass their isMapLoaded
                // check; this replays the current route and any fix that arrived while the page
                // was loading.
                isMapLoaded = true;
                pushRouteToMap();
                pushLiveLocationToMap();
            }
        });

        // The HTML is an inline string, but its stylesheet, script and map tiles are fetched over
        // the network, so without connectivity the map stays blank while the list and stats still
        // work.
        mapWebView.loadDataWithBaseURL("https://unpkg.com/", buildMapHtml(), "text/html", "UTF-8", null);
    }

    /**
     * Binds each filtered point to a card showing source, 1-based title, time, coordinates and
     * sync state, and reports taps back with the adapter position.
     */
    private static class TravelStopAdapter extends RecyclerView.Adapter<TravelStopAdapter.StopViewHolder> {

        interface OnStopClickListener {
            void onStopClick(int position, DatabaseHelper.TravelPoint point);
        }

        private final List<DatabaseHelper.TravelPoint> items;
        private final OnStopClickListener listener;

        TravelStopAdapter(List<DatabaseHelper.TravelPoint> items, OnStopClickListener listener) {
            this.items = items;
            this.listener = listener;
        }

        @NonNull
        @Override
        public StopViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_travel_stop, parent, false);
            return new StopViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull StopViewHolder holder, int position) {
            DatabaseHelper.TravelPoint point = items.get(position);

            holder.tvSource.setText(point.source);
            // Numbering is position + 1 within the filtered list, matching the "#n" labels in the
            // map popups.
            holder.tvTitle.setText("#" + (position + 1) + " " + point.title);
            holder.tvTime.setText(!TextUtils.isEmpty(point.takenDate) ? point.takenDate : "Time N/A");
            holder.tvCoords.setText(String.format(Locale.US, "%.5f, %.5f", point.lat, point.lng));
            
            holder.tvStatus.setText(point.synced ? "Synced" : "Pending");
            holder.tvStatus.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                    point.synced ? R.color.status_success : R.color.status_warning));

            holder.itemView.setOnClickListener(v -> {
                // The position is read at click time rather than captured at bind time, so a card
                // whose data changed since binding reports its current index; NO_POSITION is
                // skipped.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && listener != null) {
                    listener.onStopClick(pos, items.get(pos));
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class StopViewHolder extends RecyclerView.ViewHolder {
            final TextView tvSource, tvStatus, tvTitle, tvTime, tvCoords;

            StopViewHolder(@NonNull View itemView) {
                super(itemView);
                tvSource = itemView.findViewById(R.id.tvStopSource);
                tvStatus = itemView.findViewById(R.id.tvStopStatus);
                tvTitle = itemView.findViewById(R.id.tvStopTitle);
                tvTime = itemView.findViewById(R.id.tvStopTime);
                tvCoords = itemView.findViewById(R.id.tvStopCoords);
            }
        }
    }

    /**
     * Falls back to DatabaseHelper.getInstance when the application holds no helper; the result
     * then goes through filtering, which also refreshes the list, stats and map.
     */
    private void loadHistoryFromDb() {
        allPoints.clear();
        String userId = EVMApp.getSession() != null ? EVMApp.getSession().getUserID() : "";
        DatabaseHelper db = EVMApp.getDbHelper();
        if (db == null) db = DatabaseHelper.getInstance(getApplicationContext());
        allPoints.addAll(db.getTravelHistory(userId));
        applyFilterAndRender();
    }

    private void applyFilterAndRender() {
        filteredPoints.clear();
        for (DatabaseHelper.TravelPoint p : allPoints) {
            // For example, with the Daily Update chip checked, a point whose source is "daily
            // update" is kept, while an "Auto Live" point is dropped.
            if (FILTER_ALL.equals(activeFilter) || activeFilter.equalsIgnoreCase(p.source)) {
                filteredPoints.add(p);
            }
        }
        stopAdapter.notifyDataSetChanged();
        updateStats();
        pushRouteToMap();
    }

    /**
     * Distance is the sum of straight-line legs between consecutive filtered points in list order,
     * not a road distance. Legs of 1200 m and 800 m give 2000 m, shown as "2.00 km"; zero or one
     * point gives "0.00 km".
     */
    private void updateStats() {
        tvMapPointsCount.setText(String.valueOf(filteredPoints.size()));
        float totalMeters = 0f;
        float[] res = new float[1];
        for (int i = 1; i < filteredPoints.size(); i++) {
            DatabaseHelper.TravelPoint prev = filteredPoints.get(i - 1);
            DatabaseHelper.TravelPoint curr = filteredPoints.get(i);
            // distanceBetween writes the leg length in metres into res[0]; the one array is reused
            // for every leg.
            Location.distanceBetween(prev.lat, prev.lng, curr.lat, curr.lng, res);
            totalMeters += res[0];
        }
        float km = totalMeters / 1000f;
        tvMapDistance.setText(String.format(Locale.US, "%.2f km", km));
    }

    /**
     * Serialises filteredPoints to a JSON array literal and hands it to renderTravelHistory, which
     * replaces all markers and the polyline, then refits the view. An empty list clears the map.
     * Any exception while building the JSON is swallowed, so the map simply keeps its previous
     * drawing.
     */
    private void pushRouteToMap() {
        if (!isMapLoaded || mapWebView == null) return;
        try {
            JSONArray arr = new JSONArray();
            for (DatabaseHelper.TravelPoint p : filteredPoints) {
                JSONObject obj = new JSONObject();
                obj.put("title", p.title);
                obj.put("lat", p.lat);
                obj.put("lng", p.lng);
                obj.put("date", p.takenDate);
                obj.put("source", p.source);
                obj.put("synced", p.synced);
                arr.put(obj);
            }
            String js = "if(window.renderTravelHistory) window.renderTravelHistory(" + arr.toString() + ");";
            mapWebView.evaluateJavascript(js, null);
        } catch (Exception ignored) {}
    }

    /**
     * Locale.US keeps a dot as the decimal separator; a comma-decimal locale would produce broken
     * JavaScript arguments.
     */
    private void pushLiveLocationToMap() {
        if (!isMapLoaded || mapWebView == null || currentLiveLocation == null) return;
        String js = String.format(Locale.US, "if(window.updateLiveLocation) window.updateLiveLocation(%f, %f);",
                currentLiveLocation.getLatitude(), currentLiveLocation.getLongitude());
        mapWebView.evaluateJavascript(js, null);
    }

    /**
     * A new callback object is built on every call, but the util is only constructed once, so it
     * keeps the first callback; later calls just restart updates on the existing util.
     */
    private void startLiveLocation() {
        FusedLocationUtil.LocationCallback callback = new FusedLocationUtil.LocationCallback() {
            @Override
            public void onHandleNewLocation(Location location) {
                // Fixes that arrive after the activity starts finishing are ignored, since the
                // views and WebView may already be torn down.
                if (isFinishing() || isDestroyed() || !FusedLocationUtil.isValidLocation(location)) return;
                currentLiveLocation = location;
                tvMapLiveStatus.setText("Live GPS");
                tvMapLiveStatus.setTextColor(ContextCompat.getColor(TravelMapActivity.this, R.color.status_success));
                pushLiveLocationToMap();
            }

            @Override
            public void onMockLocationDetected() {
                tvMapLiveStatus.setText("Mock Blocked");
                tvMapLiveStatus.setTextColor(ContextCompat.getColor(TravelMapActivity.this, R.color.status_danger));
            }

            @Override
            public void onLocationPermissionMissing() {
                tvMapLiveStatus.setText("No Perm");
                tvMapLiveStatus.setTextColor(ContextCompat.getColor(TravelMapActivity.this, R.color.status_warning));
                // Asked once per activity instance: the prompt pauses the map, and a refusal
                // would otherwise bring the prompt back on every resume.
                if (!isPermissionPrompted) {
                    isPermissionPrompted = true;
                    FusedLocationUtil.requestLocationPermission(TravelMapActivity.this);
                }
            }
        };

        if (fusedLocationUtil == null) {
            fusedLocationUtil = new FusedLocationUtil(this, callback);
        }
        fusedLocationUtil.startLocationUpdate();
    }

    /**
     * History is reloaded on every resume, so points saved while the screen was hidden appear
     * without reopening it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadHistoryFromDb();
        startLiveLocation();
    }

    /**
     * Stopping here keeps GPS from running while the screen is not visible; onResume starts it
     * again.
     */
    @Override
    protected void onPause() {
        if (fusedLocationUtil != null) fusedLocationUtil.stopLocationUpdate();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (fusedLocationUtil != null) fusedLocationUtil.stopLocationUpdate();
        // The WebView is destroyed after location updates stop, so no late fix can push into a
        // destroyed view.
        if (mapWebView != null) mapWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the location request code is handled. A single granted entry is enough to restart
        // location updates.
        if (requestCode == FusedLocationUtil.LOCATION_PERMISSION_REQUEST_CODE) {
            for (int r : grantResults) {
                if (r == PackageManager.PERMISSION_GRANTED) {
                    startLiveLocation();
                    return;
                }
            }
        }
    }

    /**
     * Builds the whole map page. renderTravelHistory draws a pin per point (first green, last
     * amber, others blue; a single point gets the first colour), joins them with a dashed line
     * when there are two or more, and fits the view with a 25% margin capped at zoom 16. esc()
     * escapes text fields before they go into popup HTML. updateLiveLocation creates the pulsing
     * marker once and moves it afterwards, centring on it only when no stops are drawn.
     * fitRouteBounds falls back to the live marker when the route is empty.
     */
    private String buildMapHtml() {
        return "<!DOCTYPE html><html><head>" +
                "<meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no'/>" +
                "<link rel='stylesheet' href='https://unpkg.com/leaflet@1.9.4/dist/leaflet.css'/>" +
                "<script src='https://unpkg.com/leaflet@1.9.4/dist/leaflet.js'></script>" +
                "<style>html,body,#map{margin:0;padding:0;width:100%;height:100%;background:#E2E8F0;font-family:sans-serif;}" +
                ".pulse{width:16px;height:16px;border-radius:50%;background:#0EA5E9;border:3px solid #fff;box-shadow:0 0 0 6px rgba(14,165,233,0.35);}" +
                ".pin{width:14px;height:14px;border-radius:50%;border:2.5px solid #fff;box-shadow:0 2px 6px rgba(0,0,0,0.35);}</style></head>" +
                "<body><div id='map'></div>" +
                "<script>" +
                "var map = L.map('map',{zoomControl:false}).setView([20.5937,78.9629],5);" +
                "L.tileLayer('https://{s}.tile.openstreetmap.org/{z}/{x}/{y}.png',{maxZoom:19}).addTo(map);" +
                "var routeGroup = L.featureGroup().addTo(map);" +
                "var stopMarkers = [];" +
                "var liveMarker = null;" +
                "function esc(s){ return String(s||'').replace(/&/g,'&amp;').replace(/</g,'&lt;').replace(/>/g,'&gt;'); }" +
                "window.renderTravelHistory = function(points){" +
                "  routeGroup.clearLayers(); stopMarkers = [];" +
                "  if(!points || points.length===0){ return; }" +
                "  var latlngs = [];" +
                "  for(var i=0;i<points.length;i++){" +
                "    var p = points[i]; latlngs.push([p.lat, p.lng]);" +
                "    var color = (i===0) ? '#059669' : (i===points.length-1 ? '#D97706' : '#0369A1');" +
                "    var icon = L.divIcon({className:'',html:\"<div class='pin' style='background:\"+color+\"'></div>\",iconSize:[14,14],iconAnchor:[7,7]});" +
                "    var badge = p.synced ? '<span style=\"color:#059669;font-weight:bold\">Synced</span>' : '<span style=\"color:#D97706;font-weight:bold\">Pending</span>';" +
                "    var html = '<b>#'+(i+1)+' '+esc(p.title)+'</b><br/>'+esc(p.source)+' \u2022 '+badge+'<br/><small>'+esc(p.date)+'</small><br/><small>'+p.lat.toFixed(5)+', '+p.lng.toFixed(5)+'</small>';" +
                "    var m = L.marker([p.lat, p.lng],{icon:icon}).bindPopup(html);" +
                "    routeGroup.addLayer(m); stopMarkers.push(m);" +
                "  }" +
                "  if(latlngs.length>1){" +
                "    L.polyline(latlngs,{color:'#0369A1',weight:4,opacity:0.85,dashArray:'8,6'}).addTo(routeGroup);" +
                "  }" +
                "  window.fitRouteBounds();" +
                "};" +
                "window.fitRouteBounds = function(){" +
                "  if(routeGroup.getLayers().length>0){ map.fitBounds(routeGroup.getBounds().pad(0.25),{maxZoom:16}); }" +
                "  else if(liveMarker){ map.setView(liveMarker.getLatLng(),15); }" +
                "};" +
                "window.focusStop = function(idx){" +
                "  if(stopMarkers[idx]){ map.setView(stopMarkers[idx].getLatLng(),16,{animate:true}); stopMarkers[idx].openPopup(); }" +
                "};" +
                "window.updateLiveLocation = function(lat,lng){" +
                "  if(!liveMarker){" +
                "    var liveIcon = L.divIcon({className:'',html:\"<div class='pulse'></div>\",iconSize:[16,16],iconAnchor:[8,8]});" +
                "    liveMarker = L.marker([lat,lng],{icon:liveIcon}).addTo(map).bindPopup('<b>Current Live Location</b>');" +
                "    if(stopMarkers.length===0){ map.setView([lat,lng],15); }" +
                "  } else { liveMarker.setLatLng([lat,lng]); }" +
                "};" +
                "window.focusLiveLocation = function(lat,lng){" +
                " map.setView([lat,lng],16,{animate:true});" +
                " if(liveMarker) liveMarker.openPopup();" +
                " };" +
                "</script></body></html>";
    }
}
