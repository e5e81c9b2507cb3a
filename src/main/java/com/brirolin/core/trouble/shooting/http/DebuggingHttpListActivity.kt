package com.brirolin.core.trouble.shooting.http

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.brirolin.core.backend.service.interceptor.HttpLoggingInterceptor

/**
 * 调试: 列出 [HttpLoggingInterceptor] 缓存的请求记录, 最新的在最上面
 */
class DebuggingHttpListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val listView = ListView(this)
        setContentView(listView)
        listView.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1,
            HttpLoggingInterceptor.cachedRecords.reversed()
        )
    }
}
