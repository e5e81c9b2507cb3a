package com.brirolin.core.trouble.shooting.http

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.brirolin.core.backend.service.interceptor.HttpLoggingInterceptor

/**
 * Lists the backend requests that HttpLoggingInterceptor kept while its cache switch is on,
 * newest first.
 */
class DebuggingHttpListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val listView = ListView(this)
        listView.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1,
            HttpLoggingInterceptor.getCached()
        )
        setContentView(listView)
    }
}
