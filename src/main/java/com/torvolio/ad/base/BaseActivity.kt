/*
 * Gives each subclass a ready view binding: onCreate inflates it, sets it as content, then calls
 * initData.
 */
package com.torvolio.ad.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity() {
    protected lateinit var binding: VB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding is lateinit, so reading it before this line throws.
        binding = getViewBinding()
        setContentView(binding.root)
        initData(savedInstanceState)
    }

    abstract fun getViewBinding(): VB

    abstract fun initData(savedInstanceState: Bundle?)
}
