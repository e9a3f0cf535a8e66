package harness;

import android.content.Context;

import com.baidu.simeji.TestApp;

/** The app's Application in the start: the phone is set up (Device.beforeAppStart) before its onCreate runs. */
public class StartApplication extends TestApp {
    @Override
    protected void attachBaseContext(Context base) {
        Device.nameProcess(base);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        Device.beforeAppStart(this);
        PhoneSystem.manifestFilters(this);
        super.onCreate();
        PhoneSystem.afterAppStart();
    }
}
