/*
 * Lets the user pick which launcher apps to protect, stores the picks in the app's preferences,
 * then leads through usage access to the pattern setup screen. onCreate shows a loading layout and
 * starts AppsComponentsLoading. Its background step fills apps and listAdapter, and its post step
 * swaps in the list layout and binds the save button. The row checkboxes, the check-all item and
 * changeSubmitButtonText all read and write the same apps list. save is null until the list is
 * shown, and the menu and back-key handlers test for that. Saving stores newly picked packages and
 * drops unpicked ones, then either calls startApp or opens usage access settings and polls until
 * access is granted.
 */
package com.minolor.applock.ui;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.minolor.applock.MainActivity;
import com.minolor.applock.R;
import com.minolor.applock.util.Config;
import com.minolor.applock.util.InitApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppsOnLock extends AppCompatActivity {

    private ProgressBar progressBar;
    public myListAdapter listAdapter;
    private ArrayList<InitApp> apps;
    private ImageView save;
    private TextView save_text;
    private AppsComponentsLoading appsComponentsLoading;
    /**
     * Time of the last back press that showed the exit toast; it starts at zero, so the first
     * press always takes the toast branch in onKeyDown.
     */
    private long lastTimeBackPressed;
    /**
     * Millisecond window for the double back press in onKeyDown; it is static and not final.
     */
    public static long TIME_INTERVAL_FOR_EXIT = 1500;
    /**
     * Created in usageAccessSettingsPage and used by waitingRunnable to post itself again.
     */
    private Handler permissionCheckingHandler;
    private Runnable waitingRunnable;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_screen);

        if (getIntent() != null) {
            // The finish extra is set by clearToThis once usage access is granted; startApp then
            // rechecks access and moves on, while the rest of onCreate still runs and loads the
            // list.
            if (getIntent().getBooleanExtra("finish", false))
                startApp();
        }

        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        mInterstitialAd.loadAd(adRequest);

        // getSupportActionBar returns null when the theme has no action bar; the catch lets
        // onCreate carry on in that case.
        try {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // setStatusBarColor exists from API 21 on, hence the version check; the loading screen
        // gets a fixed colour, the list screen a resource colour later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#5ABAEF"));
        }

        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.orangeColor), PorterDuff.Mode.SRC_IN);

        ////// now comes the loading of the components of the entire page
        appsComponentsLoading = new AppsComponentsLoading();
        // execute runs doInBackground on a worker thread; the list layout only appears later, in
        // onPostExecute.
        appsComponentsLoading.execute();
    }

    /**
     * Returns true on an exact match in the fixed package list, or when the name contains
     * contacts, gallery, messenger or messaging; for example a name ending in .gallery3d matches.
     * doInBackground uses it to pre-tick rows. A null name passes the list loop but throws at the
     * first contains call.
     */
    public boolean isCommonlyLocked(String packageName) {
        String commonlyLocked[] = {"com.whatsapp",
                "com.facebook.katana",
                "com.instagram.android",
                "com.skype.raider",
                "org.telegram.messenger",
                "com.google.android.gm",
                "com.vkontakte.android",
                "com.tencent.mm",
                "com.tencent.mobileqq",
                "com.viber.voip"};
        // Exact, case-sensitive comparison, so a package that differs only in case does not match
        // here.
        for (int i = 0; i < commonlyLocked.length; i++)
            if (commonlyLocked[i].equals(packageName))
                return true;

        if (packageName.contains("contacts") || packageName.contains("gallery") || packageName.contains("messenger") || packageName.contains("messaging"))
            return true;

        return false;

    }

    /**
     * doInBackground builds apps and listAdapter off the main thread; onPostExecute then
     * swaps in the list layout on the main thread. apps stays null until doInBackground runs.
     */
    private class AppsComponentsLoading extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Replaces the loading layout; the lookups below must follow this call because their
            // ids live in the list layout.
            setContentView(R.layout.activity_apps_on_lock);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
            }

            save = findViewById(R.id.btn_save);
            save_text = findViewById(R.id.save_text);
            // changeSubmitButtonText enables the button once any entry in apps is ticked.
            save.setEnabled(false);//make off it
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Syncs preferences with the ticks: a ticked app with no key gets the value of
                    // password_key_main, or the string NULL if that key is absent, and a stored
                    // app that is now unticked is removed. Apps that are stored and still ticked
                    // keep their old value.
                    SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.APP_PREFERENCES), MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    try {
                        for (int i = 0; i < apps.size(); i++) {
                            if (apps.get(i).getApp_in_quae() && !sharedPreferences.contains(apps.get(i).getApp_package())) {
                                editor.putString(apps.get(i).getApp_package(), sharedPreferences.getString("password_key_main", "NULL"));
                            } else if (sharedPreferences.contains(apps.get(i).getApp_package()) && !apps.get(i).getApp_in_quae()) {
                                editor.remove(apps.get(i).getApp_package());
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // apply writes in the background; the permission check below does not wait for
                    // it.
                    editor.apply();

                    // Switches to the permission hint layout, which has its own results list, so
                    // the same adapter is bound to it again.
                    setContentView(R.layout.activity_apps_on_lock_permission_hint);
                    /*
                     * Bind ListView instance with the adapter
                     */
                    ListView listView = findViewById(R.id.results);
                    listView.setAdapter(listAdapter);

                    // Without usage access the settings page opens after 3000 ms; with access
                    // already granted, startApp calls accessAllowed straight away.
                    if (!checkPermission()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                usageAccessSettingsPage();
                            }
                        }, 3000);
                    } else startApp();

                }
            });

            /*
             * Bind ListView instance with the adapter
             */
            ListView listView = findViewById(R.id.results);
            // listAdapter was built in doInBackground, so it exists by the time this runs on the
            // main thread.
            listView.setAdapter(listAdapter);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A new list object is made on each run rather than clearing the old one.
            apps = new ArrayList<>();

            PackageManager pm = getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            // MAIN plus LAUNCHER matches launcher entries, so an app with several launcher
            // activities gives several rows.
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            //get all apps on android
            List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);

            //sort them by display name
            Collections.sort(list, new ResolveInfo.DisplayNameComparator(pm));

            //read the settings file
            SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.APP_PREFERENCES), MODE_PRIVATE);

            // Skips this app's own package; each kept entry starts unticked, then is ticked if
            // isCommonlyLocked matches or its package is already a key in preferences.
            for (int i = 0; i < list.size(); i++)
                if (!list.get(i).activityInfo.packageName.equals(getApplication().getPackageName())) {//except our application

                    //add apps data to list
                    apps.add(new InitApp(list.get(i).loadIcon(getPackageManager()), list.get(i).loadLabel(getPackageManager()).toString(), list.get(i).activityInfo.packageName, false));

                    //preselect commonly protected apps and the ones already saved
                    apps.get(apps.size() - 1).setApp_in_quae(isCommonlyLocked(list.get(i).activityInfo.packageName) || sharedPreferences.contains(list.get(i).activityInfo.packageName));
                }
            //move preselected apps to the top of the list
            for (int i = 0; i < apps.size(); i++)
                if (apps.get(i).getApp_in_quae()) {
                    // Removing at i and inserting at 0 leaves every index after i unchanged, so no
                    // entry is skipped. The ticked entries end up reversed: ticked A, B, C in
                    // sorted order finish as C, B, A at the top.
                    InitApp temp = apps.get(i);
                    apps.remove(i);
                    apps.add(0, temp);
                }
            // The application context is enough here because the adapter only uses it to inflate
            // rows.
            listAdapter = new myListAdapter(getApplicationContext(), apps);
            return null;
        }
    }

    /**
     * Points the adapter at the current apps list and redraws the rows; it must run on the main
     * thread.
     */
    private void updateList() {

        listAdapter.setArrayMyData(apps);
        listAdapter.notifyDataSetChanged();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_bar_apps_all, menu);
        // The check-all item shows a CheckBox as its action view, and the listener sits on that
        // box, not on the menu item.
        final CheckBox checkAll = (CheckBox) menu.findItem(R.id.check_all).getActionView();
        try {
            checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // save is bound once the list is shown; while it loads the tick is undone.
                    if (save == null) {
                        buttonView.setChecked(false);
                        return;
                    }

                    SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.APP_PREFERENCES), MODE_PRIVATE);
                    // Example: with app X stored in preferences and Y not, unticking leaves X
                    // ticked and clears Y, while ticking sets both.
                    for (int i = 0; i < apps.size(); i++)
                        if (isChecked || !sharedPreferences.contains(apps.get(i).getApp_package()))//on uncheck, keep apps that are already saved
                            apps.get(i).setApp_in_quae(isChecked);

                    // Recounts ticks and updates the save label before the rows redraw.
                    changeSubmitButtonText();

                    // The listener already runs on the main thread, so runOnUiThread runs the
                    // redraw at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow opens MainActivity and closes this screen instead of going back through the
        // task.
        switch (item.getItemId()) {
            case android.R.id.home:
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //array adapter integrated with our layout
    class myListAdapter extends BaseAdapter {
        /*
         * inflater for the init_app_row layout
         */
        private LayoutInflater mLayoutInflater;

        //array with our data
        private ArrayList<InitApp> arrayMyData;

        /**
         * Keeps the list it is given, not a copy, so changes made to apps show after
         * notifyDataSetChanged.
         */
        public myListAdapter(Context context, ArrayList<InitApp> items) {
            mLayoutInflater = LayoutInflater.from(context);
            setArrayMyData(items);
        }

        //getting data
        public ArrayList<InitApp> getArrayMyData() {
            return arrayMyData;
        }

        //data definition
        public void setArrayMyData(ArrayList<InitApp> arrayMyData) {
            this.arrayMyData = arrayMyData;
        }

        /*
         * number of items to appear in the list,
         * length of array
         */
        @Override
        public int getCount() {
            return arrayMyData.size();
        }

        //getting a list item
        @Override
        public Object getItem(int position) {
            return arrayMyData.get(position);
        }

        //replace the list with all new entries
        public void refill(ArrayList<InitApp> items) {
            // The list is cleared before the copy, so passing the adapter's own list leaves it
            // empty.
            arrayMyData.clear();
            arrayMyData.addAll(items);
            this.notifyDataSetChanged();
        }

        /*
         * getting id according to identification number
         */
        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so an id follows the row slot, not the app, when the
            // list is reordered.
            return position;
        }

        /*
         * function that displays a list row
         * position - the serial number of the row
         * convertView - a view from the recently used list
         * parent - the view that will contain the rows
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                if (convertView == null) {
                    // Inflating with a null parent drops the root's layout params; recycled rows
                    // skip this block.
                    convertView = mLayoutInflater.inflate(R.layout.init_app_row, null);
                    // An empty click listener makes taps on the row itself do nothing.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    // Registers each new row for a long-press context menu.
                    registerForContextMenu(convertView);
                }

                //view object
                ImageView app_image = convertView.findViewById(R.id.app_image);
                TextView name = convertView.findViewById(R.id.name);
                CheckBox isInQaue = convertView.findViewById(R.id.in_qaue);

                // The listener is replaced on every bind before setChecked; otherwise a recycled
                // row's old listener would write the new state into the previous position.
                isInQaue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        arrayMyData.get(position).setApp_in_quae(isChecked);
                        changeSubmitButtonText();
                    }
                });

                /*
                 * setting data in the icon list item
                 * with data from our adapter
                 */
                app_image.setImageDrawable(arrayMyData.get(position).getApp_image());
                name.setText(arrayMyData.get(position).getApp_name());

                // setChecked fires the new listener only when the state changes, so binding a
                // ticked row into a cleared box also runs changeSubmitButtonText.
                isInQaue.setChecked(arrayMyData.get(position).getApp_in_quae());//write announcements to a list item
            } catch (Exception ex) {
                // Any failure while binding shows its text in a toast, and the view is returned as
                // it is.
                Toast.makeText(AppsOnLock.this.getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
            }
            return convertView;
        }

    }

    /**
     * Counts ticked entries in apps; with three ticked the label is the protect_is text plus "
     * (3)" in green and save is enabled, with none save is disabled and a yellow prompt shows.
     * save and save_text must already be bound, which holds once onPostExecute has run.
     */
    private void changeSubmitButtonText() {
        int count = 0;
        save.setEnabled(false);
        for (int i = 0; i < apps.size(); i++)
            if (apps.get(i).getApp_in_quae()) {
                save.setEnabled(true);
                count++;
            }

        if (count > 0) {
            save_text.setText(getString(R.string.protect_is) + " (" + count + ")");
            save_text.setTextColor(Color.GREEN);
        } else {
            save_text.setText("Select Apps...");
            save_text.setTextColor(Color.YELLOW);
        }

    }


    //opens the password setup once usage access is granted
    private void accessAllowed() {
        int delay;

        SharedPreferences sharedPreferences = getSharedPreferences(getApplicationContext().getString(R.string.APP_PREFERENCES), MODE_PRIVATE);
        // isInit counts as true when missing, giving 400 ms; a stored false gives 850 ms.
        if (sharedPreferences.getBoolean("isInit", true))
            delay = 400;
        else
            delay = 850;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), SetPatternPasswordActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The two Config extras tell SetPatternPasswordActivity which state to open in and
                // which password to work with.
                intent.putExtra(Config.CURRENT_USING_STATE, Config.SET_THIS_APP_KEY);
                intent.putExtra(Config.GET_PASSWORD, Config.GET_THIS_APP_PASSWORD);
                startActivity(intent);

                // Finishing after the start keeps this screen out of the back stack.
                finish();
            }
        }, delay);
    }

    public void usageAccessSettingsPage() {
        // access the page to grant permission
        Intent intent = new Intent();

        // Opens the system usage access list, where the user must allow this app.
        intent.setAction(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        Toast.makeText(getApplicationContext(), getString(R.string.make_the_roots), Toast.LENGTH_LONG).show();

        // poll until the permission is granted, then come back to this screen
        waitingRunnable = new Runnable() {

            public void run() {
                // The first check runs 500 ms after posting, then one every 300 ms until access is
                // granted, when clearToThis relaunches this screen. Each check is posted again, so
                // the main thread stays free in between.
                if (checkPermission())
                    clearToThis();
                else
                    permissionCheckingHandler.postDelayed(this, 300);
            }
        };
        // The handler is made on the main thread, so every check runs there.
        permissionCheckingHandler = new Handler();
        permissionCheckingHandler.postDelayed(waitingRunnable, 500);
    }

    //check for permission, then continue or ask for it
    public boolean startApp() {
        // Returns whether usage access was granted at the time of the call; the next screen or the
        // settings page follows in either case.
        boolean res = checkPermission();
        if (res)
            accessAllowed();
        else
            usageAccessSettingsPage();
        return res;
    }

    //checking for access permission
    public boolean checkPermission() {
        boolean hasPermission = false;
        try {
            AppOpsManager p = (AppOpsManager) getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
            // checkOpNoThrow returns a mode instead of throwing; any mode other than MODE_ALLOWED,
            // MODE_DEFAULT included, counts as not granted.
            int mode = p.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getApplicationContext().getPackageName());
            hasPermission = (mode == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            // Any failure, such as a missing service, counts as no access.
            hasPermission = false;
        }
        return hasPermission;
    }

    private void clearToThis() {
        // When onCreate gets this intent, the finish extra makes it call startApp.
        Intent intent = new Intent(getApplicationContext(), getClass());
        //clear all previous activities leading to this one
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("finish", true);
        startActivity(intent);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Closes this screen when the user leaves it, for example with the Home key.
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //when click back button
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Compares against the last press that showed the toast; a press after the window
            // restarts the timer.
            if (System.currentTimeMillis() - lastTimeBackPressed < TIME_INTERVAL_FOR_EXIT) {
                //if the second tap comes within 1.5 seconds of the previous one - close the program

                finish();
            } else {
                /* otherwise display a message that you should tap again to exit from the program
                 * */

                lastTimeBackPressed = System.currentTimeMillis();
                Toast.makeText(getApplicationContext(), R.string.tapAgainToExit, Toast.LENGTH_SHORT).show();
                SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.APP_PREFERENCES), MODE_PRIVATE);
                SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

                /*
                 * Remove saved data of apps that are no longer selected, once the list is shown
                 * */
                for (int i = 0; save != null && i < apps.size(); i++) {
                    if (sharedPreferences.contains(apps.get(i).getApp_package()) && !apps.get(i).getApp_in_quae()) {
                        sharedPreferencesEditor.remove(apps.get(i).getApp_package());
                    }
                }

                sharedPreferencesEditor.apply();
            }
            // Returning true consumes the back key, so the default back handling does not run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
