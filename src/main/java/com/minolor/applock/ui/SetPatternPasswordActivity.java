package com.minolor.applock.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.minolor.applock.R;
import com.minolor.applock.util.Config;
import com.minolor.applock.util.InitApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Activity для установки нового пароля для всех приложений/основного пароля
 * Если имеет state 0 -> установка ключа для нашего приложения,
 * в случае успешного выполнения переходим на главное меню
 * Если имеет state 1 -> установка pattern для остальных приложений
 */

//Активити для установки Patterna
public class SetPatternPasswordActivity extends AppCompatActivity {
    public static long TIME_INTERVAL_FOR_EXIT = 1500;
    //Ссылка на вью
    private PatternLockView mPatternLockView;
    //2 последних введённых пароля (основной и для проверки)
    private String lastPatternKey = "";
    private String preLastPatternKey = "";
    private long lastTimeBackPressed;
    //Переданный intent: state, ключ пароля и список приложений
    private Intent data;
    private LinearLayout mePage;
    //Заголовок
    private TextView header;
    private int state;
    private String passwordKey;
    //Реклама
    private InterstitialAd mInterstitialAd;
    //Флаг, шо пароль уже установлен был
    private boolean keyAlreadyWasInstalled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pattern_lock_app_mode);

        //Реклама при переходе на главное меню
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest1);
        //Скрываем ActionBar
        getSupportActionBar().hide();
        //Ифка, которая красит статус-бар
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }
        //Поключаем наш pattern_view из разметки и добавляем на него слушатель
        mPatternLockView = findViewById(R.id.pattern_lock_view);
        mPatternLockView.addPatternLockListener(mPatternLockViewListener);
        mePage = findViewById(R.id.me);
        //Переход на страницу MePageActivity
        mePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MePageActivity.class);
                startActivity(intent);
                finish();
            }
        });
        //Текст, который помещаемя в хэдер
        header = findViewById(R.id.header);

        //Поключаем все intent
        data = getIntent();
        state = data.getIntExtra(Config.CURRENT_USING_STATE, Config.SET_THIS_APP_KEY);
        passwordKey = data.getStringExtra(Config.GET_PASSWORD);
        header.setText(getString(R.string.create_a_new_pattern));
    }

    //pattern слушатель
    private PatternLockViewListener mPatternLockViewListener = new PatternLockViewListener() {
        @Override
        public void onStarted() {

        }

        @Override
        public void onProgress(List<PatternLockView.Dot> progressPattern) {
            Log.d(getClass().getName(), "Pattern progress: " + progressPattern.size() + " dots");
        }

        //проверяем, завершился ли полностью
        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            Log.d(getClass().getName(), "Pattern complete: " + pattern.size() + " dots");


            switch (state) {
                //в случае 0 вызываем функцию для выбора нужной логики для установки основного пароля
                case Config.SET_THIS_APP_KEY:
                    makeMainPatternKey(PatternLockUtils.patternToString(mPatternLockView, pattern));
                    break;
                //в случае 1 вызываем функцию для созданя паролей для приложений
                case Config.SET_APPS_KEY:
                    makeAllAppsPatternKey(PatternLockUtils.patternToString(mPatternLockView, pattern));
                    break;
            }
        }

        @Override
        public void onCleared() {
            Log.d(getClass().getName(), "Pattern has been cleared");
        }
    };

    //логика установки основного pattern
    private void makeMainPatternKey(String patternKey) {
        //Если ещё не был передан pattern
        if(preLastPatternKey.equals("")) {
            //меняем title на "повторите"
            header.setText(R.string.repeat_pattern);
            preLastPatternKey = patternKey;
            mPatternLockView.clearPattern();
            //Если уже был зашит в preLast значит это проверочный --->
        } else if(lastPatternKey.equals("")) {
            lastPatternKey = patternKey;
            if(preLastPatternKey.equals(lastPatternKey)) {
                /* Пишем ключ в настройки */
                mPatternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
                SharedPreferences prefs = getSharedPreferences(getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
                SharedPreferences.Editor preferences = prefs.edit();
                //ifka -- if value was saved already
                if(!prefs.getString(passwordKey, "NULL").equals("NULL")) {
                    keyAlreadyWasInstalled = true;
                }
                preferences.putString(passwordKey, patternKey);
                preferences.apply();
                /*Если ключ ещё не был установлен -- то пишем его всем записям в настройках*/
                if(!keyAlreadyWasInstalled) {
                    SharedPreferences.Editor preferences2 = prefs.edit();
                    Map<String, ?> list = prefs.getAll();
                    try {
                        for (Map.Entry<String, ?> entry : list.entrySet()) {
                            //only string entries (the apps); boolean and number settings keep their type
                            if (entry.getValue() instanceof String)
                                preferences2.putString(entry.getKey(), prefs.getString(Config.GET_THIS_APP_PASSWORD, "NULL"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    preferences2.apply();
                }

                Intent intent = new Intent(getApplicationContext(), MainMenuActivity.class);
                startActivity(intent);
                mInterstitialAd.show();
                finish();
            } else {
                mPatternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                mPatternLockView.clearPattern();
                header.setText("Ключи не совпадают");
                lastPatternKey = "";
                preLastPatternKey = "";
            }
        }

    }


    private void makeAllAppsPatternKey(String patternKey) {
        //Если ещё не был передан pattern
        if(preLastPatternKey.equals("")) {
            //меняем title на "повторите"
            header.setText(R.string.repeat_pattern);
            header.setTextColor(getResources().getColor(R.color.pomegranate));
            preLastPatternKey = patternKey;
            mPatternLockView.clearPattern();
            //Если уже был зашит в preLast значит это проверочный --->
        } else if(lastPatternKey.equals("")) {
            lastPatternKey = patternKey;
            if(preLastPatternKey.equals(lastPatternKey)) {
                mPatternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
                setPropertyKeyForApps(patternKey);
                //Переходим на главное меню и закрываем activity
                Intent intent = new Intent(getApplicationContext(), MainMenuActivity.class);
                startActivity(intent);
                finish();
            } else {
                mPatternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                mPatternLockView.clearPattern();
                header.setText("Keys do not match\nTry again!");

                header.setTextColor(Color.RED);
                lastPatternKey = "";
                preLastPatternKey = "";
            }
        }
    }

    /*Метод сравнивает масив приоложений, переданных при create, с приложениями
    * которые уже записаны в SharedPref: отмеченным и ещё не записанным ставим основной ключ,
    * а записанные, но не отмеченные удаляем*/
    private void setPropertyKeyForApps(String key) {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
        SharedPreferences.Editor preferences = prefs.edit();

        try {
            ArrayList<InitApp> apps = (ArrayList<InitApp>) data.getSerializableExtra(Config.GET_APPS_LIST);
            for(int i = 0; i < apps.size(); i++) {
                if(apps.get(i).getApp_in_quae() && !prefs.contains(apps.get(i).getApp_package())) {
                    preferences.putString(apps.get(i).getApp_package(), prefs.getString(Config.GET_THIS_APP_PASSWORD, "1"));
                } else if(prefs.contains(apps.get(i).getApp_package()) && !apps.get(i).getApp_in_quae()) {
                    preferences.remove(apps.get(i).getApp_package());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        preferences.apply();
    }
    //Нажатие на back возвращает на главное меню
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    Intent intent = new Intent(getApplicationContext(), MainMenuActivity.class);
                    startActivity(intent);
                    finish();
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }
}
