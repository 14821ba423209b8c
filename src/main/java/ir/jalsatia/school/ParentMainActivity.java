/*
 * Runs the parent's main screen: a map, a bottom sheet with children and messages tabs, and a
 * driver info box. When the children tab reports a choice through didSelect, the chosen child is
 * stored in mSelectedChild, the sheet collapses, the driver box is filled, and a
 * ParentDriverTracker starts for that child's driver if the map is ready. Each tracking result
 * reaches completionTrackingDriver, which loads the child's avatar through Glide and redraws a
 * single marker at the driver's position. On an error it removes the marker and sends the camera
 * back to the tehran point. Tracking stops in onPause and starts again in onResume, and the
 * MaintenanceActivity superclass runs its update check from onCreate.
 */
package ir.jalsatia.school;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ir.jalsatia.school.components.BottomSheetBehavior;
import ir.jalsatia.school.components.dialogs.ConfirmDialog;
import ir.jalsatia.school.components.fragments.ParentChildrenFragment;
import ir.jalsatia.school.components.fragments.ParentMessageFragment;
import ir.jalsatia.school.components.views.IRPelakView;
import ir.jalsatia.school.core.ParentDriverTracker;
import ir.jalsatia.school.database.model.ParentChild;
import ir.jalsatia.school.exeptions.NetworkException;
import ir.jalsatia.school.exeptions.TrackingDriverException;
import ir.jalsatia.school.network.push.TrackingDriver;
import ir.jalsatia.school.permissions.Permissions;
import ir.jalsatia.school.tasks.ParentChildrenTask;
import ir.jalsatia.school.tasks.ParentSignOutTask;
import ir.jalsatia.school.util.DynamicLanguage;
import ir.jalsatia.school.util.MarkerUtil;
import ir.jalsatia.school.util.StatusBar;
import ir.jalsatia.school.util.Util;

public class ParentMainActivity extends MaintenanceActivity implements
        OnMapReadyCallback, ParentChildrenFragment.ChildrenSelectDelegate {

    private static final String TAG = ParentMainActivity.class.getSimpleName();

    private View mDimView;
    private BottomSheetBehavior mBottomSheetBehavior;
    private CardView mDriverBox;
    private ViewPager viewPager;
    private FloatingActionButton menuButton;

    /**
     * Null until the first child is selected. On each later selection the old tracker is stopped
     * and this one is replaced.
     */
    private ParentDriverTracker mDriverTracker;
    private final DynamicLanguage dynamicLanguage = new DynamicLanguage();
    private GoogleMap mMap;
    /**
     * Zoom level used when moving to the marker. It starts at 15, and after the first marker it is
     * read from the live camera, so a zoom the user chose is kept between updates.
     */
    private Float markerZoom = 15f;
    /**
     * False until a marker has been shown. moveCameraMapTop sets it back to false, so the next
     * marker uses the saved markerZoom instead of reading the wide view's zoom.
     */
    private Boolean firstMarkerZoom = false;
    private Marker marker;
    /**
     * The last Glide load for the marker avatar. It is kept so the next update can clear it before
     * starting a new load.
     */
    private FutureTarget<Drawable> mAvatarTarget;
    /**
     * Set only in onMapReady. Until then, didSelect shows a toast and starts no tracking, which
     * keeps mMap from being used before it is assigned.
     */
    private Boolean mapLoaded = false;
    private ParentChild mSelectedChild;
    /**
     * Camera target at zoom 10, used when the map first loads and after each tracking error.
     */
    private LatLng tehran = new LatLng(35.7123101, 51.3996952);

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass starts its throttled update check here.
        super.onCreate(savedInstanceState);
        dynamicLanguage.onCreate(this);
        setContentView(R.layout.activity_parent_main);
        StatusBar.semiTransparent(this);

        // initialViews must run first: initialResources uses menuButton and bindDriverInfo uses
        // mDriverBox, and both are found there.
        initialViews();
        initialResources();
        setupViewPager();
        setupBottomSheetBehavior();
        setupMap();

        // Runs on the shared thread pool executor rather than the serial default, so it does not
        // wait behind other AsyncTasks.
        getChildren();

        // Bind default information of driver
        bindDriverInfo();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();

        dynamicLanguage.onResume(this);

        // Null until a child has been chosen. Otherwise this restarts the tracking that onPause
        // stopped, with the same driver.
        if (mDriverTracker != null) {
            mDriverTracker.start();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // An expanded sheet collapses first, and only a back press with the sheet in another state
        // leaves the activity.
        if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Initialize resources of View
     */
    private void initialResources() {
        menuButton.setOnClickListener(this::openMenu);

        // Opens the sheet on page 0, which is the children list, so the user can pick a child.
        findViewById(R.id.select_child).setOnClickListener(view -> {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            viewPager.setCurrentItem(0);
        });
    }

    /**
     * Show menu in floating button
     */
    private void openMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        // Only action_logout is handled. Any other item is still consumed by returning true.
        popupMenu.getMenuInflater().inflate(R.menu.driver_main_menu, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_logout)
                logout();

            return true;
        });

        popupMenu.show();
    }

    /**
     * Show a dialog for sign out
     */
    private void logout() {
        // Sign-out runs only from the dialog's confirm button, on the thread pool executor.
        new ConfirmDialog(this, R.string.logout, getString(R.string.logout_message),
                (dialog, which) -> {
                    new ParentSignOutTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                })
                .show();
    }

    /**
     * Setup map and initialize it for first time
     */
    private void setupMap() {
        // The cast requires R.id.map to be a SupportMapFragment. getMapAsync calls onMapReady
        // later, on the main thread.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    private void getChildren() {
        new ParentChildrenTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mMap = googleMap;
        // Jumps to the view without animation, since there is no marker yet.
        this.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(tehran, 10));
        mapLoaded = true;
    }

    /**
     * Initialize views
     */
    private void initialViews() {
        mDimView = findViewById(R.id.dim);
        mDriverBox = findViewById(R.id.driver_box);
        menuButton = findViewById(R.id.menu);
    }

    /**
     * Setup driver children ViewPager for selecting current Driver
     */
    private void setupViewPager() {
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new ParentPagerAdapter(getSupportFragmentManager(), this));
        // The page listener refreshes the sheet's scrolling child after a page switch. The tab
        // listener expands a collapsed sheet when a tab is tapped.
        viewPager.addOnPageChangeListener(new PageChangeListener());

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabSelectedListener());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Also passes the result to the Permissions helper, which gets the activity and the raw
        // arrays.
        Permissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void didSelect(ParentChild parentChild) {
        // Stored first because bindDriverInfo and startDriverTracking both read it.
        mSelectedChild = parentChild;

        // Hide ViewPager and show [mDriverBox]
        new Handler().postDelayed(() -> {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }, 200);

        bindDriverInfo();

        if (mapLoaded) {
            startDriverTracking();
        } else {
            Toast.makeText(this, R.string.parent_map_not_ready, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Only stops the tracker. The object is kept so onResume can start it again.
        stopDriverTracking();
    }

    /**
     * Start timer for tracking current driver
     */
    private void startDriverTracking() {
        // Stops the tracker for any earlier selection before it is replaced, so the old one is not
        // left running.
        stopDriverTracking();

        if (mSelectedChild != null) {
            mDriverTracker = new ParentDriverTracker(mSelectedChild.getDriver());
            // Each result comes back with either a tracking fix or an error.
            mDriverTracker.setDelegate(this::completionTrackingDriver);
            mDriverTracker.start();
        }
    }

    /**
     * Stop timer for tracking current driver
     */
    private void stopDriverTracking() {
        if (mDriverTracker != null)
            mDriverTracker.stop();
    }


    /**
     * The field keeps the removed marker until showDriverOnMap assigns the next one.
     */
    private void removeMarker() {
        if (marker != null)
            marker.remove();
    }

    /**
     * On success, drawing waits for the avatar load, so the marker appears only from
     * getChildAvatar's callbacks. On an error, the marker and camera are reset first. When
     * NetworkException.isa reports true, no toast is shown here.
     */
    private void completionTrackingDriver(TrackingDriver.Tracking tracking, Exception error) {
        if (error == null) {
            getChildAvatar(tracking);
        } else {
            removeMarker();
            moveCameraMapTop();

            if (NetworkException.isa(error, this))
                return;

            // A TrackingDriverException gets a message naming the selected child's driver. Any
            // other error shows its own message.
            if (error instanceof TrackingDriverException) {
                Toast.makeText(this, getString(R.string.parent_driver_tracking_not_available_s, mSelectedChild.getDriver().getName()), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void moveCameraMapTop() {
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(tehran, 10));
        // For example, without this reset the next fix would copy zoom 10 from this wide view
        // instead of keeping the earlier marker zoom.
        firstMarkerZoom = false;
    }

    /**
     * Both paths end in showDriverOnMap. It gets the loaded avatar, or the child_avatar drawable
     * when the child has no image or the load fails.
     */
    private void getChildAvatar(TrackingDriver.Tracking tracking) {
        if (mSelectedChild.getImage().isPresent()) {
            // submit() is used because the drawable goes into a marker bitmap, not a view. Both
            // callbacks return true so Glide does nothing further with the result. The previous
            // update's target is cleared, so Glide releases its image.
            Glide.with(this).clear(mAvatarTarget);
            mAvatarTarget = Glide.with(this).load(mSelectedChild.getImage().get()).apply(RequestOptions.circleCropTransform()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // A failed load still shows the driver, using the default child avatar.
                    showDriverOnMap(tracking, ContextCompat.getDrawable(ParentMainActivity.this, R.drawable.child_avatar));
                    return true;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    showDriverOnMap(tracking, resource);
                    return true;
                }
            }).submit();
        } else {
            showDriverOnMap(tracking, ContextCompat.getDrawable(this, R.drawable.child_avatar));
        }
    }


    private void showDriverOnMap(TrackingDriver.Tracking tracking, Drawable drawable) {
        // The avatar drawable is turned into a bitmap marker icon by MarkerUtil.
        BitmapDescriptor userMarker = BitmapDescriptorFactory.fromBitmap(MarkerUtil.createUserBitmap(this, drawable));

        LatLng markerOptionsPosition = new LatLng(tracking.latitude, tracking.longitude);

        MarkerOptions options = new MarkerOptions()
                .position(markerOptionsPosition)
                .title(mSelectedChild.getName())
                .icon(userMarker);

        // Clear previous marker on the map
        removeMarker();

        // mMap is set here because tracking only starts after onMapReady.
        marker = mMap.addMarker(options);

        // For example, on the first fix the flag is false, so the zoom stays at 15. If the user
        // then pinches to 17, the next fix reads 17 from the camera and keeps it.
        if (firstMarkerZoom)
            markerZoom = mMap.getCameraPosition().zoom;

        firstMarkerZoom = true;

        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(markerOptionsPosition, markerZoom));

    }

    /**
     * Bind driver information with current driver
     */
    private void bindDriverInfo() {
        // The box's first child is the placeholder shown when no child is selected, and the second
        // holds the selected driver's details. The two visibility lines below keep exactly one of
        // them shown.
        View defaultDriver = mDriverBox.getChildAt(0);
        View currentDriver = mDriverBox.getChildAt(1);

        TextView driverName = mDriverBox.findViewById(R.id.driver_name);
        ImageView driverAvatar = mDriverBox.findViewById(R.id.driver_avatar);
        TextView carName = mDriverBox.findViewById(R.id.car_name);
        IRPelakView carPelak = mDriverBox.findViewById(R.id.car_pelak);

        defaultDriver.setVisibility(mSelectedChild == null ? View.VISIBLE : View.GONE);
        currentDriver.setVisibility(mSelectedChild != null ? View.VISIBLE : View.GONE);

        if (mSelectedChild != null) {
            driverName.setText(mSelectedChild.getDriver().getName());
            // For example, a car type "X" and a car name "Y" give "X Y".
            carName.setText(String.format("%s %s", mSelectedChild.getDriver().getCarType(), mSelectedChild.getDriver().getCarName()));
            carPelak.setText(mSelectedChild.getDriver().getCarPelak());

            // The placeholder shows while Glide loads the image. With no image, the resource is
            // set directly, which replaces a previous driver's picture.
            if (mSelectedChild.getDriver().getImage().isPresent()) {
                Glide.with(this)
                        .load(mSelectedChild.getDriver().getImage().get())
                        .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.driver_avatar))
                        .into(driverAvatar);
            } else {
                driverAvatar.setImageResource(R.drawable.driver_avatar);
            }

            // The lambdas read mSelectedChild when tapped, so they follow any later selection.
            driverAvatar.setOnClickListener(v -> callToDriver(mSelectedChild.getDriver().getPhone()));
            driverName.setOnClickListener(v -> callToDriver(mSelectedChild.getDriver().getPhone()));
        }
    }

    private void callToDriver(String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in. A null number shows a toast
        // instead.
        if (phoneNumber != null) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        } else {
            Util.makeToast(this, getString(R.string.parent_no_number_phone));
        }
    }

    /**
     * Setup the bottom sheet behavior and its state callback
     */
    private void setupBottomSheetBehavior() {
        // Must run before anything reads mBottomSheetBehavior, such as back presses, tab taps and
        // didSelect.
        this.mBottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.sheet));
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetDelegate());
    }

    /**
     * Two fixed pages: 0 is the children list and 1 is messages. FragmentPagerAdapter calls
     * getItem only when its fragment manager has no fragment for that position.
     */
    private static class ParentPagerAdapter extends FragmentPagerAdapter {

        private Context mContext;

        private ParentPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.mContext = context;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 gets the messages title.
            return position == 0
                    ? mContext.getString(R.string.parent_children)
                    : mContext.getString(R.string.parent_message);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0
                    ? new ParentChildrenFragment()
                    : new ParentMessageFragment();

        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Keeps the dim overlay in step with the sheet. It is hidden with no click handler when
     * collapsed, and visible with tap-to-collapse while the sheet is moving.
     */
    private class BottomSheetDelegate extends BottomSheetBehavior.BottomSheetCallback {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {

            // STATE_EXPANDED has no branch. The overlay stays as the settling or dragging state
            // left it: visible and collapsing the sheet on tap.
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                mDimView.setVisibility(View.GONE);

                mDimView.setOnClickListener(null);
            } else if (newState == BottomSheetBehavior.STATE_SETTLING
                    || newState == BottomSheetBehavior.STATE_DRAGGING) {
                mDimView.setVisibility(View.VISIBLE);

                mDimView.setOnClickListener(view -> getParentActivity()
                        .mBottomSheetBehavior
                        .setState(BottomSheetBehavior.STATE_COLLAPSED));
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            // The alpha is set to the raw slideOffset and posted to the overlay's message queue
            // rather than set during the callback.
            mDimView.post(() -> {
                getParentActivity()
                        .mDimView
                        .setAlpha(slideOffset);
            });
        }

        private ParentMainActivity getParentActivity() {
            return ParentMainActivity.this;
        }
    }


    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {

            // Posted so the scrolling-child refresh runs after this page-change callback has
            // returned.
            viewPager.post(() -> {
                getParentActivity()
                        .mBottomSheetBehavior
                        .invalidateScrollingChild();
            });

        }

        private ParentMainActivity getParentActivity() {
            return ParentMainActivity.this;
        }
    }

    private class TabSelectedListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Only a collapsed sheet is expanded. Other states are left as they are.
            if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Tapping the current tab again also expands a collapsed sheet.
            onTabSelected(tab);
        }
    }


}
