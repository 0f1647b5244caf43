package com.sytato.marinaor;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

/**
 * JobService to be scheduled by the JobScheduler.
 */
public class NetworkSchedulerService extends JobService implements
        ConnectivityReceiver.ConnectivityReceiverListener {

    public static final String logTag = NetworkSchedulerService.class.getSimpleName();

    public ConnectivityReceiver connectivityReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(logTag, "Service created");
        connectivityReceiver = new ConnectivityReceiver(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(logTag, "onStartCommand");
        return START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(logTag, "onStartJob"+connectivityReceiver);
        if(getApplicationContext() != null) {
            getApplicationContext().registerReceiver(connectivityReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(logTag, "onStopJob");
        if(getApplicationContext() != null) {
            getApplicationContext().unregisterReceiver(connectivityReceiver);
        }
        return true;
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if(!isConnected) {
            EventBus.getDefault().post(new NoInternetEvent());
        } else {
            EventBus.getDefault().post(new InternetBackEvent());
        }
    }
}
