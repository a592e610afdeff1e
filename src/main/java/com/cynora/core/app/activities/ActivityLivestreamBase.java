/*
 * Runs one live broadcast screen from countdown to close. A countdown starts StartRecTask, which
 * registers the video with the server, opens a Streamer connection to the returned URL, starts an
 * elapsed-time timer and subscribes to a Pusher channel named after the server's video id, which
 * adds hearts and shows the latest chat comment. The session ends through finalizarConexion, which
 * shows the after-stream panel with either share buttons or an error, or through cerrarActividad,
 * which returns the video to the caller and opens the main tabs. The flags countDownIniciado,
 * streamIniciado, mBroadcastOn and pusherConnected are the shared state that keeps each step from
 * running twice. The protected view fields and mStreamer are used but not assigned in this class,
 * so they have to be set before these methods run.
 */
package com.cynora.core.app.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionStateChange;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.dorsara.libstream.Streamer;
import com.cynora.core.R;
import com.cynora.core.app.component.VerticalSeekBar;
import com.cynora.core.app.share.ShareController;
import com.cynora.core.app.ws.request.EmitirVideoRequest;
import com.cynora.core.app.ws.response.EmitirVideoResponse;
import com.cynora.core.common.Customization;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.ChatComment;
import com.cynora.core.content.obj.Video;
import com.cynora.core.util.Dialogs;
import com.cynora.core.util.LarixBroadcast.AspectFrameLayout;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import tyrantgit.widget.HeartLayout;

import z.lib.view.sweetAlertDialog.SweetAlertDialog;

public class ActivityLivestreamBase extends TyngoActivity implements
	Streamer.Listener{

	public static final String REC = "isREC";

	private String TAG = "ActivityLivestreamBase";
	/**
	 * Result of the last createConnection call made after a successful server response.
	 */
	private boolean conectionStatus;
	/**
	 * Set to AUDIO_VIDEO by estadoStreamer, which onPostExecute calls before createConnection
	 * passes this mode to the streamer.
	 */
	private Streamer.MODE mode;
	/**
	 * Stream name built in doInBackground as session user id, a dash and the current time in
	 * millis, for example user 42 gives "42-1234567".
	 */
	private String stream;

	/**
	 * Tick counter shared by the start countdown and the auto-close countdown; it is only changed
	 * inside runOnUiThread, so both timers update it on the UI thread.
	 */
	private Integer countdown;
	/**
	 * True only while a connection is live; set in onPostExecute and cleared by
	 * releaseConnection(true) or a camera failure.
	 */
	private boolean mBroadcastOn = false;
	/**
	 * Set once createConnection succeeds and never cleared, so after that canEmit is false and
	 * iniciarStreaming treats any new start as an error.
	 */
	private boolean streamIniciado = false;
	/**
	 * Never reset, so the start countdown can run only once per activity instance.
	 */
	private boolean countDownIniciado = false;
	/**
	 * Wall-clock millis when the connection opened; updateTimeStreaming measures elapsed time from
	 * it.
	 */
	private long inicioStreaming;

	public void setRec(boolean rec) {
		this.mIsREC = rec;
	}

	public int getCountDown() {
		return countdown;
	}

	public boolean isBroadcastOn() {
		return mBroadcastOn;
	}

	public boolean isMicroOn() {
		return mIsMicroOn;
	}

	public void setMicroState( boolean microState){
		mIsMicroOn = microState;
	}

	protected Streamer mStreamer;
	protected LinearLayout panelCountDown;
	protected LinearLayout panelAfterStream;
	protected TextView txtCountDown;
	protected TextView txtAfterStream;
	protected TextView txtTimeLifestream;
	protected Button btnLive;
	protected VerticalSeekBar zoomBar;
	protected RelativeLayout panelZoom;
	protected ImageView icnLive;
	protected ProgressBar pb_limitVideo;
	/**
	 * Broadcast limit in milliseconds; the progress bar counts down from it and turns red in its
	 * last 10000 ms for normal accounts.
	 */
	public static final int LIMIT_VIDEO = 59000;
	private boolean mIsREC;
	private boolean mIsMicroOn = true;

	protected ImageView compartirFacebookIcon;
	protected ImageView compartirTwitterIcon;
	protected View compartirFacebook;
	protected View compartirTwitter;
	protected View compartirFacebookAfterStream;
	protected View compartirTwitterAfterStream;
	protected TextView videoTitle;
	protected View videoTitleLayout;
	protected TextView videoDescription;
	protected TextView videoUser;
	protected View videoDescriptionLayout;
	protected AspectFrameLayout layoutStream;

	protected Video video;

	/**
	 * Successful server response; supplies the stream URL to createConnection and the video id to
	 * cerrarActividad.
	 */
	private EmitirVideoResponse nodoVideo;

	Channel channel;

	protected Timer timerStreaming;
	protected Timer timerCountdown;
	protected Timer timerCloseStreaming;

	protected TimerTask timerTaskCloseStreaming;
	protected TimerTask timerTaskStreaming;
	protected TimerTask timerTaskCountdown;

	private Handler mHandler;
	/**
	 * Id of the current streamer connection, with -1 meaning no connection.
	 */
	private int mConnectionId = -1;
	/**
	 * mPrevTime, mConnTime and mPrevBytes are captured when a connection reports CONNECTED, as the
	 * starting point for transfer statistics.
	 */
	private long mPrevTime;
	private long mConnTime;
	private long mPrevBytes;
	private long mVideoPacketsLost;
	private long mAudioPacketsLost;
	private Streamer.CONNECTION_STATE mConnectionState;
	/**
	 * Both capture states start as FAILED, so estadoStreamer stays false until the capture
	 * callbacks report STARTED.
	 */
	private Streamer.CAPTURE_STATE mVideoCaptureState = Streamer.CAPTURE_STATE.FAILED;
	private Streamer.CAPTURE_STATE mAudioCaptureState = Streamer.CAPTURE_STATE.FAILED;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so chat
	 * updates posted to it run on the main thread.
	 */
	private Handler refreshChatHandler = new Handler();

	private Pusher pusher;
	/**
	 * Guards initPusher against subscribing twice; onPostExecute clears it just before calling
	 * initPusher, and stopPusher clears it on disconnect.
	 */
	private Boolean pusherConnected = false;
	protected HeartLayout mHeartLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar()!=null)
			getSupportActionBar().hide();
		// Main-thread handler returned from getHandler, the Streamer.Listener hook.
		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Hides the title, description and share views; the countdown panel is hidden only when a
	 * broadcast is already on.
	 */
	public void setearVista() {
		videoTitleLayout.setVisibility(View.GONE);
		videoDescriptionLayout.setVisibility(View.GONE);
		setSocialButtonsVisible(View.GONE);

		if (mBroadcastOn) {
			panelCountDown.setVisibility(View.GONE);
		}
	}

	private void setSocialButtonsVisible(int visibility) {
		compartirFacebook.setVisibility(visibility);
		compartirTwitter.setVisibility(visibility);
		compartirFacebookAfterStream.setVisibility(visibility);
		compartirTwitterAfterStream.setVisibility(visibility);
	}

	/**
	 * With a video and auto-start enabled and nothing streaming yet, starts the countdown and
	 * locks the live button until it ends; otherwise hides the countdown panel. A null video does
	 * nothing.
	 */
	public void autoStartStream() {
		if (video != null){
			if (Customization.AUTO_START_STREAM && canEmit()){
				scheduleTimerCountdown();
				btnLive.setClickable(false);
			}
			else{
				panelCountDown.setVisibility(View.GONE);
			}
		}
	}
	
	public boolean canEmit(){
		
		return !mBroadcastOn && !streamIniciado;
		
	}

	/**
	 * Counts down from 4 with ticks every second after a one-second delay, so the screen closes on
	 * the fourth tick, about four seconds after the call.
	 */
	public void autoFinishStream() {
		countdown = 4;
		timerCloseStreaming = new Timer(true);
		timerTaskCloseStreaming = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						countdown--;
						if(countdown < 1){
							timerCloseStreaming.cancel();
							cerrarActividad();
						}
					}
				});
			}
		};
		timerCloseStreaming.schedule(timerTaskCloseStreaming, 1000, 1000);
	}
	
	/**
	 * A second start after a stream has already begun is handled as a connection error: toast,
	 * close and the error panel.
	 */
	public void iniciarStreaming() {
		
	    if (streamIniciado){
			 finishWithError(getString(R.string.error_conexion));
			 finalizarConexion(true);
			 return;
			
		 } else {
			 new StartRecTask().execute();
		}
	}

	/**
	 * INVISIBLE, not GONE, keeps the icon's layout space so the screen does not shift.
	 */
	public void showIconLive(boolean  show){
		if(show)
			icnLive.setVisibility(View.VISIBLE);
		else	
		icnLive.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onPause, onStop and onDestroy all call releaseStreamer; calls after the first do nothing
		// because it nulls mStreamer.
		releaseStreamer();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseStreamer();
	}

	// 
	// GRABAR CAPTURAR STREAM 
	//
	
	@Override
	public Handler getHandler() {
		return mHandler;
	}
	

	@Override
	public void onConnectionStateChanged(int connectionId, Streamer.CONNECTION_STATE state, Streamer.STATUS status) {
		if (mStreamer != null) {
			if (mConnectionId == connectionId) {
				mConnectionState = state;
			}

			switch (state) {
			case CONNECTED:
				mPrevTime = mConnTime = System.currentTimeMillis();
				mPrevBytes = mStreamer.getBytesSent(mConnectionId);
				showIconLive(true);
				break;
			
			case DISCONNECTED:
				if (connectionId == mConnectionId) {
					mConnectionId = -1;
					if (mBroadcastOn) {
						finishWithError(getString(R.string.error_conexion));
					}
				}
				break;
			default:

			}
		}
		
	}

	@Override
	public void onVideoCaptureStateChanged(Streamer.CAPTURE_STATE state) {
		mVideoCaptureState = state;
		if (isError(state) && mStreamer != null) {
			mStreamer.stopRecord();
			mStreamer.stopVideoCapture();
		}
	}

	@Override
	public void onAudioCaptureStateChanged(Streamer.CAPTURE_STATE state) {
		mAudioCaptureState = state;
		if (isError(state) && mStreamer != null) {
			mStreamer.stopRecord();
			mStreamer.stopAudioCapture();
		}
	}

	private boolean isError(Streamer.CAPTURE_STATE state) {
		return (state == Streamer.CAPTURE_STATE.ENCODER_FAIL) || (state == Streamer.CAPTURE_STATE.FAILED);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// onPause already released the streamer and its connection, so a stream that had started
		// cannot continue after the screen comes back and is ended with the error panel instead.
		if (streamIniciado){
			// la emision no se reanuda: se cierra la conexion
			timerStreaming.cancel();
			finalizarConexion(true);    
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		releaseStreamer();
		stopPusher();
	}
	
	
	/**
	 * Reads nodoVideo, so it must run after a successful server response, and uses mode from
	 * estadoStreamer. It returns true only when the streamer returns an id other than -1, which
	 * resets the lost-packet counters and sets streamIniciado.
	 */
	protected boolean createConnection() {
		boolean ret = false;
		if (mStreamer != null && !nodoVideo.url.isEmpty()) {
			mConnectionId = mStreamer.createConnection(nodoVideo.url, mode, this);
			if (mConnectionId != -1) {
				mVideoPacketsLost = 0;
				mAudioPacketsLost = 0;
				streamIniciado = true;
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * With pause true it first clears mBroadcastOn, so a later DISCONNECTED callback for this
	 * connection does not trigger finishWithError.
	 */
	protected void releaseConnection(boolean pause) {
		if (pause) {
			mBroadcastOn = false;
		}
		if (mStreamer != null && mConnectionId != -1) {
			mStreamer.releaseConnection(mConnectionId);
		}
	}
	
	/**
	 * Releases the connection before stopping record and capture and releasing the streamer;
	 * setting the field to null makes later calls skip all of this.
	 */
	protected void releaseStreamer() {
		if (mStreamer != null) {
			releaseConnection(true);
			mStreamer.stopRecord();
			mStreamer.stopAudioCapture();
			mStreamer.stopVideoCapture();
			mStreamer.release();
			mStreamer = null;
		}
	}
	
	/**
	 * Ticks after one second and then every 1.5 s on the UI thread. The text shows 3, 2, 1, 0, so
	 * streaming starts about 5.5 s after the call; at 0 the counter and text go back to 4, the
	 * panel hides and the live button is re-enabled.
	 */
	public void scheduleTimerCountdown() {
		
		if (!countDownIniciado) {
			countDownIniciado = true;
			countdown = 4;
			panelCountDown.setVisibility(View.VISIBLE);
			timerCountdown = new Timer(true);
			timerTaskCountdown = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							countdown--;
							txtCountDown.setText(countdown.toString());

							if (countdown < 1) {
								countdown = 4;
								timerCountdown.cancel();
								panelCountDown.setVisibility(View.INVISIBLE);
								txtCountDown.setText(countdown.toString());
								btnLive.setClickable(true);
								iniciarStreaming();
							}
						}
					});
				}
			};
			timerCountdown.schedule(timerTaskCountdown, 1000, 1500);
		}
	}
	
	/**
	 * Refreshes the elapsed time and progress bar every 50 ms on the UI thread, starting one
	 * second after the call.
	 */
	public void scheduleTimerStreaming() {
		timerStreaming = new Timer(true);
		timerTaskStreaming = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateTimeStreaming();
					}
				});
			}
		};
		timerStreaming.schedule(timerTaskStreaming, 1000, 50);
	}
	
	private void updateTimeStreaming() {
		// Elapsed time is formatted as mm:ss in UTC so the millis read as a duration, not a local
		// clock time; for example 50000 ms shows "00:50" and sets progress to 59000 - 50000 =
		// 9000.
		Long diffTime = System.currentTimeMillis() - inicioStreaming;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(diffTime);
		SimpleDateFormat formateo = new SimpleDateFormat("mm:ss");
		formateo.setTimeZone(TimeZone.getTimeZone("UTC"));
		txtTimeLifestream.setText(formateo.format(cal.getTime()));
		pb_limitVideo.setProgress(LIMIT_VIDEO - Math.round(diffTime));
		// For "normal" accounts, from 10000 ms remaining onward (9000 in the example) the bar
		// turns red and the blink animation starts, but only if no initialized animation is
		// already running, so it is not restarted every 50 ms.
		if(DataManager.sharedManager(this).getSessionUser().account_type.equals("normal") && LIMIT_VIDEO - Math.round(diffTime) <= 10000){
			pb_limitVideo.setProgressDrawable(getResources().getDrawable(R.drawable.lifestream_progressbar_red));
			Animation cycleAnimation = AnimationUtils.loadAnimation(this, R.anim.lifestream_progressbar);
			if(pb_limitVideo.getAnimation() == null || !pb_limitVideo.getAnimation().isInitialized())
				pb_limitVideo.startAnimation(cycleAnimation);
		}
	}
	
	public void finalizarConexion(Boolean error){
		// Assumes scheduleTimerStreaming has already run; cancelling an already cancelled Timer is
		// harmless, which matters because onResume cancels it before calling here.
		timerStreaming.cancel();
		releaseConnection(true);
		showIconLive(false);
		
		btnLive.setClickable(false);
		panelAfterStream.setVisibility(View.VISIBLE);
		panelAfterStream.bringToFront();
		
		// On error the after-stream panel's title and text are replaced with the error messages
		// and the share buttons stay hidden; otherwise the share buttons are shown.
		if(error){
			System.out.println("Error");
			TextView titulo = (TextView) findViewById(R.id.panelAfterStream_text_titulo);
			TextView texto = (TextView) findViewById(R.id.panelAfterStream_text);
			titulo.setText(getResources().getString(R.string.error_conexion));
			texto.setText(getResources().getString(R.string.error_emitiendo));	
		} else
			setSocialButtonsVisible(View.VISIBLE);
	}
	
	//Si es true esta todo bien para iniciar el live
	public boolean estadoStreamer(){

		// Both captures must report STARTED. The call also sets mode as a side effect, which
		// createConnection depends on.
		boolean ret = (mVideoCaptureState == Streamer.CAPTURE_STATE.STARTED) &&
				(mAudioCaptureState == Streamer.CAPTURE_STATE.STARTED);

		mode = Streamer.MODE.AUDIO_VIDEO;
		return ret;
	}
	
	/**
	 * Publicacion en las redes sociales (twitter y facebook)
	 * */

	protected void handleSocialLinkClick(View view) {
		// video.url is only set from the server response in onPostExecute. The Facebook text joins
		// the description, " @" plus the app name, the category name and the URL; for example
		// description "Hi" and category "Music" give "Hi @<app name> Music <url>". Clicks from any
		// other view do nothing.
		if (video.url == null){
			showError(getString(R.string.error_share_video_not_ready));
		}
		else {
			String caption = video.description;
			String categoryTitle = video.category != null ? video.category.name : "";
			String baseDescription = TextUtils.isEmpty(caption) ? "" : caption;
			String desc = baseDescription
					+ " @" + getString(R.string.app_name) + " "
					+ categoryTitle + " " + video.url;
			String tweet = video.title + " " + video.url + " @"
					+ getString(R.string.twitter_username);

			if (view == compartirFacebook || view == compartirFacebookAfterStream) {
				if(ShareController.getInstance().isLoggedOnFacebook()){
					// Disabled before the asynchronous share so a second tap cannot post twice;
					// the error callback re-enables it.
					compartirFacebook.setEnabled(false);
					publishOnFacebook(video.title, desc, video.url);
				}
				else {
					showError(getString(R.string.error_social_account_not_linked));
				}
			}
			else if (view == compartirTwitter || view == compartirTwitterAfterStream) {
				if(ShareController.getInstance().isLoggedOnTwitter()){
					compartirTwitter.setEnabled(false);
					publishOnTwitter(tweet);
				}
				else {
					showError(getString(R.string.error_social_account_not_linked));
				}
			}
		}
    }
	
	/**
	 * Requires a non-null video. It returns the video as RESULT_OK, opens MainTabsActivity and
	 * finishes; addFlags(0) adds no flags.
	 */
	public void cerrarActividad() {
		Intent dataBack = new Intent();
		// nodoVideo is set by a successful start response; without one it closes without a video id.
		if (nodoVideo != null)
			video.id = nodoVideo.video.id;
		dataBack.putExtra("video", video);
		setResult(RESULT_OK, dataBack);
		startActivity(new Intent(this, MainTabsActivity.class).addFlags(0));
		finish();
	}

	public void finishWithError(String message) {
		showError(message);
		cerrarActividad();
	}

	public void showError(String message) {
		// Skips null messages and activities that are finishing, so finishWithError still shows
		// its toast because showError runs before finish.
		if (message != null && !isFinishing()) {
			Dialogs.showToast(this, message);
		}
	}

	public void showError(Exception ex) {
		if(ex != null)
			showError(ex.getLocalizedMessage());
	}

	private void publishOnTwitter(String tweet) {
		// Success keeps the button disabled and switches it to the active icon; failure shows the
		// error and re-enables the button.
		ShareController.getInstance().shareOnTwitter(this, tweet, new com.twitter.sdk.android.core.Callback<Tweet>() {
			@Override
			public void success(com.twitter.sdk.android.core.Result<Tweet> result) {
				compartirTwitter.setEnabled(false);
				compartirTwitterIcon.setImageResource(R.drawable.compartir_twitter_act);
			}

			@Override
			public void failure(TwitterException exception) {
				showError(exception);
				compartirTwitter.setEnabled(true);
				compartirTwitter.setVisibility(View.VISIBLE);
			}
		});

	}

	private void publishOnFacebook(String title, String desc, String link) {
		// A cancelled share leaves the Facebook button disabled, since onCancel changes nothing.
		ShareController.getInstance().shareOnFacebook(this, title, desc, link,
				new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result result) {
						compartirFacebook.setEnabled(false);
						compartirFacebookIcon.setImageResource(R.drawable.compartir_facebook_act);
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(FacebookException error) {
						showError(error);
						compartirFacebook.setEnabled(true);
						compartirFacebook.setVisibility(View.VISIBLE);
					}
				});
	}

	
	/**
	 * Registers the broadcast with the server off the UI thread, then on the UI thread checks
	 * capture, opens the connection and starts the timers and Pusher.
	 */
	private class StartRecTask extends AsyncTask<Object, Integer, EmitirVideoResponse> {
	    SweetAlertDialog progressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = Dialogs.newProgressDialog(ActivityLivestreamBase.this, ActivityLivestreamBase.this.getResources().getString(R.string.iniciando_emision), false);
			progressDialog.show();
		}

		@Override
		protected EmitirVideoResponse doInBackground(Object... params) {

            // Runs on a background thread; with a null video no request is made and null is
            // returned. video.category must be set because its id is read.
            EmitirVideoResponse ret = null;

            Calendar cal = Calendar.getInstance();
            Timestamp timestamp = new Timestamp(cal.getTime().getTime());

            EmitirVideoRequest nodo = new EmitirVideoRequest(ActivityLivestreamBase.this);

            stream =
                    DataManager.sharedManager(ActivityLivestreamBase.this).getSessionUser().id
                            + "-" + timestamp.getTime();

            if (video != null) {
                ret = nodo.execute(video.title, video.description, video.category.id,
                        stream, video.getTagsAsStrings(), video.getIDsRoles());


            }

            return ret;
        }

		@Override
		protected void onPostExecute(final EmitirVideoResponse nodo) {
			// The capture check runs after the server request has already been made; if capture
			// has not started, the screen closes with a camera error whatever the response was.
			progressDialog.hide();
			if (!estadoStreamer()) {
				mBroadcastOn = false;
		    	finishWithError(getString(R.string.streamer_camera_error));
		    	return;
		    }
			// A null response only hides the dialog and leaves the screen as it is.
			if (nodo != null) {
				if( nodo.isSuccess() ){
					nodoVideo = nodo;
					// Stored so the share texts can include the URL.
					video.url = nodo.video.url;
					conectionStatus = createConnection();
					if (conectionStatus) {
						inicioStreaming = System.currentTimeMillis();
						scheduleTimerStreaming();
						showIconLive(true);
						mBroadcastOn = true;
						// Cleared so initPusher subscribes to the channel named after this server
						// video id.
						pusherConnected = false;
						initPusher(String.valueOf(nodo.video.id));
						btnLive.setBackgroundResource(R.drawable.btn_lifestream_stop_active);
						// With the mic off, audio capture is stopped once the connection is open.
						if (!isMicroOn()){
							mStreamer.stopAudioCapture();
						}
					}
				} else {
					finishWithError(getString(R.string.error_emitiendo));
				}
			}
        }

    }
	
	 
	 /**
	  * Does nothing while already connected. It connects to Pusher and subscribes only to
	  * "new_message" events on the given channel; connection changes and errors are only logged.
	  */
	 public void initPusher(String channelName){	        
		 
	     if (!pusherConnected){
	    	 pusherConnected = true;
	    	 
	    	 // cynora.pusher.host (host:port) points the client at an unencrypted local server.
	    	 String pusherHost = System.getProperty("cynora.pusher.host");
	    	 if (pusherHost != null) {
	    		 // The property must be "host:port"; a value without a colon throws
	    		 // ArrayIndexOutOfBoundsException, and a non-numeric port throws
	    		 // NumberFormatException.
	    		 String[] hostPort = pusherHost.split(":");
	    		 pusher = new Pusher(Customization.PUSHER_ID, new PusherOptions().setHost(hostPort[0])
	    				 .setWsPort(Integer.parseInt(hostPort[1])).setEncrypted(false));
	    	 } else
	    		 pusher = new Pusher(Customization.PUSHER_ID);

	    	 pusher.connect(new ConnectionEventListener() {
	             @Override
	             public void onConnectionStateChange(ConnectionStateChange change) {
	                 
	            	 Log.e(TAG, "Pusher onConnectionStateChange " + change.getCurrentState().name());
	             }

	             @Override
	             public void onError(String message, String code, Exception e) {
	            	    Log.e(TAG, e.getLocalizedMessage());
	             }
	         });

	         channel = pusher.subscribe(channelName, new ChannelEventListener()
	         {
	             @Override
	             public void onSubscriptionSucceeded(String channelName) {

	                 Log.e(TAG, "Pusher subscribed! "+channelName);
	             }

	             @Override
	             public void onEvent(String channelName, final String event, final String data) {
	                 
	            	 Log.v(TAG, "EventName: " + event);
	            	 Log.e(TAG, data);

	            	 // A heart is added for every event, before parsing, so unparseable data still
	            	 // shows a heart.
	            	 runOnUiThread(new Runnable() {
	                     @Override
	                     public void run() {
	                         mHeartLayout.addHeart(Color.RED);
	                     }
	                 });

	                 // Data that is not valid JSON is logged and skipped, so no comment is shown
	                 // for it.
	                 try {
	                     JSONObject cmd = new JSONObject(data);
	                     Log.v("JSONObject", cmd.toString());
	                     final ChatComment chatComment = ChatComment.createByPUSHER(cmd);
	                     
	                     Log.e("Control", chatComment.comment);
	                     // Each new comment replaces the previous one in the description area, so
	                     // only the latest comment and its username are visible.
	                     refreshChatHandler.post(new Runnable() {
	                         @Override
	                         public void run() {
	                                 if(videoDescriptionLayout != null) {
	                                	 videoDescriptionLayout.setVisibility(View.VISIBLE);
	                                 }
	                                 
	                                 if(videoDescription != null) {
	                                     videoDescription.setText(chatComment.comment);
	                                 }

	                                 if(videoUser != null) {
		                                 videoUser.setText(chatComment.username);
	                                 }
	                         }
	                     });

	                 } catch (JSONException ex) {
	                     ex.printStackTrace();
	                 }
	             }
	         }, "new_message");

	         Log.e(TAG, channel.getName());
	     }
	 }
	 
	 /**
	  * Disconnects at most once per connect, and clearing the flag lets a later initPusher connect
	  * again.
	  */
	 private void stopPusher(){
	     if (pusher != null && pusherConnected){
	         Log.e(TAG, "Estado del canal "+channel.isSubscribed());
	         pusherConnected = false;
	         pusher.disconnect();
	     }
	 }
	

}
