package com.hm.xd

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$hw`
import com.zm.common.Kue

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Kue.kue = this
        ARouter.init(this)
        // No route index is generated for this app, so the "hw" group is registered by hand.
        ARouter.getInstance().addRouteGroup(`ARouter$$Group$$hw`())
    }
}
