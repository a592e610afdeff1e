/*
 * Shows a live camera preview on a SurfaceView and broadcasts it through the StreamerGL library,
 * with controls for torch, microphone, camera flip and starting or stopping the broadcast. The
 * streamer is built only in surfaceCreated, so until then mStreamer is null and the button
 * handlers and onConfigurationChanged do nothing. Building it reads frame rate, bit rate and
 * resolution from DataManager, registers the back camera plus, when present, another camera with a
 * record size matched to the target video size, and starts video and audio capture at once. Each
 * orientation change inflates the matching button layout again, looks its views up anew and tells
 * the streamer the new orientation and display rotation. Destroying the surface releases the
 * streamer through the base class.
 */
package com.cynora.core.app.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsara.libstream.AudioConfig;
import com.dorsara.libstream.CameraConfig;
import com.dorsara.libstream.Streamer;
import com.dorsara.libstream.StreamerGL;
import com.dorsara.libstream.StreamerGLBuilder;
import com.dorsara.libstream.VideoConfig;
import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.component.VerticalSeekBar;
import com.cynora.core.common.Customization;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.Video;
import com.cynora.core.util.LarixBroadcast.AspectFrameLayout;
import com.cynora.core.util.LarixBroadcast.SettingsUtils;

import java.util.List;
import java.util.Random;

import tyrantgit.widget.HeartLayout;

public class ActivityLivestreamGL extends ActivityLivestreamBase implements SurfaceHolder.Callback {

	
	/**
	 * Set in surfaceCreated; prepararStreamer reads its Surface, so it must run only after that
	 * callback.
	 */
	private SurfaceHolder mHolder;
	/**
	 * The same object is also stored in the base class field mStreamer, which is what most null
	 * checks here test.
	 */
	private StreamerGL mStreamerGL;
	private RelativeLayout contenedor;
	private Button btnFlash,btnMicro, btnCamera;
	
	private ImageButton btnVerVideo;
	/**
	 * Last configuration orientation read by prepararVista or onConfigurationChanged.
	 */
	int orientation;
	/**
	 * Compared with the streamer's active camera id to choose the camera button icon; the back id
	 * is the camera the streamer starts on.
	 */
	private final String FRONTAL_CAMERA_ID 		= "1";
	private final String CAMERA_BACK_ID 		= "0";
	
	/**
	 * Tracks torch state for the icon only; it survives layout re-inflation so prepararVista can
	 * restore the flash icon.
	 */
	private boolean isFlashOn = false;

	private Random mRandom = new Random();

	private boolean mUseCamera2 = false;


	/**
	 * Created with an empty handler and kept disabled here and in onPause, so it never reports
	 * orientation.
	 */
	private OrientationEventListener mOrientationListener;
	/**
	 * Set to the active camera before getVideoConfig runs, because obtenerResolucion reads its
	 * preview sizes; the camera loop in prepararStreamer later overwrites it with the last camera
	 * in the list.
	 */
	private Streamer.CameraInfo cameraInfo;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Rotation follows the sensor, which leads to onConfigurationChanged and a new button
		// layout.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		mOrientationListener = new OrientationEventListener(this,
				SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int orientation) {
			}
		};
		mOrientationListener.disable();
		// mUseCamera2 only affects how the camera list is queried in prepararStreamer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mUseCamera2 = true;
		}
		setContentView(R.layout.livestream_gl);
		layoutStream = (AspectFrameLayout) findViewById(R.id.preview_afl);
		contenedor = (RelativeLayout) findViewById(R.id.contenedor_botones);
		compartirFacebookAfterStream = findViewById(R.id.compartir_facebook_after);
		compartirFacebookAfterStream.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleSocialLinkClick(compartirFacebookAfterStream);
			}
		});
		compartirTwitterAfterStream = findViewById(R.id.compartir_twitter_after);
		compartirTwitterAfterStream.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleSocialLinkClick(compartirTwitterAfterStream);
			}
		});
		// The video extra is read without a null check on the extras Bundle; onClickBtnLive only
		// starts a broadcast when this video is non-null.
		video = (Video) getIntent().getExtras().getParcelable("video");
		setRec(getIntent().getBooleanExtra(REC,false));
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// Registering the callback means the streamer is built later in surfaceCreated, not here.
		surfaceHolder.addCallback(this);
		initView(getResources().getConfiguration().orientation);
	}
	/**
	 * nextInt(255) yields 0 to 254, so each channel stays below full intensity.
	 */
	private int randomColor() {
		return Color.rgb(mRandom.nextInt(255), mRandom.nextInt(255),
				mRandom.nextInt(255));
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Clears the previous button layout before inflating the portrait or landscape one, so old
	 * views are dropped and prepararVista binds fields to the new ones.
	 */
	public void initView(int orientation){
		contenedor.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		View view;
		if (orientation == Configuration.ORIENTATION_PORTRAIT){
			view = inflater.inflate(R.layout.livestream_buttons, null);
		}else {
			view = inflater.inflate(R.layout.livestream_buttons_land, null);
		}
		contenedor.addView(view);
		prepararVista();
		autoStartStream();
	}

	
	/**
	 * Every view field is looked up again because initView replaces the layout; flash, microphone
	 * and live icons are then restored from stored state rather than from the discarded views.
	 */
	public void prepararVista(){
		btnVerVideo 	= (ImageButton)findViewById(R.id.btnVerVideo);
		panelAfterStream = (LinearLayout)findViewById(R.id.panelAfterStream);
		txtAfterStream = (TextView)findViewById(R.id.panelAfterStream_text);
		orientation = getResources().getConfiguration().orientation;
		btnLive = (Button)findViewById(R.id.btnInitLifestream);
		btnFlash 		= (Button)findViewById(R.id.btnFlash);
		btnCamera 		= (Button)findViewById(R.id.btnCameraSecondary);
		btnMicro 		= (Button)findViewById(R.id.btnMicro);
		btnVerVideo 	= (ImageButton)findViewById(R.id.btnVerVideo);
		compartirFacebook					= findViewById(R.id.compartir_facebook);
		compartirTwitter					= findViewById(R.id.compartir_twitter);
		compartirFacebookIcon		 		= (ImageView)findViewById(R.id.compartir_facebook_icon);
		compartirTwitterIcon				= (ImageView)findViewById(R.id.compartir_twitter_icon);
		videoTitleLayout					= findViewById(R.id.video_title_layout);
		videoTitle 							= (TextView)findViewById(R.id.video_title);
		videoDescription					= (TextView)findViewById(R.id.video_description);
		videoUser							= (TextView)findViewById(R.id.video_user);
		videoDescriptionLayout				= findViewById(R.id.video_description_layout);
		icnLive 							= (ImageView)findViewById(R.id.icon_live);
		pb_limitVideo 	= (ProgressBar)findViewById(R.id.limitVideo);
		txtTimeLifestream 	= (TextView)findViewById(R.id.txtTimeLifestream);
		txtCountDown 	= (TextView)findViewById(R.id.txtCountDown);
		panelCountDown 	= (LinearLayout)findViewById(R.id.panelCountDown);
		panelAfterStream 	= (LinearLayout)findViewById(R.id.panelAfterStream);
		txtAfterStream 	= (TextView)findViewById(R.id.panelAfterStream_text);
		panelZoom       = (RelativeLayout)findViewById(R.id.panelZoom);
        zoomBar       = (VerticalSeekBar)findViewById(R.id.zoom_seek_bar);
		mHeartLayout	= (HeartLayout)findViewById(R.id.heart_layout);

		if (!isFlashOn) {
			btnFlash.setBackgroundResource(R.drawable.btn_lifestream_flash);
		} else {
			btnFlash.setBackgroundResource(R.drawable.btn_lifestream_flash_selected);
		}
		if(!isMicroOn()){
			btnMicro.setBackgroundResource(R.drawable.btn_lifestream_audio);
		}else{
			btnMicro.setBackgroundResource(R.drawable.btn_lifestream_audio_selected);
		}
		
		if(isBroadcastOn()){
			icnLive.setVisibility(View.VISIBLE);
		} else {
			icnLive.setVisibility(View.GONE);
		}
		setearVista();
		setearEventos();
	}

    /**
     * Listeners have to be attached again after each inflation since the buttons are new objects;
     * the share views are null-checked because a layout may not contain them.
     */
    public void setearEventos(){
		btnLive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickBtnLive();
			}
		});

		btnFlash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickBtnFlash();
			}
		});
		
		btnCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// After the flip the icon is updated from the new active camera id and the
					// preview ratio is recomputed.
					if (mStreamer != null){
					mStreamerGL.flip();
					setIconCamera();
					updatePreviewRatio();
				}
			}
		});
		
		btnMicro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickBtnMicro();
			}
		});
		
		btnVerVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cerrarActividad();
			}
		});
		
		if (compartirFacebookIcon != null)
		    compartirFacebookIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleSocialLinkClick(compartirFacebook);
				}
			});
		
		if (compartirTwitterIcon != null)
		    compartirTwitterIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleSocialLinkClick(compartirTwitter);
				}
			});

		if (compartirFacebookAfterStream != null)
			compartirFacebookAfterStream.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleSocialLinkClick(compartirFacebookAfterStream);
				}
			});

		if (compartirTwitterAfterStream != null)
			compartirTwitterAfterStream.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleSocialLinkClick(compartirTwitterAfterStream);
				}
			});
	}
	private void setIconCamera(){
		if (FRONTAL_CAMERA_ID.equals(mStreamerGL.getActiveCameraId())) {
			btnCamera.setBackgroundResource(R.drawable.btn_lifestream_change_view_selected);
		}else{
			btnCamera.setBackgroundResource(R.drawable.btn_lifestream_change_view);
		}
	}
	
	/**
	 * The icon follows isFlashOn, which changes only here and not with the device's torch state.
	 * Without a streamer there is no torch, so nothing changes.
	 */
	public void onClickBtnFlash(){
		if (mStreamer == null) return;
		mStreamerGL.toggleTorch();
		if(isFlashOn){
			btnFlash.setBackgroundResource(R.drawable.btn_lifestream_flash);
			isFlashOn=false;
		}else{
			btnFlash.setBackgroundResource(R.drawable.btn_lifestream_flash_selected);
			isFlashOn=true;
		}
	}
	
	/**
	 * While not broadcasting only the stored microphone state and icon change; audio capture is
	 * stopped or started only when a broadcast is on.
	 */
	public void onClickBtnMicro(){
		if (mStreamerGL != null){
			if(isMicroOn()){
				if (isBroadcastOn()){
					mStreamerGL.stopAudioCapture();
				}
				btnMicro.setBackgroundResource(R.drawable.btn_lifestream_audio);
				setMicroState(false);
			}else{
				if (isBroadcastOn()){
					mStreamerGL.startAudioCapture();	
				}
				btnMicro.setBackgroundResource(R.drawable.btn_lifestream_audio_selected);
				setMicroState(true);
			}
		}
	}
	
	/**
	 * Starting requires a streamer, the live button and a video; stopping optionally runs the
	 * automatic finish first and then closes the connection through finalizarConexion(false).
	 */
	public void onClickBtnLive(){
		if((mStreamer != null) && (btnLive != null)){
			if (!isBroadcastOn()){
				if (video != null){
					iniciarStreaming();
					btnLive.setBackgroundResource(R.drawable.btn_lifestream_stop_active);
				}
			} else {
				if (Customization.AUTO_STOP_STREAM) {
					autoFinishStream();
				}
				finalizarConexion(false);
				btnLive.setBackgroundResource(R.drawable.btn_lifestream_stop_default);
			}
		}
	}

	/**
	 * Rebuilds the button layout, then updates the streamer's video orientation and display
	 * rotation so the outgoing picture matches the new screen orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if  (mStreamer != null) {
			orientation = getResources().getConfiguration().orientation; 
			initView(orientation);
			
			if (orientation == Configuration.ORIENTATION_PORTRAIT){
				mStreamerGL.setVideoOrientation(StreamerGL.ORIENTATIONS.PORTRAIT);
				
			}else{
				mStreamerGL.setVideoOrientation(StreamerGL.ORIENTATIONS.LANDSCAPE);
				
			}
			// The new live button starts with its default icon, so the stop icon is reapplied
			// during a broadcast.
			onRotationSetIconos();
			// The countdown TextView is new after inflation and must be given the current count
			// again.
			txtCountDown.setText(String.valueOf(getCountDown()));			
			int rotation = getWindowManager().getDefaultDisplay().getRotation();
			mStreamerGL.setDisplayRotation(rotation);
			updatePreviewRatio();
			// The countdown panel is only kept when auto-start is enabled and no broadcast is
			// running yet.
			if (!Customization.AUTO_START_STREAM || isBroadcastOn()) 
				panelCountDown.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		prepararStreamer();
	}
	
	/**
	 * Builds the streamer in a fixed order: camera list, active camera info, audio and video
	 * configs, surface and size, orientation and rotation, back camera, optional second camera,
	 * then build and start capture.
	 */
	public void prepararStreamer(){
		List<Streamer.CameraInfo> cameraList = null;
		StreamerGLBuilder builder = new StreamerGLBuilder();
		try {
			cameraList = StreamerGLBuilder.getCameraList(this, mUseCamera2);
		} catch (VerifyError e) {
			// getCameraList may throw VerifyError
			finishWithError(getString(R.string.streamer_camera_error));
		}
		// A VerifyError leaves cameraList null and an empty list also skips building, so no
		// streamer is created in either case.
		if (cameraList != null && cameraList.size() != 0) {
			cameraInfo = SettingsUtils.getActiveCameraInfo(cameraList, this);
			
			builder.setContext(this);
			builder.setListener(this);
			builder.setUserAgent("2131100136/1.0.21");
			builder.setAudioConfig(getAudioConfig());
			builder.setCamera2(false);
			builder.setFocusMode("continuous-video");
			// getVideoConfig must run after cameraInfo is set, because its resolution comes from
			// that camera's preview sizes.
			VideoConfig videoConfig = getVideoConfig();
			builder.setVideoConfig(getVideoConfig());
			builder.setSurface(mHolder.getSurface());
			SurfaceView sv = (SurfaceView) findViewById(R.id.surfaceView);
			builder.setSurfaceSize(new Streamer.Size(sv.getWidth(), sv.getHeight()));
			int mOrientation = getResources().getConfiguration().orientation;
			if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
				builder.setVideoOrientation(StreamerGL.ORIENTATIONS.PORTRAIT);
			} else {
				builder.setVideoOrientation(StreamerGL.ORIENTATIONS.LANDSCAPE);
			}
			builder.setDisplayRotation(getWindowManager().getDefaultDisplay().getRotation());
			Streamer.Size camVideoSize = videoConfig.videoSize;
			// The streamer always starts on the back camera, registered with the full target video
			// size.
			String cameraId = CAMERA_BACK_ID;
			CameraConfig cameraConfig = new CameraConfig();
			cameraConfig.cameraId = cameraId;
			cameraConfig.videoSize = camVideoSize;
			builder.addCamera(cameraConfig);
			builder.setCameraId(cameraId);

			// Looks for a size for the other camera in four steps: exact match, a narrower size
			// whose aspect ratio is within 1% of the target, the first size fitting inside the
			// target, and finally the first listed size. For a 1280x720 target and sizes
			// 1920x1080, 1024x576, 640x480 there is no exact match, 1920 is not narrower, and
			// 1024x576 has the same 16:9 ratio, so it is chosen. With more than one non-back
			// camera the last one in the list wins.
			if (cameraList.size() > 1) {
				// register other camera
				camVideoSize 	= null;
				String flipCameraId = null;
				boolean encontrado = false;
				for (int i = 0; i < cameraList.size(); i++) {
					cameraInfo = cameraList.get(i);
					if (!cameraInfo.cameraId.equals(cameraId)) {
						flipCameraId = cameraInfo.cameraId;
						encontrado = false;
						for (int ii = 0; ii < cameraInfo.recordSizes.length; ii++) {
							if (cameraInfo.recordSizes[ii].width == videoConfig.videoSize.width &&
									cameraInfo.recordSizes[ii].height == videoConfig.videoSize.height){
								camVideoSize = new Streamer.Size(cameraInfo.recordSizes[ii].width,
										cameraInfo.recordSizes[ii].height);
								encontrado = true;
								break;
							}
						}
						if(!encontrado) {
							for (int ii = 0; ii < cameraInfo.recordSizes.length; ii++) {
								if (cameraInfo.recordSizes[ii].width < videoConfig.videoSize.width) {
									double mTargetAspect = (double) videoConfig.videoSize.width / videoConfig.videoSize.height;
									double viewAspectRatio = (double) cameraInfo.recordSizes[ii].width / cameraInfo.recordSizes[ii].height;
									if (Math.abs((mTargetAspect / viewAspectRatio) - 1.0) < 1e-2) {
										camVideoSize = new Streamer.Size(cameraInfo.recordSizes[ii].width,
												cameraInfo.recordSizes[ii].height);
										encontrado = true;
										break;
									} 
								}
							}
						} 	 
						if(!encontrado) {
							for (int ii = 0; ii < cameraInfo.recordSizes.length; ii++) {
								if (cameraInfo.recordSizes[ii].height <= videoConfig.videoSize.height &&
										cameraInfo.recordSizes[ii].width <= videoConfig.videoSize.width){
									camVideoSize = new Streamer.Size(cameraInfo.recordSizes[ii].width,
											cameraInfo.recordSizes[ii].height);
									encontrado = true;
									break;
								}
							}
						}
						if(!encontrado)	{
							camVideoSize = new Streamer.Size(cameraInfo.recordSizes[0].width,
									cameraInfo.recordSizes[0].height);
						}
					}
				}

				// camVideoSize stays null only when every camera has the back camera's id, so no
				// flip camera is added.
				if (camVideoSize != null) {// found camera
					CameraConfig cc = new CameraConfig();
					cc.cameraId = flipCameraId;
					cc.videoSize = camVideoSize;
					builder.addCamera(cc);
				}
			}
			
			mStreamerGL = builder.build();
			// Capture starts right after building, so the preview runs before any broadcast; the
			// ratio is then set from the screen.
			if (mStreamerGL != null) {
				mStreamer = mStreamerGL;
				mStreamerGL.startVideoCapture();
				mStreamerGL.startAudioCapture();
				updatePreviewRatio();
			} else {
				showError(getString(R.string.streamer_camera_error));
			}
		}
	}

		@NonNull
		private AudioConfig getAudioConfig() {
			AudioConfig audioConfig 	= new AudioConfig();
			audioConfig.sampleRate 		= CynoraApplication.sampleAudioRateInHz;
			audioConfig.channelCount 	= 1;
			audioConfig.audioSource 	= MediaRecorder.AudioSource.MIC;
			return audioConfig;
		}
		@NonNull
		private VideoConfig getVideoConfig() {
			VideoConfig videoConfig 			= new VideoConfig();
			videoConfig.videoSize 				= obtenerResolucion(this);
			videoConfig.fps 					= DataManager.sharedManager(this).getPropiedadesVideo().frameRate;
			videoConfig.keyFrameInterval 		= DataManager.sharedManager(this).getPropiedadesVideo().keyFrameRate;
			videoConfig.bitRate 				= DataManager.sharedManager(this).getPropiedadesVideo().videoBitRate;
			return videoConfig;
		}

	/**
	 * Picks the widest preview size that is no wider than the configured width and wider than
	 * 1.6:1, otherwise the configured size. With 1280 configured and sizes 1920x1080, 1280x720,
	 * 960x720, 1920 is too wide, 1280x720 (about 1.78) qualifies and 960x720 (1.33) fails the
	 * ratio, giving 1280x720.
	 */
	public Streamer.Size obtenerResolucion(Context context){
		int defaultWith		= DataManager.sharedManager(context).getPropiedadesVideo().cameraImageWidth;
		int defaultHeight	= DataManager.sharedManager(context).getPropiedadesVideo().cameraImageHeight;

		Streamer.Size resolucion = new Streamer.Size(defaultWith,defaultHeight);
		int newSize = 0;
		Streamer.Size[] s = cameraInfo.previewSizes;
		for (int i = 0; i < s.length; i++) {
			float d = ((float)s[i].width/(float)s[i].height);
			if (DataManager.sharedManager(context).getPropiedadesVideo().cameraImageWidth >= s[i].width && s[i].width > newSize && d > 1.60f){
				newSize = s[i].width;
				resolucion = s[i];
			}
		}
		return resolucion;
	}

	/**
	 * Keeps the streamer's drawing size equal to the surface after layout or rotation.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (mStreamer != null) {
			mStreamerGL.setSurfaceSize(new Streamer.Size(width, height));
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseStreamer();
	}
	
	
	/**
	 * The aspect ratio comes from the screen size, not from the camera's video size.
	 */
	private void updatePreviewRatio() {
		Display display 	= getWindowManager().getDefaultDisplay();
		Point size 	= new Point();
		display.getSize(size);
		int width 	= size.x;
		int height 	= size.y;
		Streamer.Size tamano = new Streamer.Size(width, height);
		layoutStream.setAspectRatio(tamano.getRatio());
	}


	@Override
	protected void onPause() {
		super.onPause();
		mOrientationListener.disable();
	}
	
	/**
	 * The flash and microphone icons are restored in prepararVista; this restores the live and
	 * camera icons.
	 */
	private void onRotationSetIconos() {
		if (isBroadcastOn()){
			btnLive.setBackgroundResource(R.drawable.btn_lifestream_stop_active);
		}
		setIconCamera();	
	}
}
