package harness;

import com.baidu.simeji.TestApp;

/** The app's Application in the start: the phone is set up (Device.beforeAppStart) before its onCreate runs. */
public class StartApplication extends TestApp {
    @Override
    public void onCreate() {
        Device.beforeAppStart(this);
        super.onCreate();
    }
}
