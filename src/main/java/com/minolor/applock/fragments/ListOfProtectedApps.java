/*
 * Lists the launcher apps whose package names are keys in this app's private preferences, and lets
 * a tap remove an app from that set. onCreateView starts a background task that queries launcher
 * activities, sorts them by label and keeps the matching ones. onPostExecute then attaches the
 * adapter to the ListView and installs the click handler. The fragment field apps and the
 * adapter's list are the same object, so a removal through the adapter changes both. onDestroy
 * cancels the task.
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
import com.minolor.applock.util.InitApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListOfProtectedApps extends Fragment {

    /**
     * Kept so onPostExecute can find the ListView after loading finishes.
     */
    View mainLayout;
    /**
     * Replaced on each load. It is built off the main thread and attached to the list
     * only in onPostExecute.
     */
    public myListAdapter listAdapter; // list adapter

    /**
     * Replaced on each load in doInBackground. It is read by getView and by the click handler, and
     * it is passed by reference into the adapter.
     */
    private ArrayList<InitApp> apps;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Held so onDestroy can cancel it.
     */
    private AppsComponentsLoading appsComponentsLoading;

    @Override
    public View onCreateView(

            LayoutInflater inflater,
             ViewGroup container,
             Bundle savedInstanceState
    ) {
        // Inflate the layout for this Fragment
        mainLayout =  inflater.inflate(R.layout.fragment_list_of_apps_on_lock, container, false);
        // The view is returned at once with an empty list; rows appear only when the task reaches
        // onPostExecute.
        appsComponentsLoading = new AppsComponentsLoading();
        appsComponentsLoading.execute();
        return mainLayout;
    }

    /**
     * Needs listAdapter to exist already, which happens only at the end of the loading task.
     */
    private void updateList(){
        listAdapter.setArrayMyData(apps); // просто загружаем в резалт адаптер новые данные
        listAdapter.notifyDataSetChanged(); // и уведомляем
    }

    /**
     * Binds InitApp entries to rows of the locker_app_row_init layout.
     */
    class myListAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        /**
         * Stores the caller's list reference, not a copy, so edits made through this adapter show
         * up in the fragment's apps list.
         */
        private ArrayList<InitApp> arrayMyData;

        public ArrayList<InitApp> getArrayMyData() {
            return arrayMyData;
        }

        public void setArrayMyData(ArrayList<InitApp> arrayMyData) {
            this.arrayMyData = arrayMyData;
        }

        public myListAdapter(Context context, ArrayList<InitApp> items) {
            mLayoutInflater = LayoutInflater.from(context);
            setArrayMyData(items);
        }

        @Override
        public int getCount() {
            return arrayMyData.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayMyData.get(position);
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Removes by index from the shared list and does not notify; the caller must call
         * notifyDataSetChanged. An index outside the list throws IndexOutOfBoundsException.
         */
        public boolean remove(int position){
            arrayMyData.remove(position);
            return true;
        }

        /**
         * Empties the current list in place, copies the given items into it, then redraws.
         */
        public void refill(ArrayList<InitApp> items){
            this.arrayMyData.clear();
            this.arrayMyData.addAll(items);
            this.notifyDataSetChanged();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            try {
                try {
                    // Reuses a recycled row when one is given; only a new row is inflated, with no
                    // parent.
                    if(convertView == null){
                        convertView = mLayoutInflater.inflate(R.layout.locker_app_row_init, null);
                    }

                    ImageView imageView = convertView.findViewById(R.id.app_image);
                    TextView textView = convertView.findViewById(R.id.name);
                    TextView lockstateText = convertView.findViewById(R.id.keylocktext);
                    ImageView lockstateImage = convertView.findViewById(R.id.keylockimage);

                    // тут перекидываем все данные с нашего списка

                    imageView.setImageDrawable(arrayMyData.get(position).getApp_image());
                    textView.setText(arrayMyData.get(position).getApp_name());

                    // таким нехитрым образом определяем анлок
                    if(apps.get(position).getApp_in_quae()){
                        // The state is read from the fragment's apps list rather than arrayMyData;
                        // they are the same object. Every entry built by the loading task is
                        // flagged true, so rows show the protected text, colour and icon.
                        lockstateText.setText(getResources().getString(R.string.is_protected));
                        lockstateText.setTextColor(Color.parseColor("#296ADB"));
                        lockstateImage.setImageResource(R.drawable.locked);
                    }else{
                        lockstateText.setText(getResources().getString(R.string.not_protected));
                        lockstateText.setTextColor(getActivity().getResources().getColor(R.color.TextHighlight));
                        lockstateImage.setImageResource(R.drawable.unlocked);
                    }

                }catch (Exception ex){
                    // Any failure while binding one row is shown as a toast, and the row is still
                    // returned.
                    Toast.makeText(getActivity().getApplicationContext(),ex.toString(),Toast.LENGTH_SHORT).show();
                }
            } catch (Throwable ignored) {
                // failures while reporting the error are ignored
            }
            return convertView; // возвращаем нашу обработанную  "строку"
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(false) does not interrupt doInBackground, but AsyncTask then calls onCancelled
        // instead of onPostExecute, so a destroyed fragment's layout is not touched.
        appsComponentsLoading.cancel(false);
    }

    private class AppsComponentsLoading extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread after doInBackground has built listAdapter.
            ListView resultLv = mainLayout.findViewById(R.id.results);
            resultLv.setAdapter(listAdapter);
            resultLv.setItemsCanFocus(false);

            resultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // onItemClick already runs on the UI thread, so runOnUiThread runs this
                    // Runnable immediately.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();

                            // Membership is the key's presence, so removing the key unprotects the
                            // package. apply writes the change asynchronously.
                            if (prefs.contains(apps.get(position).getApp_package())) {
                                editor.remove(apps.get(position).getApp_package());

                            }
                            editor.apply();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Removing by position shifts every later entry down by one.
                                    // For example, tapping row 2 of 5 leaves 4 rows, and the
                                    // former row 3 becomes row 2.
                                    listAdapter.remove(position);
                                    listAdapter.notifyDataSetChanged();
                                }
                            });


                        }
                    });

                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A fresh list is built on each run.
            apps = new ArrayList<>();
            SharedPreferences prefs = getActivity().getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
            PackageManager pm = getActivity().getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Returns one entry per launcher activity, so a package with two launcher activities
            // can appear twice.
            List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);

            // Sorts by each activity's loaded label, so the rows are alphabetical by display name.
            Collections.sort(pkgAppsList, new ResolveInfo.DisplayNameComparator(pm));

            for (int i = 0; i < pkgAppsList.size(); i++) {




                // This app's own package is never listed.
                if(!(pkgAppsList.get(i).activityInfo.packageName).equals(getActivity().getApplication().getPackageName())){

                    if (prefs.contains(pkgAppsList.get(i).activityInfo.packageName)) {
                        // Built with the flag false and then set to true on the next line, so
                        // every listed entry counts as protected.
                        apps.add(new InitApp(pkgAppsList.get(i).loadIcon(getActivity().getPackageManager()), pkgAppsList.get(i).loadLabel(getActivity().getPackageManager()).toString(), pkgAppsList.get(i).activityInfo.packageName, false));
                        apps.get(apps.size() - 1).setApp_in_quae(true);
                    }

                }


            }
            // Created off the main thread with the application context; it is only attached to the
            // ListView in onPostExecute.
            listAdapter = new myListAdapter(getActivity().getApplicationContext(), apps);
            return null;
        }
    }
}
