package com.welrovia;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovia.services.ApiClient;
import com.welrovia.utils.DrawerItem;
import com.welrovia.utils.SlidingMenu;
import com.welrovia.views.ChoosePrepaidOrPostpaidActivity;
import com.welrovia.views.ComplainantActivity;
import com.welrovia.views.ComplainantTypeAccount;
import com.welrovia.views.ContactActivity;
import com.welrovia.views.GuideTipsActivity;
import com.welrovia.views.HelpActivity;
import com.welrovia.views.LoginActivity;
import com.welrovia.views.MeterManagementActivity;
import com.welrovia.views.NotificationsActivity;
import com.welrovia.views.PostPaidAccountsActivity;
import com.welrovia.views.UserSettings;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

//*This is an extension (inheritance) of the AppCompatActivity class
public class MainMenu extends AppCompatActivity implements View.OnClickListener {
    /**In the extended class MainMenu (activity), make a member variable of its own class called instance. The instance
     * variable will hold a reference to the MainMenu class whenever it is instantiated.See onCreate() method for its
     * full implementation and exploration*/
    public static MainMenu instance;

    /**Create the following items/objects that will be used by the drawer*/
    private DrawerItem homeItem, contactItem, logoutItem;
    SlidingMenu slidingMenu;
    /**The greeting item in the view*/
    TextView greetingText;
    /**The icon for the bulb -show day or night time*/
    ImageView bulbImage;

    /**Add the drawer items for the sliding menu. The items listed per sliding menu option is/are as follows:
     (a) Icon (b) Description of the option*/
    private void setupSlidingMenu() {
        /**This part will add the attributes to the slidingMenu; there are two ways to do that; (a)Find the id in the layout xml
         * (b) instantiate it and make a reference of your own. This code will demo the second way*/
        slidingMenu = new SlidingMenu (this);
        // 3D mode and the scale value below decide how far the content shrinks while the menu is
        // open.
        slidingMenu.setUse3D(true);

        slidingMenu.setBackground(R.drawable.background);
        slidingMenu.attachToActivity(this);

        /**Show the user's ID in the left menu*/
        TextView userIdText = (TextView) slidingMenu.getLeftMenuView().findViewById(R.id.user_id_textView);
        // Shows an empty string when no ID has been stored yet.
        userIdText.setText( Application.getInstance().getSavedUserId() );/**Put user Id in this text field*/

        slidingMenu.setScaleValue(0.6f);

        /**In the contructor for the items, define (a) A reference of the most recent class
         new instance/activity 'this' (b) The image resource id for the icon (c) String value
         for the drawer item/option*/
        homeItem = new DrawerItem(this, R.drawable.ic_home, "Home");
        contactItem=  new DrawerItem(this, R.drawable.ic_phone_book, "Contact Us");
        logoutItem = new DrawerItem(this, R.drawable.ic_logout_icon, "Log Out");

        /**This code tells wether any of the above item (home, contact, log out)
         * has been clicked*/
        homeItem.setOnClickListener(this);
        contactItem.setOnClickListener(this);
        logoutItem.setOnClickListener(this);

        /**This code adds the items to the drawer view*/
        slidingMenu.addMenuItem(homeItem);
        slidingMenu.addMenuItem(contactItem);
        slidingMenu.addMenuItem(logoutItem);
    }

    private void logout(){
        // The session is cleared before the login screen starts, so that screen never sees stale
        // credentials.
        ApiClient.clearSession();

        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP with NEW_TASK removes the activities above the login screen, so Back cannot
        // return to the dashboard after logging out.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }


    /**
     * Called from the Timer thread; views may only be touched on the UI thread, so the work is
     * posted to the handler.
     */
    private void scheduleGreeting()
    {
        /**The timer runs on its own thread, so it posts to the UI thread handler, which then runs the
         * greetingUpdater runnable on the UI thread*/
        handler.post(greetingUpdater);
    }

    /**Handler bound to the UI thread, used to run the greetingUpdater from the timer's thread*/
    final Handler handler = new Handler();

    public void showLogoutDialog() {
        new AlertDialog.Builder(this)
                .setMessage("Are you sure you want to Log Out?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                })
                .setNegativeButton("No",null)
                .show();
    }

    public void openHelp() {
        Intent helpActivity = new Intent(this,HelpActivity.class);
        startActivity(helpActivity);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    final Runnable greetingUpdater = new Runnable ()
    {
        @Override
        public void run() {
           updateGreeting();
        }
    };


    /**
     * Morning is hours 0 to 11 and afternoon 12 to 15; anything from 16 on is evening. For example
     * 15:59 gives afternoon and 16:00 gives evening.
     */
    public void updateGreeting ( )
    {
        Calendar cal = Calendar.getInstance ();
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int greetingId;
        // The current text is compared first so the text and bulb image are only reset when the
        // period has changed.
        String currentGreeting = greetingText.getText().toString();

        if (h >= 0 && h < 12)
        {
            greetingId = R.string.good_morning_greeting;

            if( currentGreeting.equalsIgnoreCase(getResources().getString(R.string.good_morning_greeting)) )
                return;
        }
        else if (h >= 12 && h < 16)
        {
            greetingId = R.string.good_afternoon_greeting;

            if( currentGreeting.equalsIgnoreCase(getResources().getString(R.string.good_afternoon_greeting)) )
                return;
        }
        else
        {
           /**Greeting text is 'Good Evening'; show the night bulb*/
            if( !currentGreeting.equalsIgnoreCase(getResources().getString(R.string.good_evening_greeting)) )
            {
                greetingText.setText(getResources().getString(R.string.good_evening_greeting));
                bulbImage.setImageResource(R.drawable.night_en_bulb_background);
            }
            return;
        }

        // Only the morning and afternoon branches reach this line, so the day bulb is always shown
        // here.
        greetingText.setText(getResources().getString(greetingId));
        bulbImage.setImageResource(R.drawable.day_en_bulb_background);/**Show the day bulb*/
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the sliding menu, which handles drawer gestures and passes the rest
        // on; it must be set up in onCreate before any touch arrives.
        return slidingMenu.dispatchTouchEvent(ev);
    }


    @Override
    public void finish() {
        super.finish();
        // Set after super.finish() so leaving the screen uses the fade animation instead of the
        // default one.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setMessage("Exit application?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("No",null)
                .show();
    }

    @Override
    public void onClick(View v) {
        // Home is the current screen, so clicking it does nothing.
        if (v == homeItem)
            return;
        else if (v == contactItem)
            onContactClick(v);
        else if (v == logoutItem)
            showLogoutDialog();
    }

    public void onComplaintClick(View view) {
        Intent intent = new Intent(view.getContext(), ComplainantTypeAccount.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void onContactClick(View view) {
        Intent intent = new Intent(view.getContext(), ContactActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_with_drawer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The static reference is set before the menu is set up, so other screens can reach this
        // activity once it exists.
        instance = this;

        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        bulbImage = (ImageView) findViewById(R.id.bulb_IV);
        greetingText = (TextView) findViewById(R.id.greeting);

        // Must run after setContentView, since the menu attaches itself to the activity's content.
        setupSlidingMenu();

        // A message brought by the sign-in is shown once in the guide tips screen, which clears it.
        if (Application.getInstance().getAccountMessage() != null)
            startActivity(new Intent(this, GuideTipsActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dasboard, menu);
        return true;
    }

    public void onLogOutClick( View view ){
        showLogoutDialog();
    }

    public void onMeterManagementClick(View view) {
        Intent intent = new Intent(view.getContext(), MeterManagementActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void onNotificationsBtnClick(View view) {
        Intent intent = new Intent(this, NotificationsActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The Home/Up button opens the drawer instead of navigating up.
            slidingMenu.openMenu 	( 0 );
        }

        if( id==R.id.action_help)
            openHelp();

        return super.onOptionsItemSelected(item);
    }

    public void onPayBillClick( View view ) {
        Intent intent = new Intent(view.getContext(), PostPaidAccountsActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void onPaymentOptionsClick(View view) {
        // This opens the complainant screen, not a payment screen.
        Intent intent = new Intent(view.getContext(), ComplainantActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onTopupClick(View view){
        Intent intent = new Intent(view.getContext(), ChoosePrepaidOrPostpaidActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void onUserSettingsClick(View view) {
        Intent intent = new Intent(view.getContext(), UserSettings.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onWindowFocusChanged( boolean hasFocus ) {
        super.onWindowFocusChanged(hasFocus);

        // A new timer is made each time focus changes, whether it is gained or lost, so the
        // greeting is checked again about two seconds later; the timer ends after that one run.
        final Timer updateTimer = new Timer();

        /** Second argument is the number of milliseconds to wait before running the given task. The greeting is
         * updated two seconds after the window focus changes*/
        updateTimer.schedule(new TimerTask()
        {
            @Override
            public void run() {
                scheduleGreeting();
                updateTimer.cancel();
            }
        }, 2000);
    }
}
