/*
 * Hosts a TabHost bottom bar and swaps content fragments into each tab's placeholder view through
 * the support FragmentManager. onCreateView inflates the layout, stores the tab host in a static
 * field and builds the tabs. onActivityCreated then attaches click handlers to each tab indicator
 * and to the livestream menu buttons. onResume chooses the tab to show from fields on
 * MainTabsActivity. If the fragment was paused or is reloading, onResume instead runs a callback
 * that onActivityResult stored. The static showButtons and HideButtons animate a livestream menu
 * over the tabs, based on the upload and live permissions of the DataManager session user.
 */
package com.cynora.core.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.Toast;

import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.ActivityLivestreamBase;
import com.cynora.core.app.activities.ActivityLivestreamGL;
import com.cynora.core.app.activities.ActivitySubirVideoSelect;
import com.cynora.core.app.activities.InicioSesion;
import com.cynora.core.app.activities.MainTabsActivity;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.AppLog;
import com.cynora.core.content.obj.Video;
import com.cynora.core.db.CynoraData;
import com.cynora.core.util.Database;
import com.cynora.core.util.Dialogs;

import java.util.concurrent.Callable;

public class TyngoTabsFragment extends Fragment implements
		OnTabChangeListener {
	private static final String TAG = "FragmentTabs";
	private View mRoot;
	/**
	 * This is static so that the static showButtons and HideButtons can reach the tab host without
	 * a fragment reference. It holds the host from the last created view until that view is
	 * destroyed.
	 */
	private static TabHost mTabHost;
	/**
	 * Maps each tab placeholder id to its position in the TabHost. onCreateView sets all five
	 * before setupTabs runs, and onResume and updateTab read them to select a tab.
	 */
	private int mIndexHome;
	private int mIndexSearch;
	private int mIndexLivestream;
	private int mIndexActivity;
	private int mIndexProfile;
	/**
	 * While true, onResume does not choose a tab. onResume and onActivityCreated both reset it to
	 * false.
	 */
	public Boolean boolReloadingFragment = false;
	/**
	 * Set by onPause and onActivityResult. Any resume after a pause therefore skips reloading the
	 * start tab. onResume clears it.
	 */
	private Boolean onResult = false;
	/**
	 * Built only for request code 100 in onActivityResult. The next onResume runs it and then
	 * clears it, so it runs at most once.
	 */
	private Callable<Object> onResultCallback = null;
	/**
	 * Holds what loadFragment returned for the livestream tab. The tab click handlers check
	 * whether it is a PreLifestreamFragment, so a second tap on that tab can call goToLifestream
	 * instead of opening the menu.
	 */
	Fragment instanceFramgnetLiveStream;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The condition compares fixed string literals, so it is false. The else branch's order of
		// home 0, livestream 1, profile 2 is the one that matches the three tabs setupTabs adds.
		if ("hp".equals("golive") || "hp".equals("gooru")) {
			//golive
			
			mIndexHome = 0;
			mIndexSearch = 1;
			mIndexLivestream = 2;
			mIndexActivity = 3;
			mIndexProfile = 4;
		}
		else {
			//tyngo
			mIndexHome = 0;
			mIndexLivestream = 1;
			mIndexProfile = 2;
			mIndexSearch = 3;
			mIndexActivity = 4;
		}
		mRoot = inflater.inflate(R.layout.tyngo_tabs_fragment, null);
		// The static host is overwritten here, so a newer view of any instance replaces an earlier
		// host.
		mTabHost = (TabHost) mRoot.findViewById(android.R.id.tabhost);
		setupTabs();
		return mRoot;
	}
	public static TabHost getTabHost() {
		return mTabHost;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the static host only if it still belongs to this view. A host created since by
		// another view is kept.
		if (mTabHost == mRoot.findViewById(android.R.id.tabhost))
			mTabHost = null;
	}
	

	@Override
	public void onPause() {
		super.onPause();
		// Marks the pause so the next onResume leaves the visible tab as it is.
		onResult = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// On a fresh resume, MainTabsActivity.tab picks both the position and the content. For
		// example, tab = R.id.tab_profile gives setCurrentTab(2) and then
		// loadTab(R.id.tab_profile). A missing activity, or a tab of 0 or less, falls back to
		// home.
		if (!boolReloadingFragment && !onResult) {
			MainTabsActivity tyngoTabsActivity = ((MainTabsActivity) getActivity());
			if (tyngoTabsActivity!=null && tyngoTabsActivity.tab > 0) {
				switch (tyngoTabsActivity.tab) {
				case R.id.tab_inicio:
					mTabHost.setCurrentTab(mIndexHome);
					break;
				case R.id.tab_search:
					mTabHost.setCurrentTab(mIndexSearch);
					break;							
				case R.id.tab_livestream:
					mTabHost.setCurrentTab(mIndexLivestream);
					break;
				case R.id.tab_activity:
					mTabHost.setCurrentTab(mIndexActivity);
					break;
				case R.id.tab_profile:
					mTabHost.setCurrentTab(mIndexProfile);
					break;
				}
				loadTab(tyngoTabsActivity.tab);
			} else {
				loadTab(R.id.tab_inicio);
			}
		} else if (onResult && onResultCallback!=null) {
			try {
				// Exceptions from the callback are printed and swallowed, so the resets below
				// still run.
				onResultCallback.call();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Resetting all three fields lets the next fresh resume load a tab again.
		boolReloadingFragment = false;
		onResult = false;
		onResultCallback = null;
		// Runs on every resume, so tab bar visibility and the menu options follow the current
		// session.
		configureTabsLivestream();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The instance survives configuration changes, so fields such as
		// instanceFramgnetLiveStream are kept. The view and the static host are still rebuilt.
		setRetainInstance(true);
		
		// onCreateView runs first, so the static host is this view's. The go-live, REC and upload
		// views are dereferenced without a check. Only the close view is null-checked below.
		View video = getTabHost().findViewById(R.id.tabsImageEmitir);
		video.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HideButtons(getActivity());
				// Going live needs API 18 (JELLY_BEAN_MR2). Older devices get an alert instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					loadTab(R.id.tab_livestream);
				} else {					
					Dialogs.showAlertDialog(((MainTabsActivity) getActivity()), getString(R.string.app_name), getString(R.string.android_version_not_supported));
				}			
			}
		});
		View rec = getTabHost().findViewById(R.id.tabsImageREC);
		rec.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HideButtons(getActivity());
				
				// The dummy Video travels as the "video" extra, together with the REC flag, to
				// ActivityLivestreamGL.
				Video videoREC = Video.createDummyVideo(getActivity());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					Intent iLivestreamREC = new Intent(getActivity(), ActivityLivestreamGL.class);
					iLivestreamREC.putExtra("video", videoREC);
					iLivestreamREC.putExtra(ActivityLivestreamBase.REC, true);
					startActivity(iLivestreamREC);
		    	} else {
					Dialogs.showAlertDialog(((MainTabsActivity) getActivity()), getString(R.string.app_name), getString(R.string.android_version_not_supported));
		    	}	
			}
		});
		View subirVideo = getTabHost().findViewById(R.id.tabsImageSubirVideo);
		subirVideo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HideButtons(getActivity());			
				Intent i = new Intent(((MainTabsActivity) getActivity()),ActivitySubirVideoSelect.class);
				// Started from the activity with request code 3. Case 3 of onActivityResult
				// handles that code.
				getActivity().startActivityForResult(i, 3);
				
			}
		});
		
		View close = getTabHost().findViewById(R.id.tabLifestreamClose);
		if (close!=null) {
			close.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HideButtons(getActivity());
				}
			});
		}
		
		// onTabChanged is empty, so the indicator click listeners below do all the switching.
		mTabHost.setOnTabChangedListener(this);
		int numberOfTabs = mTabHost.getTabWidget().getChildCount();
		// Setting an indicator's click listener replaces the TabWidget's own one, so a tap no
		// longer changes tab by itself. Each case calls loadTab, which reaches updateTab and
		// setCurrentTab.
		for (int t = 0; t < numberOfTabs; t++) {
			// The switch keys on the indicator position captured here, not on the tab tag.
			final int iTabActual = t;
			(mTabHost.getTabWidget().getChildAt(iTabActual)).setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					CynoraApplication.hideSoftKeyboard(getActivity());
					getTabHost().getCurrentTabTag();
					switch(iTabActual) {
						case 0 :
						{
							HideButtons(getActivity());
							loadTab(R.id.tab_inicio);
							break;
						}
						case 1 :
						{
							// In the three-tab layout position 1 is livestream. If the menu is
							// enabled and closed, a tap while already on tab 1 with a
							// PreLifestreamFragment loaded calls goToLifestream, and any other tap
							// opens the menu. If the menu is disabled or open, the tap hides it.
							if("hp".equals("golive") || "hp".equals("gooru"))
							{
								HideButtons(getActivity());
								loadTab(R.id.tab_search);
							} else {
								if(CynoraApplication.showMenuTabLifeStream && !CynoraApplication.isShowingMenuTabLifeStream){
									if(getTabHost()!=null && 1 == getTabHost().getCurrentTab() && instanceFramgnetLiveStream!=null && instanceFramgnetLiveStream instanceof PreLifestreamFragment){
										((PreLifestreamFragment) instanceFramgnetLiveStream).goToLifestream();
									} else {
										showButtons(getActivity());
									}
								} else {
									HideButtons(getActivity());
								}
							}
							break;
						}
						case 2 :
						{
							if("hp".equals("golive") || "hp".equals("gooru"))
							{
								if(CynoraApplication.showMenuTabLifeStream && !CynoraApplication.isShowingMenuTabLifeStream){
									if(getTabHost()!=null && 2 == getTabHost().getCurrentTab() && instanceFramgnetLiveStream!=null && instanceFramgnetLiveStream instanceof PreLifestreamFragment){
										((PreLifestreamFragment) instanceFramgnetLiveStream).goToLifestream();
									} else {
										showButtons(getActivity());
									}
								} else {								
									HideButtons(getActivity());
								}
							} else {
								// In the three-tab layout position 2 is the profile tab.
								HideButtons(getActivity());
								loadTab(R.id.tab_profile);
							}
							break;
						}
						// Positions 3 and 4 exist only when setupTabs adds five tabs.
						case 3 :
						{
							HideButtons(getActivity());
							loadTab(R.id.tab_activity);
							break;
						}
						case 4 :
						{
							HideButtons(getActivity());
							loadTab(R.id.tab_profile);
							break;
						}
					}														
				}
			});
		}
		boolReloadingFragment = false;
	}
	private void configureTabsLivestream() {
		// When signed in, each option shows according to the user's permission and the tab bar is
		// visible. When signed out, the whole tab widget is hidden.
		if(CynoraApplication.sessionOpened(getActivity())){
			View optionEmitir  = getTabHost().findViewById(R.id.tabsImageEmitir);
			View optionRec  = getTabHost().findViewById(R.id.tabsImageREC);
			View optionUpload  = getTabHost().findViewById(R.id.tabsImageSubirVideo);
			
			optionEmitir.setVisibility(hasLive(getActivity()) ? View.VISIBLE : View.GONE);
			optionUpload.setVisibility(hasUpload(getActivity()) ? View.VISIBLE : View.GONE);
			optionRec.setVisibility(hasREC(getActivity()) ? View.VISIBLE : View.GONE);
			mTabHost.getTabWidget().setVisibility(View.VISIBLE);
		} else {
			mTabHost.getTabWidget().setVisibility(View.GONE);
		}
	}
	private static boolean hasUpload(Activity activity){
		// A null p_upload Boolean counts as no permission. hasLive treats p_live the same way.
		return DataManager.sharedManager(activity).getSessionUser().p_upload!=null && DataManager.sharedManager(activity).getSessionUser().p_upload;
	}
	private static boolean hasLive(Activity activity){
		return DataManager.sharedManager(activity).getSessionUser().p_live!=null && DataManager.sharedManager(activity).getSessionUser().p_live;
	}
	private static boolean hasREC(Activity activity){
		// Returns false, so the REC option stays GONE and only upload or live can enable the menu.
		return false;
	}
	public void loadTab(int tab) {		
		MainTabsActivity tyngoTabsActivity = (MainTabsActivity)getActivity();
		switch (tab) {
		case R.id.tab_inicio:
			HomeFragment homeFragment = null;
			if (tyngoTabsActivity!=null) {
				// Pending deep-link values on MainTabsActivity are consumed: each is copied into
				// the arguments and then set to -1, so a later home load does not repeat it. For
				// example, id=5, type=2, vid=0 gives arguments {id:5, type:2}. If vid is also
				// positive, its fragment replaces the id one.
				if (tyngoTabsActivity.id>0) {
					homeFragment = new HomeFragment();
					Bundle extras = new Bundle();
					extras.putInt("id", tyngoTabsActivity.id);	
					tyngoTabsActivity.id = -1;
					if (tyngoTabsActivity.type>0) {
						extras.putInt("type", tyngoTabsActivity.type);	
						tyngoTabsActivity.type=-1;
					}
					homeFragment.setArguments(extras);								
				}
				if (tyngoTabsActivity.vid>0) {
					homeFragment = new HomeFragment();
					Bundle extras = new Bundle();
					extras.putInt("vid", tyngoTabsActivity.vid);	
					homeFragment.setArguments(extras);
					tyngoTabsActivity.vid=-1;
				}
			}
			// With nothing pending, a plain HomeFragment is placed.
			if (homeFragment==null) {
				updateTab(0, R.id.tab_inicio, new HomeFragment());
			} else {
				updateTab(0, R.id.tab_inicio, homeFragment);
			}
			break;
		case R.id.tab_search:
			// Signed out, this tab and the next three do nothing. Signed in, loadFragment gets the
			// tag used in setupTabs (search 3, livestream 2, activity 4, profile 1). Any video in
			// the home placeholder is then stopped.
			if(CynoraApplication.sessionOpened(getActivity())){
	        	((MainTabsActivity) getActivity()).loadFragment(3,R.id.tab_search,Busqueda.class, null);
				if (getActivity().getSupportFragmentManager().findFragmentById(R.id.tab_inicio) instanceof HomeFragment) {	 
					 HomeFragment hf = (HomeFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.tab_inicio);
					 hf.stopVideo();	 
				}
	        }
			break;
		case R.id.tab_livestream:
			if(CynoraApplication.sessionOpened(getActivity())){
	        	// Kept so the livestream tab handler can recognise a second tap.
	        	instanceFramgnetLiveStream = ((MainTabsActivity) getActivity()).loadFragment(2,R.id.tab_livestream,PreLifestreamFragment.class, null);
				if (getActivity().getSupportFragmentManager().findFragmentById(R.id.tab_inicio) instanceof HomeFragment) {	 
					 HomeFragment hf = (HomeFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.tab_inicio);
					 hf.stopVideo();	 
				}
	        }
			break;
		case R.id.tab_activity:
			if(CynoraApplication.sessionOpened(getActivity())){
	        	((MainTabsActivity) getActivity()).loadFragment(4,R.id.tab_activity,FragmentUserActiivty.class, null);
				if (getActivity().getSupportFragmentManager().findFragmentById(R.id.tab_inicio) instanceof HomeFragment) {	 
					 HomeFragment hf = (HomeFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.tab_inicio);
					 hf.stopVideo();	 
				}
	        }
			break;
		case R.id.tab_profile:
			if(CynoraApplication.sessionOpened(getActivity())){
	        	((MainTabsActivity) getActivity()).loadFragment(1,R.id.tab_profile,FragmentPerfil.class, null);
				if (getActivity().getSupportFragmentManager().findFragmentById(R.id.tab_inicio) instanceof HomeFragment) {	 
					 HomeFragment hf = (HomeFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.tab_inicio);
					 hf.stopVideo();	 
				}
	        }
			break;
		}
	}
	private void setupTabs() {
		// setup() must run before addTab when the TabHost is not owned by a TabActivity.
		mTabHost.setup();
		if ("hp".equals("golive") || "hp".equals("gooru")) {
			// Tags are the numeric strings of the first argument, not positions. In the three-tab
			// layout, tag "2" sits at position 1.
			mTabHost.addTab(newTab(0, R.drawable.selector_icnhome, R.string.tab_inicio, R.id.tab_inicio));			
			mTabHost.addTab(newTab(3, R.drawable.selector_icnsearch, R.string.buscar_cynora, R.id.tab_search));
			mTabHost.addTab(newTab(2, R.drawable.btnlive, R.string.tab_lifestream, R.id.tab_livestream));			
			mTabHost.addTab(newTab(4, R.drawable.selector_icnnotificaciones, R.string.tab_center, R.id.tab_activity));
			mTabHost.addTab(newTab(1, R.drawable.selector_icnprofile, R.string.tab_perfil, R.id.tab_profile));			
		} else {
			mTabHost.addTab(newTab(0, R.drawable.selector_icnhome, R.string.tab_inicio, R.id.tab_inicio));
			mTabHost.addTab(newTab(2, R.drawable.btnlive, R.string.tab_lifestream, R.id.tab_livestream));
			mTabHost.addTab(newTab(1, R.drawable.selector_icnprofile, R.string.tab_perfil, R.id.tab_profile));
		}
	}
	private TabSpec newTab(int tag, int drawableIcon, int label,
			int tabContentId) {
		// Each indicator is a freshly inflated tabs_bg showing only the icon. The content is the
		// placeholder view whose id later receives fragments.
		View indicator = LayoutInflater.from(mTabHost.getContext()).inflate(
				R.layout.tabs_bg, null);		
		final ImageView img = (ImageView) indicator.findViewById(R.id.tabsImage);
		img.setImageResource(drawableIcon);
		TabSpec tabSpec = mTabHost.newTabSpec(String.valueOf(tag));		
		tabSpec.setIndicator(indicator);
		tabSpec.setContent(tabContentId);	
		return tabSpec;
	}
	public void updateTab(int tabId, int placeholder, Fragment fragment) {
		// An unknown placeholder leaves the current tab unchanged but still runs the transaction.
		switch (placeholder) {
		case R.id.tab_inicio:
			mTabHost.setCurrentTab(mIndexHome);
			break;
		case R.id.tab_search:
			mTabHost.setCurrentTab(mIndexSearch);
			break;		
		case R.id.tab_livestream:
			mTabHost.setCurrentTab(mIndexLivestream);
			break;
		case R.id.tab_activity:
			mTabHost.setCurrentTab(mIndexActivity);
			break;
		case R.id.tab_profile:
			mTabHost.setCurrentTab(mIndexProfile);
			break;
		}
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		// Adding to the back stack lets Back restore the previous fragment.
		// commitAllowingStateLoss lets the commit run even after state is saved, and the change
		// may then be lost on restore.
		transaction.addToBackStack(null);
		transaction.replace(placeholder, fragment);
		transaction.commitAllowingStateLoss();
	}	

	@Override
	public void onTabChanged(String tabId) {
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The next onResume takes the callback path instead of reloading the start tab.
		onResult = true;
		Log.e(TAG, requestCode+"");
		switch (requestCode) {

		case 100:
			// Default for code 100 reopens the screen recorded in
			// CynoraApplication.pantallaReferer.
			onResultCallback = new Callable<Object>() {
				@Override
				public Object call() {
					((MainTabsActivity)getActivity()).loadFragment(
							CynoraApplication.pantallaReferer.tabId,
							CynoraApplication.pantallaReferer.placeHolder,
							CynoraApplication.pantallaReferer.fragment.getClass(),
							CynoraApplication.pantallaReferer.extras);
					return null;
				}
			};
			
			// The resultCode switch overrides the default set just above: 1 goes back to the home
			// screen, 2 opens the login screen, and any other code keeps the reload of
			// CynoraApplication.pantallaReferer. The callback does not run here; onResult is set
			// to true, so it runs on the next onResume.
			switch (resultCode) {
			case 1:
				onResultCallback = new Callable<Object>() {
					@Override
					public Object call() {
						((MainTabsActivity)getActivity()).loadFragment(0, R.id.tab_inicio, HomeFragment.class, null);
						return null;
					}
				};
				break;
			case 2:
				onResultCallback = new Callable<Object>() {
					@Override
					public Object call() {
						Intent i = new Intent(((MainTabsActivity)getActivity()),InicioSesion.class);
						getActivity().startActivityForResult(i, 1);
						return null;
					}
				};
				break;
			}
			// Refreshed now, because the session may have changed in the returning activity.
			configureTabsLivestream();
			break;
		// Request code 3 is the one used when starting ActivitySubirVideoSelect from the upload
		// button, which sets RESULT_OK only after an upload; only then is home reloaded to show it.
		case 3:
			if (resultCode == Activity.RESULT_OK) {
				((MainTabsActivity)getActivity()).loadFragment(0, R.id.tab_inicio, HomeFragment.class, null);
				Toast.makeText(getActivity(), R.string.video_uploaded, Toast.LENGTH_LONG).show();
			}
			configureTabsLivestream();
			break;
		default:
			// Other request codes only refresh tab visibility.
			configureTabsLivestream();
		}
	}
	public static void showButtons(final Activity activity){
		// Does nothing without a host or when the user has neither upload nor live permission.
		if(getTabHost()!=null && (hasUpload(activity) || hasLive(activity) || hasREC(activity))){
			final RelativeLayout layout = (RelativeLayout) getTabHost().findViewById(R.id.tablifestreammenu);
			View emitir = getTabHost().findViewById(R.id.tabsImageEmitir);
			View subirVideo = getTabHost().findViewById(R.id.tabsImageSubirVideo);
			View rec = getTabHost().findViewById(R.id.tabsImageREC);
			View close = getTabHost().findViewById(R.id.tabLifestreamClose);
			View background = getTabHost().findViewById(R.id.tabBackgroundImage);
			Animation animationLeftIn = AnimationUtils.loadAnimation(activity, R.anim.left_button_anim_in);
			Animation animationCenterIn = AnimationUtils.loadAnimation(activity, R.anim.center_button_anim_in);
			Animation animationRightIn = AnimationUtils.loadAnimation(activity, R.anim.right_button_anim_in);	
			// The menu becomes visible before the animations start. When signed out it becomes
			// visible with no animation.
			layout.setVisibility(View.VISIBLE);
			if(CynoraApplication.sessionOpened(activity)){
				// The literal comparison is false, so the menu is brought to the front in
				// onAnimationEnd, after the buttons finish animating in.
				if("hp".equalsIgnoreCase("gooru")){
					layout.bringToFront();
					layout.getParent().bringChildToFront(layout);
				}
				AnimationListener animationListener = new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {	
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						if(!"hp".equalsIgnoreCase("gooru")){
							layout.bringToFront();
							layout.getParent().bringChildToFront(layout);
						}
						
					}
				}; 
				startAnimationsForLivestreamTabs(activity, emitir, subirVideo, rec, background, close, animationListener,
						animationLeftIn, animationCenterIn, animationRightIn);
			}
			// The livestream tab handler reads this flag to decide between opening and closing.
			CynoraApplication.isShowingMenuTabLifeStream = true;
			
			// While the last AppLog count is positive, each opening brings the menu forward and
			// saves the count minus one. For example, a count of 3 covers the next three openings.
			AppLog log = CynoraData.getLastLog(activity);
			if (log != null && log.getCount() > 0) {
				layout.bringToFront();
				log.setCount(log.getCount() - 1);
				Database.saveData(CynoraApplication.getDbWritable(activity.getApplicationContext()), log);
			}
		}
		
	}
	public static void HideButtons(Activity activity){
		if (getTabHost() != null) {
			final View emitir = getTabHost().findViewById(R.id.tabsImageEmitir);
			final View subirVideo = getTabHost().findViewById(R.id.tabsImageSubirVideo);
			final View rec = getTabHost().findViewById(R.id.tabsImageREC);
			View close = getTabHost().findViewById(R.id.tabLifestreamClose);
			View background = getTabHost().findViewById(R.id.tabBackgroundImage);
			Animation animationLeftOut = AnimationUtils.loadAnimation(activity, R.anim.left_button_anim_out);
			Animation animationCenterOut = AnimationUtils.loadAnimation(activity, R.anim.center_button_anim_out);
			Animation animationRightOut = AnimationUtils.loadAnimation(activity, R.anim.right_button_anim_out);		
			final RelativeLayout layout = (RelativeLayout) getTabHost().findViewById(R.id.tablifestreammenu);
			// The tab widget is looked up in the activity. With the literal test false, it is
			// brought forward before the out animations, above the closing menu.
			final TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
			if (tabs!=null && tabs.getParent()!=null && !"hp".equalsIgnoreCase("gooru")) {
				tabs.getParent().bringChildToFront(tabs);
			}
			if(CynoraApplication.sessionOpened(activity)){
				AnimationListener animationListener = new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {	
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						if (tabs!=null && tabs.getParent()!=null && "hp".equalsIgnoreCase("gooru")) {
							tabs.getParent().bringChildToFront(tabs);
						}
						// The menu is hidden only when the listened animation ends. When signed
						// out nothing animates, so visibility is unchanged but the flag still
						// resets.
						layout.setVisibility(View.GONE);
					}
				}; 
				startAnimationsForLivestreamTabs(activity, emitir, subirVideo, rec, background, close, animationListener,
						animationLeftOut, animationCenterOut, animationRightOut);
			}
			CynoraApplication.isShowingMenuTabLifeStream = false;
		}
		
	}
	private static void startAnimationsForLivestreamTabs(Activity activity, View emitir, View subirVideo, View rec, View background, View close, AnimationListener animationListener,
			Animation animationLeft, Animation animationCenter, Animation animationRight){
		// The permission combination decides which buttons animate. Each branch attaches the
		// listener to one animation, so onAnimationEnd fires once per call. For example, upload
		// plus live without REC runs left on emitir and right on subirVideo, with the listener on
		// left. Upload alone runs center on subirVideo. With no permission no branch matches.
		if (hasUpload(activity) && !hasLive(activity)) {
			animationCenter.setAnimationListener(animationListener);
			subirVideo.startAnimation(animationCenter);
		} else if (!hasUpload(activity) && hasLive(activity) && !hasREC(activity)) {
			animationCenter.setAnimationListener(animationListener);	
			emitir.startAnimation(animationCenter);
		} else  if (hasUpload(activity) && hasLive(activity) && !hasREC(activity)) {
			animationLeft.setAnimationListener(animationListener);	
			emitir.startAnimation(animationLeft);
			subirVideo.startAnimation(animationRight);
		} else if (!hasUpload(activity) && hasLive(activity) && hasREC(activity)) {
			animationLeft.setAnimationListener(animationListener);
			rec.startAnimation(animationLeft);
			emitir.startAnimation(animationRight);
		} else  if (hasUpload(activity) && hasLive(activity) && hasREC(activity)) {
			animationLeft.setAnimationListener(animationListener);
			emitir.startAnimation(animationCenter);
			subirVideo.startAnimation(animationRight);
			rec.startAnimation(animationLeft);
		}
		// Background and close reuse the center Animation instance, which carries the listener in
		// the single-button cases.
		if(background!=null)
			background.startAnimation(animationCenter);
		if(close!=null)
			close.startAnimation(animationCenter);
	}
	
}
