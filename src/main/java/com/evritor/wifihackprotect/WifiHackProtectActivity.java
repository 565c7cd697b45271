/*
 * Builds the main screen: an adaptive banner ad sized to the window width, and buttons that open
 * the scanned SSL list, open the manual check screen, show the license dialog, start a scan and
 * refresh the host list. Scans and host-list updates run on newly started background threads. They
 * share one SslScanRunnable that holds this activity's handler, result views, the cached hosts.txt
 * file and the same sslsArrayList the details button reads. The check button needs both an
 * internet probe and a Wi-Fi transport to pass. The update button needs only the probe.
 */
package com.evritor.wifihackprotect;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.evritor.wifihackprotect.licenses.License;
import com.evritor.wifihackprotect.licenses.LicenseDialog;
import com.evritor.wifihackprotect.licenses.LicenseHolder;
import com.evritor.wifihackprotect.toastlib.ToastLib;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class WifiHackProtectActivity extends AppCompatActivity {

    private LinearLayout linearLayout;
    private FrameLayout adContainerView;
    private AdView adView;
    private Button checkButton,updateButton;
    private Handler handler;
    private TextView textView1,textView2;
    private LottieAnimationView lottieAnimationView;
    /**
     * Set in onCreate to hosts.txt in the cache directory; the same File object goes to the scan
     * runnable and to updateHosts, so both work on one file.
     */
    private File dest = null;
    /**
     * Created once in onCreate and reused: every check click starts a new Thread around this same
     * instance.
     */
    private SslScanRunnable runnable;
    /**
     * Written by the probe thread in isOnline and read on the UI thread afterwards; the atomic
     * type makes the write visible across the two threads.
     */
    private AtomicBoolean checkOnline;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * The same list object is handed to SslScanRunnable and to the details intent; while it is
     * empty, the details button shows a hint instead of opening SslActivity.
     */
    private ArrayList<String> sslsArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Created before any listener is registered, because isOnline writes to it on the first
        // check or update click.
        checkOnline = new AtomicBoolean(false);

        // The completion callback is empty, so the banner request below is sent without waiting
        // for initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        linearLayout = findViewById(R.id.linearLayout);
        adContainerView = findViewById(R.id.ad_view_container);

        // The ad view is built in code and put inside the container; loadBanner relies on both it
        // and linearLayout being set, so it must run after these lines.
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adContainerView.addView(adView);

        loadBanner();
        sslsArrayList = new ArrayList<>();

        Button sslDetails = findViewById(R.id.sslDetails);
        sslDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sslsArrayList.size() == 0){
                    // ToastLib is not used on API 25, a plain Toast is shown there instead
                    if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                        Toast.makeText(getApplicationContext(), "Please click check or update SSL list button first to get SSLs", Toast.LENGTH_LONG).show();
                    }else{
                        ToastLib.infoToast(getApplicationContext(),"Please click check or update SSL list button first to get SSLs");
                    }
                }
                else{
                    Intent intent = new Intent(WifiHackProtectActivity.this,SslActivity.class);
                    // SslActivity receives the scanned entries under the key "ssls".
                    intent.putStringArrayListExtra("ssls",sslsArrayList);
                    startActivity(intent);
                }
            }
        });

        Button checkOneOnly = findViewById(R.id.checkOneOnly);

        checkOneOnly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WifiHackProtectActivity.this,CheckByHand.class);
                startActivity(intent);
            }
        });

        // A local, effectively final holder, captured by the license button's listener below.
        LicenseHolder licenseHolder = new LicenseHolder();
        licenseHolder.addLicense(new License("https://github.com/airbnb/lottie-android/","APACHE 2.0","https://github.com/airbnb/lottie-android/blob/master/LICENSE","com.airbnb.android:lottie"));
        licenseHolder.addLicense(new License("https://fonts.google.com/specimen/Roboto#license","APACHE 2.0","https://fonts.google.com/specimen/Roboto#license","Roboto"));
        licenseHolder.addLicense(new License("https://lottiefiles.com/8707-loading","Creative Commons License 4.0","https://lottiefiles.com/8707-loading","Loading"));
        licenseHolder.addLicense(new License("https://lottiefiles.com/6390-task-completed","Creative Commons License 4.0","https://lottiefiles.com/6390-task-completed","Task Completed"));
        licenseHolder.addLicense(new License("https://romannurik.github.io/AndroidAssetStudio/icons-launcher.html","APACHE 2.0","https://github.com/romannurik/AndroidAssetStudio/blob/master/LICENSE","Launch Icon Generator"));

        Button showLicense = findViewById(R.id.licenses);

        showLicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The dialog text is every registered license followed by License.apache(); a
                    // BadTokenException, thrown when the window can no longer show a dialog, is
                    // caught so the click does not crash the app.
                    LicenseDialog.showMessageOKCancel(licenseHolder.getLicenses() + License.apache(),WifiHackProtectActivity.this,null);
                }catch (WindowManager.BadTokenException badTokenException){
                    badTokenException.printStackTrace();
                    if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                        Toast.makeText(getApplicationContext(), "Error has occurred", Toast.LENGTH_LONG).show();
                    }else{
                        ToastLib.errorToast(getApplicationContext(),"Error has occured");
                    }
                }
            }
        });

        checkButton = findViewById(R.id.checkButton);

        dest = new File(getCacheDir(), "hosts.txt");

        lottieAnimationView = findViewById(R.id.animation_view);

        textView1 = findViewById(R.id.texView1);
        textView2 = findViewById(R.id.textView2);

        updateButton = findViewById(R.id.update);

        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread, so the runnable can post UI updates through it.
        handler = new Handler();

        // Built only after the file, animation view and text views are looked up, because it keeps
        // those references.
        runnable = new SslScanRunnable(this,handler,textView1,lottieAnimationView,textView2,dest,sslsArrayList);

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isOnline blocks this click for up to about two seconds; the Wi-Fi test runs only
                // when the probe succeeds, and each failure shows its own error.
                if(isOnline()){
                    if(wifiNetConn()){
                        // A fresh thread for each click, so two quick clicks run the same runnable
                        // twice at the same time.
                        new Thread(runnable).start();
                    }
                    else{
                        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                            Toast.makeText(getApplicationContext(), "WIFI not connected", Toast.LENGTH_LONG).show();
                        }else{
                            ToastLib.errorToast(getApplicationContext(),"WIFI not connected");
                        }
                    }
                }
                else{
                    if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                        Toast.makeText(getApplicationContext(), "There is no internet connection", Toast.LENGTH_LONG).show();
                    }else{
                        ToastLib.errorToast(getApplicationContext(),"There is no internet connection");
                    }
                }
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the check button, the update needs only the internet probe and not a
                // Wi-Fi connection.
                if(isOnline()){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Any exception from the update is printed and shown to the user.
                                runnable.updateHosts(dest);
                            }catch (Exception e){
                                e.printStackTrace();
                                // The failure toast is posted back to the UI thread because this
                                // catch block runs on the background thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                                            Toast.makeText(getApplicationContext(), "SSL list update failed", Toast.LENGTH_LONG).show();
                                        }else{
                                            ToastLib.errorToast(getApplicationContext(),"SSL list update failed");
                                        }
                                    }
                                });
                            }
                        }
                    }).start();
                }
                else{
                    if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                        Toast.makeText(getApplicationContext(), "There is no internet connection", Toast.LENGTH_LONG).show();
                    }else{
                        ToastLib.errorToast(getApplicationContext(),"There is no internet connection");
                    }
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The ad view is released before the activity finishes its own teardown.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Returns true only when the active network uses Wi-Fi. On API 23+ it reads the active
     * network's capabilities. Older releases read the legacy NetworkInfo type and also require the
     * network to be connected. A missing manager, no active network or a cellular-only link all
     * give false.
     */
    private boolean wifiNetConn(){

        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isWifi = false;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (connectivityManager != null) {
                Network network = connectivityManager.getActiveNetwork();
                if(network != null){
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                    isWifi = networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                }
            }
        }
        else{
            if (connectivityManager != null) {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if(activeNetwork != null && activeNetwork.isConnected()){
                    isWifi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
                }
            }
        }
        return isWifi;
    }

    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();

        ViewGroup.LayoutParams linearLayoutParams = linearLayout.getLayoutParams();
        // The layout is made 30 px taller than the banner; for a banner 100 px high, the layout
        // gets a height of 130 px.
        linearLayoutParams.height = adSize.getHeightInPixels(getApplicationContext())+30;
        linearLayout.setLayoutParams(linearLayoutParams);

        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Gets the window width in pixels, then divides it by the density to get a width in dp for an
     * anchored adaptive banner in the current orientation. For example, 1080 px at density 2.75
     * gives 392.7, which the int cast truncates to 392 dp.
     */
    private AdSize getAdSize() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        float adWidthPixels,density;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){

            // On API 30+ the width comes from the current window bounds and the density from the
            // resource display metrics.
            adWidthPixels = getWindowManager().getCurrentWindowMetrics().getBounds().width();
            density = getResources().getDisplayMetrics().density;
        }
        else{
            // Before API 30 both width and density come from the default display's metrics.
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            adWidthPixels = outMetrics.widthPixels;
            density = outMetrics.density;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    // Probes a public DNS server on port 53, giving up after about two seconds. The
    // wifihackprotect.probe.host system property names another server; 8.8.8.8 by default.
    private boolean isOnline() {
        // Start time for the two-second limit checked in the loop below.
        long timeNow = System.currentTimeMillis();

        Thread checkInternet = new Thread(new Runnable() {
            @Override
            public void run() {
                // The socket is closed whether the probe connects or not.
                try (Socket socket = new Socket()) {
                    SocketAddress socketAddress = new InetSocketAddress(System.getProperty("wifihackprotect.probe.host", "8.8.8.8"), 53);
                    socket.connect(socketAddress,1500);
                    checkOnline.set(true);
                }catch (IOException e){
                    checkOnline.set(false);
                }
            }
        });
        checkInternet.start();
        // The calling thread spins until the probe finishes or 2000 ms pass. The 1500 ms connect
        // timeout normally ends the probe first; the outer limit covers time spent outside
        // connect, such as thread start-up or resolving a named probe host.
        while(checkInternet.isAlive()){
            if(System.currentTimeMillis() - timeNow > 2000){
                // On timeout the answer is forced to false, even if the probe later connects.
                checkOnline.set(false);
                break;
            }
        }
        // Holds the probe's result, or false after a timeout.
        return checkOnline.get();
    }
}
