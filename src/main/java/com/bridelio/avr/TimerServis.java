/*
 * A started service that runs a check once a minute while the "notify_time_end" preference is on,
 * which is its default. Each run opens a DataBaseHelper and calls getSlaNotify for "ei" and then
 * for "mi", each only when its count is positive. The Timer is created only on the first start
 * command, so repeated starts add no schedules, and the first run happens immediately. With the
 * preference off, the next run stops the service, and onDestroy cancels the timer.
 */
package com.bridelio.avr;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class TimerServis extends Service {

    private MyTimerTask mMyTimerTask;
    private Timer mTimer;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start commands.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /*
    * Уничтожение сервиса
    * */
    @Override
    public void onDestroy() {
        mTimer.cancel();
        Log.e("СЕРВИС:", "УНИЧТОЖЕН!!!");
        super.onDestroy();
    }

    /*
    * Запуск сервиса
    * */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("СЕРВИС:", "ЗАПУЩЕН!!! ID: " + startId);
        if (mTimer == null) {
            Log.e("TIMER:", "НЕ ЗАПУЩЕН");
            mTimer = new Timer();
            mMyTimerTask = new MyTimerTask();
            mTimer.schedule(mMyTimerTask, 0, 60 * 1000);
        }
        return START_STICKY;
    }

    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer's own background thread, not the main thread.
            Log.e("TIMER:", "В работе");

            if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("notify_time_end", true)) {
                DataBaseHelper mDataBase = new DataBaseHelper(getApplicationContext());

                int eiCount = mDataBase.getEICount();
                Log.e("Количество ЕИ:", "" + eiCount);
                if (eiCount > 0) mDataBase.getSlaNotify(getApplicationContext(), "ei");

                int miCount = mDataBase.getMICount();
                Log.e("Количество МИ:", "" + miCount);
                if (miCount > 0) mDataBase.getSlaNotify(getApplicationContext(), "mi");

                mDataBase.close();
            } else {
                stopSelf();
            }
        }
    }
}
