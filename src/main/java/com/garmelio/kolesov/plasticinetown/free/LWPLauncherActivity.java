/*
 * Start screen for the free live wallpaper: it offers setting the wallpaper, opening settings,
 * buying the full version, rating, sharing, following and promo links, and reports each press as a
 * YandexMetrica event. onCreate builds the UI, keeps the featured-apps block hidden until
 * KM_FeaturedAppsLoadHelper reports app details, loads a banner only when KMApplication.isRU() is
 * true, and on the very first launch jumps straight into setUpLWP. onResume relabels the main
 * button through CheckCurrentLiveWallpaperOK, so returning from the system picker shows either the
 * setup caption or the OK/close caption. setUpLWP either finishes the activity when this package's
 * wallpaper is active or opens the system picker, falling back to the generic chooser.
 */
package com.garmelio.kolesov.plasticinetown.free;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garmelio.kolesov.lwp.promoutils.KM_FeaturedAppsLoadHelper;
import com.yandex.metrica.YandexMetrica;
import com.yandex.mobile.ads.AdEventListener;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.AdSize;
import com.yandex.mobile.ads.AdView;

public class LWPLauncherActivity extends Activity {
	/**
	 * Request code passed to startActivityForResult when the generic live wallpaper chooser is
	 * opened.
	 */
	private static final int REQUEST_SET_LIVE_WALLPAPER = 0;
	private Handler mHandler;
	private static final String BLOCK_ID = "YOUR_BLOCK_ID";
    private AdView mAdView;
	/**
	 * Loads the featured-app list; the completion callback set in onCreate fills the featured-app
	 * views from it.
	 */
	private KM_FeaturedAppsLoadHelper mFeatListHelper;
	
	public void onPause() {
		// The session is paused here and resumed in onResume by hand only below API 14; from API
		// 14 on both calls are skipped.
		if (android.os.Build.VERSION.SDK_INT<14)	YandexMetrica.pauseSession(this);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, so the button caption is refreshed after the user comes back from
		// the wallpaper picker.
		UpdateSetupButton ();
		super.onResume();
		
		if (android.os.Build.VERSION.SDK_INT<14)	YandexMetrica.resumeSession(this);
		// Reported on every resume, including returns from the picker, settings and share screens.
		YandexMetrica.reportEvent("Launcher Show activity");

	}
	
	/**
	 * True only when a live wallpaper is active and its package equals this app's package;
	 * getWallpaperInfo returns null for a static wallpaper, which gives false.
	 */
	private boolean CheckCurrentLiveWallpaperOK (){
		WallpaperInfo myWallpaper=WallpaperManager.getInstance(getApplicationContext()).getWallpaperInfo();
		if (myWallpaper!=null) {
			if (myWallpaper.getPackageName().equals(this.getPackageName())) return true;
		}  else return false;
		return false;
	}
	
	private void UpdateSetupButton () {
		Button SetupLWPButton = (Button) findViewById(R.id.buttonSetLWP);
		
		// The two captions match the two branches of setUpLWP: setup when the wallpaper is not
		// active, OK/close when it is.
		if (!CheckCurrentLiveWallpaperOK()) SetupLWPButton.setText(this.getResources().getString(R.string.lwp_launcher_setuplwp));
		else	SetupLWPButton.setText(this.getResources().getString(R.string.lwp_launcher_OkClose));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lwplauncher2);
		
		mHandler=new Handler();
		
		LinearLayout CurrentLinearLayout = (LinearLayout) findViewById(R.id.FeaturedApps);
		// Hidden at start; it becomes visible only when the callback below receives at least one
		// featured app.
		CurrentLinearLayout.setVisibility(View.GONE);
		mFeatListHelper= new KM_FeaturedAppsLoadHelper(this);
			mFeatListHelper.setAppDetailsDoneListener(new KM_FeaturedAppsLoadHelper.AppDetailsDoneListener(){
				@Override
				public void onAppDetailsDoneEvent() {
					// With zero apps the block stays GONE; otherwise only the first entry, index
					// 0, is shown.
					if (mFeatListHelper.getNumOfFeaturedApps()<1) return ;
                    ImageView featuredApp1ICO = (ImageView) findViewById(R.id.featuredApp1ICO);
                    TextView featuredApp1Name = (TextView) findViewById(R.id.featuredApp1Name);
                    LinearLayout CurrentLinearLayout = (LinearLayout) findViewById(R.id.FeaturedApps);
                    CurrentLinearLayout.setVisibility(View.VISIBLE);
                    // The variable now points at a different container, which updateFeaturedApp
                    // receives along with the icon and name views.
                    CurrentLinearLayout = (LinearLayout) findViewById(R.id.API14_10);

                    Bundle tmpAppInfo = mFeatListHelper.getFeaturedApp(0);
                    mFeatListHelper.updateFeaturedApp(tmpAppInfo,
                            featuredApp1ICO,
                            featuredApp1Name,
                            CurrentLinearLayout
                    );


                }
			});
			// The listener is attached before the list is requested, so it is in place when the
			// details arrive.
			mFeatListHelper.getFeaturedAppsList();
        // The banner is configured and requested only when isRU() is true; otherwise mAdView stays
        // null and the ad view is left untouched.
        if (((KMApplication)this.getApplication()).isRU()) {
            // Create new banner
            mAdView = (AdView) findViewById(R.id.LauncherActivityAds);
            mAdView.setBlockId(BLOCK_ID);
            mAdView.setAdSize(AdSize.BANNER_320x50);
            AdRequest request = new AdRequest.Builder().build();

            // Both callbacks only log under the tag KM; a failed load leaves the banner empty with
            // no further request.
            mAdView.setAdEventListener(new AdEventListener.SimpleAdEventListener() {
                public void onAdLoaded() {
                    Log.d("KM", "AdRequest onAdLoaded");
                }

                public void onAdFailedToLoad(AdRequestError error) {
                    super.onAdFailedToLoad(error);
                    Log.d("KM", "" + error);
                }
            });
            // Выполнение загрузки баннера
            mAdView.loadAd(request);
        }
		
		final Button    buttonSetLWP  		= (Button)   		findViewById(R.id.buttonSetLWP);
		final Button    buttonBuyFull 		= (Button)   		findViewById(R.id.buttonBuyFull);
		final Button    buttonSettings 		= (Button)   		findViewById(R.id.buttonSettings);
		final ImageButton buttonShareGPlus 	= (ImageButton)   	findViewById(R.id.ButtonShareGooglePlus);
		final ImageButton buttonShareFB 	= (ImageButton)   	findViewById(R.id.buttonShareFacebook);
		final ImageButton buttonShareTwitter= (ImageButton)		findViewById(R.id.buttonShareTwitter);
		final ImageButton buttonRateUs     	= (ImageButton) 	findViewById(R.id.buttonRateUs);
		final ImageButton buttonShareWithFriends= (ImageButton) findViewById(R.id.buttonShareWithFriends);
		final LinearLayout buttonMoreApps	= (LinearLayout) 	findViewById(R.id.buttonMoreApps);
		final LinearLayout PlayPadPromoButton=(LinearLayout) 	findViewById(R.id.PlayPadPromoButton);
		final ImageButton buttonFollowGPlus  = (ImageButton)   findViewById(R.id.imageButtonFollowGPlus);
		final ImageButton buttonFollowFB  	 = (ImageButton)   findViewById(R.id.imageButtonFollowFB);
		final ImageButton buttonFollowTwitter= (ImageButton)   findViewById(R.id.imageButtonFollowTwitter);
		final Button retryCheckLicenseButton = (Button)		   findViewById(R.id.buttonRetryCheckLicense);


		// Each listener only forwards to a private action method, so behavior for a button is
		// changed in that method.
		buttonSetLWP.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setUpLWP();
			}
		});
		buttonBuyFull.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BuyFull();
			}
		});
		buttonSettings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					SettingsLWP();
			}
		});
		buttonShareGPlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShareGooglePlus();
			}
		});
		buttonShareFB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShareFB();
			}
		});
		buttonShareTwitter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShareTwitter();
			}
		});
		buttonRateUs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    RateUS();
			}
		});
		buttonShareWithFriends.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    ShareWithFriends();
			}
		});
		buttonMoreApps.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    MoreApps();
			}
		});
		buttonFollowGPlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    FollowGooglePlus();
			}
		});
		buttonFollowFB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    FollowFacebook();
			}
		});
		buttonFollowTwitter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    FollowTwitter();
			}
		});
		PlayPadPromoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getPlayPad();
			}
		});
		retryCheckLicenseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openCheckLicenseActivity();
			}
		});

		// A ClassCastException, raised when FirstStart was stored with another type, is swallowed
		// and skips the automatic setup.
		try {
			// Mode 0 is MODE_PRIVATE; a missing FirstStart key reads as false, so the first launch
			// takes the branch below.
			SharedPreferences DefaultPreferences=getSharedPreferences("PlasticineTownSettingsFreeLWPLauncher", 0);
			boolean tmpFirstStart=DefaultPreferences.getBoolean("FirstStart", false);
			if (!tmpFirstStart) {
				SharedPreferences.Editor ed = DefaultPreferences.edit();
            	ed.putBoolean("FirstStart", true);
            	// setUpLWP runs only when the flag was saved, so the picker opens by itself once;
            	// if commit fails, the next launch tries again.
            	if (ed.commit())	LWPLauncherActivity.this.setUpLWP();
			}
		} catch (ClassCastException e){
		}
		//==============================
		KMpromo.setFirstLaunchData(this);
		// The reminder alarm is scheduled only while isNotificationNotShowed is true; 7200000 ms
		// is 2 × 3600 s × 1000 ms.
		if (KMpromo.isNotificationNotShowed(this)) {
			// remind after two hours
			KMpromo.showNotifyByAlarm(this,7200000L);
		}
		//==============================
		
	}

    private void openCheckLicenseActivity() {
    	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	protected void getPlayPad() {
		KMpromo.getPlaypad(this);
		YandexMetrica.reportEvent("Launcher Get:ClayBee pressed");
	}

	private void SettingsLWP() {
		YandexMetrica.reportEvent("Launcher Settings pressed");
		startActivity(new Intent(this, PlasticineTownSettings.class));
	}

	private void BuyFull() {
		// The second argument is a JSON attribute string, {"Source":"LauncherActivity"}, telling
		// which screen started the purchase.
		YandexMetrica.reportEvent("Buy full pressed","{\"Source\":\""+"LauncherActivity"+"\"}");
		// The page address ends with this package's name plus .launcher.html, so each package gets
		// its own page.
		KMpromo.getFullVersion(getApplicationContext(),"http://apps.example/lwp/" + getPackageName() + ".launcher.html");
	}

	private void RateUS() {
		YandexMetrica.reportEvent("Launcher Rate us pressed");
		// Opens this package's store page through the market: scheme; without a store nothing opens.
		try {
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + LWPLauncherActivity.this.getPackageName())));
		} catch(ActivityNotFoundException e) {
		}
	}
	
	private void MoreApps() {
		YandexMetrica.reportEvent("Launcher More Apps");
		startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://links.example/more-apps")));
	}

	private void ShareGooglePlus() {
		YandexMetrica.reportEvent("Launcher Share:GP pressed");
		KMpromo.ShareGPlusButton(this); 
	}
	
	private void ShareFB() {
		YandexMetrica.reportEvent("Launcher Share:FB pressed");
        KMpromo.ShareFBButton(this);
	}

	private void ShareTwitter() {
		YandexMetrica.reportEvent("Launcher Share:TR pressed");
        KMpromo.ShareTwitterButton(this);
	}
	

	private void ShareWithFriends() {
		YandexMetrica.reportEvent("Launcher Share:Friends pressed");
		Intent sharingIntent= new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		// CLEAR_WHEN_TASK_RESET removes the share target from this task when the task is reset
		// from the home screen.
		sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		// The subject is the app name; the body text is a fixed link to the app page.
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.app_name));
		sharingIntent.putExtra(Intent.EXTRA_TEXT, "http://links.example/app");
		// createChooser shows the app picker on every share instead of a remembered default,
		// titled with the ShareType string.
		startActivity(Intent.createChooser(sharingIntent, this.getResources().getString(R.string.ShareType)));
	}


	private void FollowGooglePlus() {
		YandexMetrica.reportEvent("Launcher Follow:GP pressed");
		startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://community.example/wallpapers")));
	}
	
	private void FollowFacebook() {
		YandexMetrica.reportEvent("Launcher Follow:FB pressed");
		startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://social.example/wallpapers")));
	}
	private void FollowTwitter() {
		YandexMetrica.reportEvent("Launcher Follow:Tr pressed");
		startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://microblog.example/wallpapers")));
	}
	
	
	private void setUpLWP() {
    	// Already active: this press acts as OK/close and ends the launcher.
    	if (CheckCurrentLiveWallpaperOK()) {
    			YandexMetrica.reportEvent("Launcher OK pressed");
       			this.finish(); 
    	} else {
    		YandexMetrica.reportEvent("Launcher Setup pressed");
    		try {
    			ComponentName prevWallpaper;
    			// Preselects this app's PlasticineTown service so the system preview opens
    			// directly on it.
    			prevWallpaper = new ComponentName(this, PlasticineTown.class);
    			// ACTION_CHANGE_LIVE_WALLPAPER exists from API 16; when no activity handles it,
    			// startActivity throws ActivityNotFoundException and the catch below takes over.
    			Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
    			intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, prevWallpaper);
                startActivity(intent);
    			// Shown right after the picker is started, centered, telling the user which button
    			// to press there.
    			Toast tmpToast=Toast.makeText(getApplicationContext(), getResources().getString(R.string.lwp_launcher_pressset), Toast.LENGTH_LONG);
    			tmpToast.setGravity(Gravity.CENTER, 0, 0);
				tmpToast.show();
    	        
    	      } catch(ActivityNotFoundException e) {
    	    	  // fall back to the generic live wallpaper chooser
    	    	  try {
    	    		  // The generic chooser lists every live wallpaper, so the toast names this
    	    		  // one for the user to pick; if no chooser exists either, the inner catch
    	    		  // ends the method with nothing shown.
    	    		  startActivityForResult(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), REQUEST_SET_LIVE_WALLPAPER);
    	    		  String CurrentText=getResources().getString(R.string.lwp_launcher_ToastChooseText)+" "+getResources().getString(R.string.promo_button1_tytle_PT_free);
      		
      		  
      				// The custom toast layout is inflated, and its text view receives the combined
      				// message built above.
      				View layout = getLayoutInflater().inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast_layout_root));
      				TextView promotext = (TextView) layout.findViewById(R.id.text);
      				promotext.setText(CurrentText);
      				
      				Toast toast = new Toast(getApplicationContext());
      				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
      				toast.setDuration(Toast.LENGTH_LONG);
      				toast.setView(layout);
      				toast.show();    	            	
      		 
    	          } catch(ActivityNotFoundException e2) {
    	          }
    	      }    
		
		}
    }
}
