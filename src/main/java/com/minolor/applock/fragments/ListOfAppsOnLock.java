/*
 * Lists every launcher app except this one, marks each as protected or not, and toggles protection
 * when a row is tapped. An AsyncTask queries launchable activities in the background, sorts them
 * by display name and builds InitApp entries. Each entry's protected flag is true when
 * SharedPreferences holds a key equal to its package name. The same task then creates the adapter,
 * and onPostExecute attaches it and the click handler on the UI thread. In those preferences a
 * present package key means the app is locked, and its value is the password. The task is
 * cancelled when the fragment is destroyed.
 */
package com.minolor.applock.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.minolor.applock.R;
import com.minolor.applock.ui.SetPatternPasswordActivity;
import com.minolor.applock.util.Config;
import com.minolor.applock.util.InitApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListOfAppsOnLock extends Fragment {

    //===================================[Global Variables]==================================//

    private ArrayList<InitApp> apps;
    /**
     * Replaced on each load.
     */
    public myListAdapter listAdapter;
    /**
     * Kept so onDestroy can cancel the load.
     */
    private AppsComponentsLoading appsComponentsLoading;

    /**
     * Root view inflated in onCreateView; onPostExecute looks up the ListView inside it.
     */
    View mainLayout;

    //===================================[Override Methods]==================================//

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainLayout = inflater.inflate(
                R.layout.fragment_list_of_apps_on_lock, container, false);
        appsComponentsLoading = new AppsComponentsLoading();
        // The list shows nothing until onPostExecute attaches the adapter.
        appsComponentsLoading.execute();
        return mainLayout;
    }

    /**
     * Points the adapter at the current apps list by reference, without copying, and then redraws.
     */
    private void updateList() {
        listAdapter.setArrayMyData(apps);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(false) lets a running doInBackground finish but keeps onPostExecute from running,
        // so it does not touch the views of a destroyed fragment.
        appsComponentsLoading.cancel(false);
    }

    //===================================[Inner Classes]==================================//

    class myListAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        /**
         * Held by reference: setArrayMyData swaps it without copying, and getCount and getItem
         * read it directly.
         */
        private ArrayList<InitApp> arrayMyData;

        public myListAdapter(Context context, ArrayList<InitApp> items) {
            mLayoutInflater = LayoutInflater.from(context);
            setArrayMyData(items);
        }

        public ArrayList<InitApp> getArrayMyData() {
            return arrayMyData;
        }

        public void setArrayMyData(ArrayList<InitApp> initApps) {
            this.arrayMyData = initApps;
        }

        @Override
        public int getCount() {
            return arrayMyData.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayMyData.get(position);
        }

        /**
         * Empties the held list in place and then adds every given entry, so any other holder of
         * that same list object sees the change too.
         */
        public void refill(ArrayList<InitApp> apps) {
            arrayMyData.clear();
            arrayMyData.addAll(apps);

            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids hold only while the list order stays the
            // same.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {

                try {
                    // Reuses a recycled row when the list passes one; otherwise it inflates a new
                    // row.
                    if (convertView == null) {
                        convertView = mLayoutInflater.inflate(
                                R.layout.locker_app_row_init, null);
                    }

                    ImageView imageView = convertView.findViewById(R.id.app_image);
                    TextView tv1 = convertView.findViewById(R.id.name);
                    TextView tv2 = convertView.findViewById(R.id.keylocktext);
                    ImageView keyLockImage = convertView.findViewById(R.id.keylockimage);

                    imageView.setImageDrawable(arrayMyData.get(position).getApp_image());
                    tv1.setText(arrayMyData.get(position).getApp_name());

                    // The flag comes from apps while the icon and name come from arrayMyData;
                    // after a load both refer to the same list, so the positions line up.
                    if (apps.get(position).getApp_in_quae()) {
                        tv2.setText(getResources().getString(R.string.is_protected));
                        tv2.setTextColor(Color.parseColor("#296ADB"));
                        keyLockImage.setImageResource(R.drawable.locked);
                    } else {
                        tv2.setText(getResources().getString(R.string.not_protected));
                        tv2.setTextColor(getActivity().getResources().getColor(R.color.TextHighlight));
                        keyLockImage.setImageResource(R.drawable.unlocked);
                    }
                } catch (Exception e) {
                    // Any error while binding the row is shown as a toast with the exception text
                    // rather than thrown.
                    Toast.makeText(getActivity().getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            } finally {
                // Returning from finally hands back the row even if binding failed part way, and
                // discards any exception that escaped the inner catch.
                return convertView;
            }
        }

    }

    private class AppsComponentsLoading extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the UI thread after doInBackground, so the adapter built in the background
            // is attached here.
            ListView lv = mainLayout.findViewById(R.id.results);
            lv.setAdapter(listAdapter);
            lv.setItemsCanFocus(false);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        final int position, long id) {
                    // The click already arrives on the UI thread, so runOnUiThread runs this block
                    // at once.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Locking updates the tapped row's views directly, sets the flag, and
                            // records the package in preferences.
                            if (!apps.get(position).getApp_in_quae()) {
                                ((TextView) view.findViewById(R.id.keylocktext)).setText(getResources().getString(R.string.is_protected));
                                ((TextView) view.findViewById(R.id.keylocktext)).setTextColor(Color.parseColor("#296ADB"));
                                ((ImageView) view.findViewById(R.id.keylockimage)).setImageResource(R.drawable.locked);

                                apps.get(position).setApp_in_quae(true);
                                SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();

                                // With a master password set, the package key stores that
                                // password. With none, it stores "NULL" until the pattern set up
                                // that opens next writes the new password to it.
                                if (!sharedPreferences.getString("password_key_main", "NULL").equals("NULL")) {
                                    editor.putString(apps.get(position).getApp_package(), sharedPreferences.
                                            getString("password_key_main", "NULL"));
                                } else {
                                    editor.putString(apps.get(position).getApp_package(), "NULL");
                                    // Here the GET_PASSWORD extra carries the key name
                                    // GET_THIS_APP_PASSWORD, not a password value, and the state
                                    // is SET_THIS_APP_KEY.
                                    Intent intent = new Intent(getActivity().getApplicationContext(), SetPatternPasswordActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra(Config.CURRENT_USING_STATE, Config.SET_THIS_APP_KEY);
                                    intent.putExtra(Config.GET_PASSWORD, Config.GET_THIS_APP_PASSWORD);
                                    startActivity(intent);
                                }

                                // apply writes to disk in the background, but the in-memory
                                // preferences show the change to the next read at once.
                                editor.apply();

                            } else {
                                ((TextView) view.findViewById(R.id.keylocktext)).setText(getResources().getString(R.string.not_protected));
                                ((TextView) view.findViewById(R.id.keylocktext)).setTextColor(getActivity().getResources().getColor(R.color.TextHighlight));
                                ((ImageView) view.findViewById(R.id.keylockimage)).setImageResource(R.drawable.unlocked);


                                // Unlocking removes the package key, and the missing key is what
                                // makes the app load as unprotected next time.
                                apps.get(position).setApp_in_quae(false);
                                SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                if (sharedPreferences.contains(apps.get(position).getApp_package()))
                                    editor.remove(apps.get(position).getApp_package());

                                editor.apply();
                            }


                            // Redraws every row so recycled views bind from the updated flags
                            // rather than keep the directly edited look.
                            listAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });

        }

        @Override
        protected Void doInBackground(Void... params) {
            // A fresh list is built on each load; the adapter created at the end wraps this same
            // list object, which the click handler also indexes by position.
            apps = new ArrayList<>();

            PackageManager pm = getActivity().getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            List<ResolveInfo> results = pm.queryIntentActivities(intent, 0);
            // DisplayNameComparator orders the entries by the label shown to the user.
            Collections.sort(results, new ResolveInfo.DisplayNameComparator(pm));

            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);

            for (int i = 0; i < results.size(); i++) {
                // This app's own launcher entry is skipped, so it can't be listed for locking. A
                // package with several launcher activities produces several rows that share one
                // preference key.
                if (!(results.get(i).activityInfo.packageName).equals(getActivity().getApplication().getPackageName())) {
                    // Each entry starts as unprotected and is then set from whether the
                    // preferences contain its package name, whatever value is stored there.
                    apps.add(new InitApp(results.get(i).loadIcon(getActivity().getPackageManager()), results.get(i).loadLabel(getActivity().getPackageManager()).toString(), results.get(i).activityInfo.packageName, false));
                    apps.get(apps.size() - 1).setApp_in_quae(sharedPreferences.contains(results.get(i).activityInfo.packageName));
                }

            }
            // Built off the UI thread, but it reaches the ListView only in onPostExecute.
            listAdapter = new myListAdapter(getActivity().getApplicationContext(), apps);
            return null;
        }
    }
}
