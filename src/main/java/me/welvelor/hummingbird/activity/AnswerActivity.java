package me.welvelor.hummingbird.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * A screen that the device-link screen opens; it lies outside this project, so it is bare here.
 */
public class AnswerActivity extends AppCompatActivity {
}
