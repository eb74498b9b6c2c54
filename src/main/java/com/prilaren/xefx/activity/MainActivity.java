package com.prilaren.xefx.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ryzenrise.xefx.R;

/** The launcher: the templates and the toolbox. */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
