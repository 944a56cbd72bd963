/*
 * An activity that, on creation, gets the application's default shared preferences and opens an
 * editor on them. It loads a log4j logger for MqttActivity when the class is initialized.
 */
package com.lorneno.remotecamera.mqtt;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.log4j.Logger;

public class NewMqttActivity extends AppCompatActivity {

    static {
        Logger.getLogger(MqttActivity.class);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();//得到编辑器
    }
}
