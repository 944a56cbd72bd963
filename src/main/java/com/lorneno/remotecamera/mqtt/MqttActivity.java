/*
 * An empty activity whose behavior is all inherited from AppCompatActivity.
 */
package com.lorneno.remotecamera.mqtt;

import androidx.appcompat.app.AppCompatActivity;

public class MqttActivity extends AppCompatActivity {


}
